package analytics.measurement;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's measurement connector (the SDK is not served here): one
 * listener per origin, and each logged event is delivered back to the registered listeners as a
 * message whose params carry the event's origin under "_o".
 */
public class SdkMeasurementConnector implements MeasurementConnector {
    private final Map<String, MessageListener> listeners = new LinkedHashMap<>();

    @Override
    public synchronized Registration register(String origin, MessageListener listener) {
        if (listeners.containsKey(origin)) {
            return null;
        }
        listeners.put(origin, listener);
        return new Registration() { };
    }

    @Override
    public void logEvent(String origin, String name, Bundle params) {
        List<MessageListener> receivers;
        synchronized (this) {
            receivers = new ArrayList<>(listeners.values());
        }
        Bundle originParams = new Bundle(params);
        originParams.putString("_o", origin);
        Bundle extras = new Bundle();
        extras.putString("name", name);
        extras.putBundle("params", originParams);
        for (MessageListener listener : receivers) {
            listener.onMessage(1, extras);
        }
    }
}
