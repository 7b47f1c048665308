package analytics.measurement;

import android.os.Bundle;

/**
 * The analytics SDK's measurement connector, handed in by the caller: events are logged under an
 * origin and come back as messages to the listeners registered with it.
 */
public interface MeasurementConnector {
    /**
     * Receives the events of the origin it is registered for, as an id and extras.
     */
    interface MessageListener {
        void onMessage(int id, Bundle extras);
    }

    interface Registration {
    }

    /**
     * Returns null when the origin already has a listener.
     */
    Registration register(String origin, MessageListener listener);

    /**
     * Listeners of the same origin get the event back.
     */
    void logEvent(String origin, String name, Bundle params);
}
