package analytics.publish;

import logging.Logger;

/**
 * Stands in until analytics is available; it publishes nothing.
 */
public class InactivePublisher implements Publisher {
    @Override
    public void register(PublisherListener listener) {
        // The listener is not stored, so this publisher never calls it.
        Logger.getInstance().debug("Analytics is not available; the listener waits for it.");
    }
}
