package com.google.android.gms.common.api.internal;

/**
 * Stand-in for an internal base class of Google Play services (its sign-in service is not
 * rebuilt here): an API call made with a method key.
 */
public abstract class e0_2 {
    public e0_2(int methodKey) {
    }
}
