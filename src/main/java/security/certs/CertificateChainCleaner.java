/*
 * Turns a peer certificate chain for a hostname into a cleaned list, throwing
 * SSLPeerUnverifiedException on failure. Companion.get asks TlsPlatform for a platform-specific
 * cleaner built around the given trust manager.
 */
package security.certs;

import app.tls.TlsPlatform;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

public abstract class CertificateChainCleaner {
    public static final Companion Companion = new Companion();

    public abstract List clean(List chain, String hostname) throws SSLPeerUnverifiedException;

    public static final class Companion {
        public final CertificateChainCleaner get(X509TrustManager trustManager) {
            return TlsPlatform.Companion.get().buildCertificateChainCleaner(trustManager);
        }

        private Companion() {
        }
    }
}
