package analytics.events;

import android.os.Bundle;

import logging.Logger;

/**
 * Drops events while analytics is not available.
 */
public class NoOpEventLogger implements EventLogger {
    @Override
    public void logEvent(String name, Bundle bundle) {
        // The event is lost; only its name reaches the debug log.
        Logger.getInstance().debug("Analytics is not available; dropped event " + name);
    }
}
