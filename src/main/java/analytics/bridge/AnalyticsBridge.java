/*
 * Connects an analytics connector that becomes available later to event logging and listener
 * publishing. Until the connector arrives, the bridge uses the publisher and logger given to the
 * constructor, which by default are an InactivePublisher and a NoOpEventLogger. While the
 * publisher is inactive, it also keeps each registered listener in a pending list. When the holder
 * reports the connector, onAnalyticsAvailable registers an AnalyticsListener and swaps in a
 * PublishingEventReceiver that carries the pending listeners, plus a TimedEventLogger. The lambdas
 * returned by createAnalyticsListener and createPublisher read the volatile fields on every call,
 * so they pick up the swapped objects.
 */
package analytics.bridge;

import android.os.Bundle;

import analytics.events.ConnectorEventLogger;
import analytics.events.EventLogger;
import analytics.events.NoOpEventLogger;
import analytics.events.PublishingEventReceiver;
import analytics.events.TimedEventLogger;

import analytics.publish.InactivePublisher;
import analytics.publish.Publisher;
import analytics.publish.PublisherListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import analytics.connector.AnalyticsConnectorHolder;
import analytics.connector.AnalyticsConnectorProvider;
import analytics.measurement.MeasurementConnector;

import logging.Logger;

public class AnalyticsBridge {
    private final AnalyticsConnectorHolder analyticsConnector;
    private volatile Publisher analyticsPublisher;
    /**
     * Raw list of PublisherListener instances. It is only added to while the publisher is an
     * InactivePublisher, and it is read under the bridge's lock when the connector becomes
     * available.
     */
    private final List pendingListeners;
    private volatile EventLogger eventLogger;

    public AnalyticsBridge(AnalyticsConnectorHolder connectorHolder) {
        this(connectorHolder, new InactivePublisher(), new NoOpEventLogger());
    }

    private void registerListener(PublisherListener listener) {
        synchronized (this) {
            // Listeners added before analytics is available are kept so they can be handed over later.
            if (this.analyticsPublisher instanceof InactivePublisher) {
                this.pendingListeners.add(listener);
            }
            // The listener is passed to the current publisher in every case, so an inactive
            // publisher also receives it alongside the pending copy.
            this.analyticsPublisher.register(listener);
        }
    }

    private void onAnalyticsAvailable(AnalyticsConnectorProvider provider) {
        Logger.getInstance().debug("AnalyticsConnector now available.");
        // The cast assumes the provider hands back a MeasurementConnector.
        MeasurementConnector connector = (MeasurementConnector) provider.get();
        ConnectorEventLogger connectorLogger = new ConnectorEventLogger(connector);
        AnalyticsListener bridgeListener = new AnalyticsListener();
        // A null registration means neither origin could be registered. No swap happens then, and
        // the initial publisher and logger stay in place.
        if (AnalyticsBridge.registerCrashlyticsListener(connector, bridgeListener) != null) {
            Logger.getInstance().debug("Registered Firebase Analytics listener.");
            PublishingEventReceiver publisher = new PublishingEventReceiver();
            TimedEventLogger timedLogger = new TimedEventLogger(connectorLogger, 500, TimeUnit.MILLISECONDS);
            // This uses the same lock as registerListener, so a concurrent listener either reaches
            // the pending list before the copy or goes straight to the new publisher after the
            // swap.
            synchronized (this) {
                for (PublisherListener pending : (List<PublisherListener>) this.pendingListeners) {
                    publisher.register(pending);
                }
                // Events whose origin is "clx" go to the timed logger, and all other origins go to
                // the publisher.
                bridgeListener.setCrashListener(publisher);
                bridgeListener.setClxListener(timedLogger);
                this.analyticsPublisher = publisher;
                this.eventLogger = timedLogger;
            }
        } else {
            Logger.getInstance().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    /**
     * Tries origin "clx" first and tries "crash" only when that returns null, warning if the
     * fallback succeeds. Returns null when both fail.
     */
    private static MeasurementConnector.Registration registerCrashlyticsListener(MeasurementConnector connector, AnalyticsListener listener) {
        MeasurementConnector.Registration handle = connector.register("clx", listener);
        if (handle == null) {
            Logger.getInstance().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            handle = connector.register("crash", listener);
            if (handle != null) {
                Logger.getInstance().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return handle;
    }

    public AnalyticsBridge(AnalyticsConnectorHolder connectorHolder, Publisher publisher, EventLogger eventLogger) {
        this.analyticsConnector = connectorHolder;
        this.analyticsPublisher = publisher;
        this.pendingListeners = new ArrayList();
        this.eventLogger = eventLogger;
        // Subscription runs last, after every field is assigned, so a callback fired immediately
        // finds pendingListeners and eventLogger initialized.
        this.subscribeToConnector();
    }

    private void subscribeToConnector() {
        this.analyticsConnector.whenAvailable(provider -> onAnalyticsAvailable(provider));
    }

    private void forwardEvent(String name, Bundle bundle) {
        // Reads the volatile field on each call, so events logged after the swap reach the timed
        // logger.
        this.eventLogger.logEvent(name, bundle);
    }

    public EventLogger createAnalyticsListener() {
        return (name, bundle) -> forwardEvent(name, bundle);
    }

    public Publisher createPublisher() {
        return listener -> registerListener(listener);
    }
}
