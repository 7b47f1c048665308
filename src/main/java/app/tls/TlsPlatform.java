/*
 * Supplies one shared TlsPlatform through Companion.get. It builds a certificate chain cleaner
 * from the issuers a trust manager accepts. The companion's constructor is private, so the static
 * Companion field is the only instance.
 */
package app.tls;

import javax.net.ssl.X509TrustManager;

import security.certs.CertificateChainCleaner;
import security.certs.TrustedCertificateIndex;
import security.certs.TrustedChainCleaner;

/**
 * The TLS platform: builds the certificate chain cleaner for a trust manager.
 */
public class TlsPlatform {
    public static final Companion Companion = new Companion();
    private static final TlsPlatform PLATFORM = new TlsPlatform();

    public CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        return new TrustedChainCleaner(new TrustedCertificateIndex(trustManager.getAcceptedIssuers()));
    }

    public static final class Companion {
        public TlsPlatform get() {
            return PLATFORM;
        }

        private Companion() {
        }
    }
}
