/*
 * Indexes CA certificates by subject name so an issuer can be found from a certificate's issuer
 * name. The constructor groups certificates into insertion-ordered sets, one per subject, and
 * duplicates collapse under set equality. findIssuer takes the candidates whose subject matches
 * and returns the first whose public key verifies the certificate's signature, or null. Equality
 * and hashing depend only on this map.
 */
package security.certs;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import runtime.RuntimeChecks;

public final class TrustedCertificateIndex implements ChainCertVerifier {

    private final Map subjectToCaCerts;

    /**
     * With no certificates the map is empty, so findIssuer always returns null.
     */
    public TrustedCertificateIndex(X509Certificate... caCerts) {
        LinkedHashMap map = new LinkedHashMap();
        for (X509Certificate cert : caCerts) {
            X500Principal subjectX500Principal = cert.getSubjectX500Principal();
            Object caSet = map.get(subjectX500Principal);
            if (caSet == null) {
                caSet = new LinkedHashSet();
                map.put(subjectX500Principal, caSet);
            }
            ((Set) caSet).add(cert);
        }
        this.subjectToCaCerts = map;
    }

    // Returns the first CA certificate whose key verifies the signature of the given certificate.
    @Override
    public X509Certificate findIssuer(X509Certificate x509cert) {
        X509Certificate issuer;
        X500Principal issuerX500Principal = x509cert.getIssuerX500Principal();
        Iterable iterable = (Iterable) this.subjectToCaCerts.get(issuerX500Principal);
        // No CA has that subject name, so nothing is verified and the result is null.
        if (iterable == null) {
            return null;
        }
        Iterator iterator = iterable.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                issuer = null;
                break;
            }
            X509Certificate caCert = (X509Certificate) iterator.next();
            boolean verified = false;
            try {
                // verify throws on any failure, such as a wrong key or a bad signature. Each
                // failure is treated as "not this issuer", and the next CA sharing the subject is
                // tried in insertion order.
                x509cert.verify(caCert.getPublicKey());
                verified = true;
            } catch (Exception unused) {
            }
            if (verified) {
                issuer = caCert;
                break;
            }
        }
        return issuer;
    }

    @Override
    public boolean equals(Object other) {
        // Map and set equality ignore order, so indexes built from the same certificates in any
        // order are equal.
        return other == this || ((other instanceof TrustedCertificateIndex) && RuntimeChecks.areEqual(((TrustedCertificateIndex) other).subjectToCaCerts, this.subjectToCaCerts));
    }

    @Override
    public int hashCode() {
        return this.subjectToCaCerts.hashCode();
    }
}
