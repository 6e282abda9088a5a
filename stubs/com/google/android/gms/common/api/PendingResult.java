// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. The result of a call, which here is done by the time the call
// returns, so await gives it at once and a callback gets it when set.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
