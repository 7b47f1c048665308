package analytics.events;

import android.os.Bundle;

import analytics.measurement.MeasurementConnector;

/**
 * Logs events through the measurement connector under the "clx" origin.
 */
public class ConnectorEventLogger implements EventLogger {
    private final MeasurementConnector connector;

    public ConnectorEventLogger(MeasurementConnector connector) {
        this.connector = connector;
    }

    @Override
    public void logEvent(String name, Bundle bundle) {
        // Every event goes out under the fixed origin "clx"; listeners registered for that origin
        // get it back.
        connector.logEvent("clx", name, bundle);
    }
}
