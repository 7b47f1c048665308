/*
 * Callback that takes an event's name and its parameter bundle.
 */
package analytics.events;

import android.os.Bundle;

public interface EventReceiver {
    void onEvent(String name, Bundle bundle);
}
