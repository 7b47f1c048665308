/*
 * Converts incoming events into JSON breadcrumb strings and hands each one to every listener added
 * through register. The list is copy-on-write, so a listener can be registered from another thread
 * while an event is being published; a listener added mid-publish sees only later events.
 */
package analytics.events;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import analytics.publish.Publisher;
import analytics.publish.PublisherListener;

import logging.Logger;

/**
 * Turns each received event into a breadcrumb, {"name": .., "parameters": {..}}, for the
 * registered listeners.
 */
public class PublishingEventReceiver implements Publisher, EventReceiver {
    private final List<PublisherListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(PublisherListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onEvent(String name, Bundle bundle) {
        String breadcrumb;
        try {
            JSONObject parameters = new JSONObject();
            for (String key : bundle.keySet()) {
                // wrap converts bundle values such as arrays and collections into values that
                // JSONObject can hold.
                parameters.put(key, JSONObject.wrap(bundle.get(key)));
            }
            breadcrumb = new JSONObject().put("name", name).put("parameters", parameters).toString();
        } catch (JSONException e) {
            Logger.getInstance().warn("Could not turn analytics event " + name + " into a breadcrumb");
            // A conversion that fails reaches no listener at all, rather than some listeners
            // getting a partial breadcrumb.
            return;
        }
        for (PublisherListener listener : listeners) {
            listener.onBreadcrumb(breadcrumb);
        }
    }
}
