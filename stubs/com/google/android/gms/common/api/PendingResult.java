// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. The result of a call: await gives it at once, and a callback
// gets it when set, or, for a call queued until the client connects, when the call runs.
package com.google.android.gms.common.api;

public class PendingResult<R> {
    private R result;
    private ResultCallback<? super R> callback;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResult(R result) {
        this.result = result;
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Never blocks, unlike the real await.
     */
    public R await() {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        this.callback = callback;
        if (result != null) {
            callback.onResult(result);
        }
    }
}
