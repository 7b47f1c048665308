package security.certs;

import java.security.cert.X509Certificate;

public interface ChainCertVerifier {
    /**
     * Returns the trusted CA certificate that signed the given certificate, or null.
     */
    X509Certificate findIssuer(X509Certificate cert);
}
