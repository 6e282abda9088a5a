// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. An OAuth scope asked of the user's Google account, which is not
// here either, so nothing is asked.
package com.google.android.gms.common.api;

public final class Scope {
    /**
     * The uri is not kept, unlike Play services.
     */
    public Scope(String scopeUri) {
    }
}
