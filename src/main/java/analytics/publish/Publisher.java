/*
 * Lets listeners register to receive published breadcrumbs.
 */
package analytics.publish;

public interface Publisher {
    void register(PublisherListener listener);
}
