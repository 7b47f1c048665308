/*
 * Abstract call built from an integer method key. Subclasses decide whether a connection is
 * accepted and which features it must offer.
 */
package api.callbacks;

import com.google.android.gms.common.api.internal.e0_2;
import com.google.android.gms.common.api.internal.q_2;

import common.ApiFeature;

public abstract class FeatureAvailabilityCall extends e0_2 {
    public FeatureAvailabilityCall(int methodKey) {
        super(methodKey);
    }

    public abstract boolean accepts(q_2 connection);

    public abstract ApiFeature[] getRequiredFeatures(q_2 connection);
}
