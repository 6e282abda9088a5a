// Stand-in for Google Play's billing service, which is not here: the outcome of a stand-in
// billing call (see IabHelper), written for this app's calls.
package com.peltera.watchface.mysticspinner.billing;

public class IabResult {
    private final boolean success;
    private final String message;

    public IabResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }

    @Override
    public String toString() {
        return "IabResult: " + message;
    }
}
