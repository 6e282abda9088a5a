// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. Receives a PendingResult's result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
