package com.peltera.watchface.mysticspinner.data;

/**
 * A purchase record kept in PelteraData: records are joined with "_" and their fields with ",".
 */
public class PremiumWatchFace {
    private String packageName;
    private String orderId;
    private long purchaseTime;

    public PremiumWatchFace(String packageName, String orderId, long purchaseTime) {
        this.packageName = packageName;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        // This is the stored form. A field holding "," or "_" would blur the boundaries between
        // fields or between records.
        return packageName + "," + orderId + "," + purchaseTime;
    }
}
