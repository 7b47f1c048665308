package security.certs;

import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * Cleans a presented chain: from the leaf, follows the signers found in the chain until a trusted
 * CA signs one, and ends the chain with that CA. Certificates that take no part are dropped.
 */
public final class TrustedChainCleaner extends CertificateChainCleaner {
    private final ChainCertVerifier verifier;

    public TrustedChainCleaner(ChainCertVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public List clean(List chain, String hostname) throws SSLPeerUnverifiedException {
        Deque<X509Certificate> presented = new ArrayDeque<>((List<X509Certificate>) chain);
        List<X509Certificate> result = new ArrayList<>();
        result.add(presented.removeFirst());
        while (true) {
            X509Certificate last = result.get(result.size() - 1);
            X509Certificate trustedIssuer = verifier.findIssuer(last);
            if (trustedIssuer != null) {
                if (!trustedIssuer.equals(last)) {
                    result.add(trustedIssuer);
                }
                return result;
            }
            X509Certificate signer = takeSigner(presented, last);
            if (signer == null) {
                throw new SSLPeerUnverifiedException("No trusted certificate signs " + last.getSubjectX500Principal()
                        + " for " + hostname);
            }
            result.add(signer);
        }
    }

    private static X509Certificate takeSigner(Deque<X509Certificate> presented, X509Certificate cert) {
        for (Iterator<X509Certificate> it = presented.iterator(); it.hasNext(); ) {
            X509Certificate candidate = it.next();
            if (!cert.getIssuerX500Principal().equals(candidate.getSubjectX500Principal())) {
                continue;
            }
            try {
                cert.verify(candidate.getPublicKey());
                it.remove();
                return candidate;
            } catch (Exception ignored) {
                // not this one's signer
            }
        }
        return null;
    }
}
