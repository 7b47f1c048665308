/*
 * Called with each published breadcrumb as a string.
 */
package analytics.publish;

public interface PublisherListener {
    void onBreadcrumb(String breadcrumb);
}
