// Stand-in for Google Play's billing service, which is not here: one owned purchase, made only by
// a test (see IabHelper.addTestPurchase), written for this app's calls.
package com.peltera.watchface.mysticspinner.billing;

public class Purchase {
    private final String packageName;
    private final String orderId;
    private final long purchaseTime;

    public Purchase(String packageName, String orderId, long purchaseTime) {
        this.packageName = packageName;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
