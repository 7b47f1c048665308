package analytics.events;

import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import logging.Logger;

/**
 * Logs through its delegate, then waits up to the timeout for the event to come back through
 * onEvent, so that one event is delivered before the next is logged.
 */
public class TimedEventLogger implements EventLogger, EventReceiver {
    private final EventLogger delegate;
    private final int timeout;
    private final TimeUnit unit;
    private final Object lock = new Object();
    /**
     * Volatile so that onEvent, called on another thread, sees the latch of the event in flight.
     */
    private volatile CountDownLatch delivered;

    public TimedEventLogger(EventLogger delegate, int timeout, TimeUnit unit) {
        this.delegate = delegate;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void logEvent(String name, Bundle bundle) {
        // The lock makes logEvent calls take turns: one event at a time, each waiting up to the
        // timeout.
        synchronized (lock) {
            // Set before the delegate logs, so a delivery that comes back at once still finds the
            // latch.
            delivered = new CountDownLatch(1);
            delegate.logEvent(name, bundle);
            try {
                if (!delivered.await(timeout, unit)) {
                    Logger.getInstance().warn("Timed out waiting for analytics event " + name);
                }
            } catch (InterruptedException e) {
                // Keeps the interrupt for the caller; the latch is still cleared below.
                Thread.currentThread().interrupt();
            }
            delivered = null;
        }
    }

    @Override
    public void onEvent(String name, Bundle bundle) {
        // Read once, since logEvent may clear the field between the check and countDown.
        CountDownLatch latch = delivered;
        if (latch != null) {
            latch.countDown();
        }
    }
}
