/*
 * Defers handlers until a connector provider is supplied. whenAvailable and provide share the
 * provider and the waiting list under the holder's lock, but both run handlers outside it on the
 * calling thread, so a handler can call back into the holder without blocking.
 */
package analytics.connector;

import java.util.ArrayList;
import java.util.List;

/**
 * A deferred connector: handlers run at once when the connector is there, else when it is
 * provided.
 */
public class AnalyticsConnectorHolder {
    public interface Handler {
        void onAvailable(AnalyticsConnectorProvider provider);
    }

    private final List<Handler> waiting = new ArrayList<>();
    private AnalyticsConnectorProvider provider;

    public void whenAvailable(Handler handler) {
        AnalyticsConnectorProvider available;
        synchronized (this) {
            available = provider;
            if (available == null) {
                waiting.add(handler);
                return;
            }
        }
        handler.onAvailable(available);
    }

    public void provide(AnalyticsConnectorProvider connectorProvider) {
        List<Handler> handlers;
        synchronized (this) {
            provider = connectorProvider;
            // The queue is copied and cleared inside the lock, so each queued handler runs once
            // even if provide is called again.
            handlers = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Handler handler : handlers) {
            handler.onAvailable(connectorProvider);
        }
    }
}
