/*
 * Uses several library classes directly, as a caller would. These are the analytics bridge that
 * turns measurement events into breadcrumbs, the API client that hands responses to callbacks
 * through a handler, the certificate-chain cleaner, and the store and repository factories. Each
 * test builds its parts by hand and checks listener output, the order of callbacks once the main
 * looper idles, the returned chains or thrown exceptions, and object identity.
 */
package com.oblarix.protecthor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

import access.AccessHandle;
import analytics.bridge.AnalyticsBridge;
import analytics.connector.AnalyticsConnectorHolder;
import analytics.events.EventLogger;
import analytics.measurement.MeasurementConnector;
import analytics.measurement.SdkMeasurementConnector;
import api.callbacks.ApiClient;
import api.callbacks.ResultCallbacks;
import app.factory.Repository;
import app.factory.RepositoryFactory;
import app.factory.Store;
import app.factory.StoreFactory;
import common.ConnectionStatus;
import response.CallResponse;
import security.certs.CertificateChainCleaner;
import settings.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The library parts as a caller uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private static Bundle bundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    @Test
    public void analyticsBridgeForwardsEventsOnceTheConnectorIsThere() {
        AnalyticsConnectorHolder holder = new AnalyticsConnectorHolder();
        // The logger and the first publisher come from the bridge before the holder has a
        // connector; the test shows that both work once one is provided later.
        AnalyticsBridge bridge = new AnalyticsBridge(holder);
        EventLogger logger = bridge.createAnalyticsListener();
        List<String> early = new ArrayList<>();
        bridge.createPublisher().register(early::add);
        // Logged with no connector present; it gives no breadcrumb, as early ends up holding only
        // the screen_view entry.
        logger.logEvent("before", new Bundle());

        SdkMeasurementConnector connector = new SdkMeasurementConnector();
        List<String> seen = new ArrayList<>();
        // The test's listener for the app origin records each event as name/origin, reading the
        // origin from the _o entry of the params bundle.
        connector.register("app", (id, extras) -> seen.add(extras.getString("name") + "/" + extras.getBundle("params").getString("_o")));
        holder.provide(() -> connector);
        List<String> late = new ArrayList<>();
        bridge.createPublisher().register(late::add);

        connector.logEvent("app", "screen_view", bundle("screen", "home"));
        assertEquals(1, early.size());
        // The publishers created before and after the connector receive the same breadcrumbs: one
        // JSON string with the event name and its parameters.
        assertEquals(early, late);
        assertTrue(early.get(0), early.get(0).contains("\"name\":\"screen_view\"") && early.get(0).contains("\"screen\":\"home\""));

        logger.logEvent("marker", bundle("k", "v"));
        // The logger's event reaches the connector with origin clx but adds no breadcrumb.
        assertEquals(List.of("screen_view/app", "marker/clx"), seen);
        assertEquals("events of the clx origin are no breadcrumbs", 1, early.size());
    }

    @Test
    public void analyticsBridgeFallsBackToTheCrashOriginAndStaysInactiveWithout() {
        SdkMeasurementConnector connector = new SdkMeasurementConnector();
        MeasurementConnector.MessageListener other = (id, extras) -> { };
        // clx is already taken, so the bridge must register under crash; the breadcrumb below
        // shows that it still receives events.
        connector.register("clx", other);
        AnalyticsConnectorHolder holder = new AnalyticsConnectorHolder();
        holder.provide(() -> connector);
        List<String> breadcrumbs = new ArrayList<>();
        new AnalyticsBridge(holder).createPublisher().register(breadcrumbs::add);
        connector.logEvent("app", "opened", new Bundle());
        assertEquals(1, breadcrumbs.size());

        SdkMeasurementConnector full = new SdkMeasurementConnector();
        full.register("clx", other);
        // With both clx and crash taken, the bridge has no origin left and publishes nothing.
        full.register("crash", other);
        AnalyticsConnectorHolder fullHolder = new AnalyticsConnectorHolder();
        AnalyticsBridge inactive = new AnalyticsBridge(fullHolder);
        fullHolder.provide(() -> full);
        List<String> none = new ArrayList<>();
        inactive.createPublisher().register(none::add);
        full.logEvent("app", "opened", new Bundle());
        assertTrue(none.isEmpty());
    }

    @Test
    public void apiClientDispatchesResponsesAndTheSignInStatus() {
        List<Object> calls = new ArrayList<>();
        // Records the callbacks in order: onResult adds the handle and then the labels, and
        // onStatus adds only the code.
        ResultCallbacks callbacks = new ResultCallbacks() {
            @Override
            public void onResult(AccessHandle handle, Set labels) {
                calls.add(handle);
                calls.add(labels);
            }

            @Override
            public void onStatus(ConnectionStatus status) {
                calls.add(status.getCode());
            }
        };
        Set<String> labels = Set.of("profile");
        // Callbacks are delivered through this main-looper handler, so none arrive before the
        // looper runs.
        ApiClient client = new ApiClient(callbacks, labels, new Handler(Looper.getMainLooper()));
        AccessHandle handle = new AccessHandle();
        client.onResponse(new CallResponse(new ConnectionStatus(0), handle));
        client.onResponse(new CallResponse(new ConnectionStatus(7), handle));
        // Status 0 leads to onResult, status 7 to onStatus with 7, and a sign-in request to
        // onStatus with code 4.
        client.onSignInRequired();
        assertTrue("handed on through the handler", calls.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(handle, labels, 7, 4), calls);
    }

    private static List<X509Certificate> certificates() throws Exception {
        try (InputStream in = LibraryPartsTest.class.getResourceAsStream("/chain.pem")) {
            // The cast holds because an X.509 certificate factory returns X509Certificate objects.
            return new ArrayList<>((List<X509Certificate>) CertificateFactory.getInstance("X.509").generateCertificates(in));
        }
    }

    /**
     * The test varies only the accepted issuer, the single given certificate; the check methods do
     * nothing.
     */
    private static X509TrustManager trusting(X509Certificate ca) {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[] {ca};
            }
        };
    }

    @Test
    public void chainIsCleanedUpToATrustedRootOrRefused() throws Exception {
        List<X509Certificate> certs = certificates();
        X509Certificate leaf = certs.get(0);
        X509Certificate intermediate = certs.get(1);
        X509Certificate root = certs.get(2);
        X509Certificate other = certs.get(3);
        CertificateChainCleaner cleaner = CertificateChainCleaner.Companion.get(trusting(root));
        // The unrelated certificate is dropped, the intermediate follows the leaf, and the trusted
        // root is appended even though the input lacked it.
        assertEquals(List.of(leaf, intermediate, root), cleaner.clean(List.of(leaf, other, intermediate), "example.com"));
        assertEquals(List.of(leaf, intermediate, root), cleaner.clean(List.of(leaf, intermediate, root), "example.com"));
        // If only the unrelated certificate is trusted, no chain from the leaf reaches it, so
        // clean throws.
        assertThrows(SSLPeerUnverifiedException.class,
                () -> CertificateChainCleaner.Companion.get(trusting(other)).clean(List.of(leaf, intermediate, root), "example.com"));
    }

    @Test
    public void factoriesBuildFromTheirSuppliersAtEachGet() {
        Settings settings = new Settings();
        Settings prefs = new Settings();
        StoreFactory storeFactory = StoreFactory.create(AppTestSupport::app, () -> settings, () -> prefs);
        Store store = storeFactory.get();
        assertSame(settings, store.getSettings());
        assertSame(prefs, store.getPrefs());
        // Each get builds a new Store from the suppliers' objects, so callers get no shared
        // instance.
        assertNotSame(store, storeFactory.get());
        Repository repository = RepositoryFactory.create(AppTestSupport::app, () -> store).get();
        assertSame(store, repository.getStore());
        // The repository keeps the store its supplier returned and the context that
        // AppTestSupport.app gives.
        assertSame(AppTestSupport.app(), repository.getContext());
    }
}
