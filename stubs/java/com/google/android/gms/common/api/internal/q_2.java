package com.google.android.gms.common.api.internal;

/**
 * Stand-in for an internal class of Google Play services (its sign-in service is not rebuilt
 * here): a connection that calls are checked against.
 */
public class q_2 {
}
