package analytics.connector;

/**
 * Gives the analytics SDK's measurement connector once it is there.
 */
public interface AnalyticsConnectorProvider {
    /**
     * The connector comes back untyped, as Object.
     */
    Object get();
}
