/*
 * Receives connector messages, takes the event name and its params bundle, and routes each event
 * by the "_o" origin key inside params. Until a setter supplies a receiver, events for that route
 * are dropped silently.
 */
package analytics.bridge;

import android.os.Bundle;

import analytics.events.EventReceiver;

import analytics.measurement.MeasurementConnector;

import java.util.Locale;

import logging.Logger;

class AnalyticsListener
implements MeasurementConnector.MessageListener {
    private EventReceiver clxListener;
    private EventReceiver crashListener;

    // Events originating from "clx" go to the clx listener, all others to the crash listener.
    private void dispatchEvent(String name, Bundle bundle) {
        // A params bundle without "_o" is routed to the crash listener.
        AnalyticsListener.sendTo("clx".equals(bundle.getString("_o")) ? this.clxListener : this.crashListener, name, bundle);
    }

    @Override
    public void onMessage(int id, Bundle extras) {
        Logger.getInstance().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", id, extras));
        // A message with no extras, or with no name, is dropped without dispatch.
        if (extras == null) return;
        String name = extras.getString("name");
        if (name == null) return;
        Bundle params = extras.getBundle("params");
        if (params == null) {
            // An empty bundle stands in for missing params, so dispatchEvent can read "_o" without
            // a null check.
            params = new Bundle();
        }
        this.dispatchEvent(name, params);
    }

    private static void sendTo(EventReceiver listener, String name, Bundle bundle) {
        if (listener == null) {
            return;
        }
        listener.onEvent(name, bundle);
    }

    public void setCrashListener(EventReceiver listener) {
        this.crashListener = listener;
    }

    public void setClxListener(EventReceiver listener) {
        this.clxListener = listener;
    }
}
