// Stand-in for Google Play's billing service, which is not here. Written for this app's calls:
// setup succeeds, the inventory holds no purchases (unpaid) unless a test added one with
// addTestPurchase, and a purchase flow ends with a failure and no purchase. Listeners are posted
// on the main looper, as the real service answers asynchronously.
package com.peltera.watchface.mysticspinner.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    // Purchases a test added; nothing in the app adds any.
    private static final Map<String, Purchase> testPurchases = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone;
    private boolean asyncInProgress;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public static void addTestPurchase(String sku, Purchase purchase) {
        testPurchases.put(sku, purchase);
    }

    public static void clearTestPurchases() {
        testPurchases.clear();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> {
            setupDone = true;
            listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        asyncInProgress = true;
        // The purchases are taken now, so one a test adds before the post runs is not seen.
        final Inventory inventory = new Inventory(new HashMap<>(testPurchases));
        handler.post(() -> {
            asyncInProgress = false;
            listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), inventory);
        });
    }

    /**
     * The sku and payload are ignored; every flow fails alike.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String payload) {
        handler.post(() -> listener.onIabPurchaseFinished(
                new IabResult(false, "Billing service unavailable."), null));
    }
}
