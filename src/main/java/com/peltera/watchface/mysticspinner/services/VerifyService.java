/*
 * Checks through the in-app billing helper whether the "premium_version" item has been bought,
 * records a purchase it finds, and then signals another app's activity. onCreate prepares
 * PelteraData, posts a foreground notification and calls checkPremiumStatus. checkPremiumStatus
 * starts billing setup, and its callback queries the inventory. gotInventoryListener saves any
 * premium purchase, starts the "PremiumStatusResult" activity if it resolves, and stops the
 * service.
 */
package com.peltera.watchface.mysticspinner.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.billing.IabHelper;
import com.peltera.watchface.mysticspinner.billing.IabResult;
import com.peltera.watchface.mysticspinner.billing.Inventory;
import com.peltera.watchface.mysticspinner.data.PremiumWatchFace;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;

public class VerifyService extends Service {

    private IabHelper iabHelper;
    private final String TAG = "VerifyService";
    /**
     * Item id looked up in the queried inventory.
     */
    private final String premiumVersionSku = "premium_version";
    private PelteraData pelteraData;

    @Override
    public void onCreate() {
        Log.d(TAG, "MysticSpinner_Prefs VerifyService onCreate:");
        super.onCreate();

        pelteraData = new PelteraData(getApplicationContext(), "data", "DiaMoND!ThrIlLeR");
        Utils.displayForegroundServiceNotification(this, Utils.NOTIFICATION_ID_BATTERY, Utils.createNotification(getApplicationContext(),
                "notificationChannelRefresh",
                getString(R.string.watchface_refresh_service),
                getString(R.string.refresh_watchface_service), false,
                R.drawable.ic_notification));

        // Starts the asynchronous billing chain; the service keeps running until
        // gotInventoryListener calls stopSelf.
        checkPremiumStatus();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void checkPremiumStatus() {

        Log.d(TAG, "checkPremiumStatus: ");
        try {
            // A new helper is built for each check, and setup completes asynchronously in the
            // listener below.
            iabHelper = new IabHelper(this, "YOUR_BASE64_PUBLIC_KEY");
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    Log.d(TAG, "IAB Setup Finished");
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d(TAG, "Problem setting up In-app Billing: " + result);
                    }

                    // Get an inventory of owned items if setup is done.
                    Log.d(TAG, "Inventory query started");
                    // When setup has not finished, or another async operation is running, no query
                    // is made and gotInventoryListener is not called.
                    if (iabHelper != null && iabHelper.isSetupDone() && !iabHelper.isAsyncInProgress()) {
                        iabHelper.queryInventoryAsync(gotInventoryListener);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once the inventory query returns. A query failure is only logged, but the other app is
     * still signalled and the service still stops.
     */
    IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query Finished");

            if (result.isFailure()) {
                Log.d(TAG, "Problem setting up In-app Billing: " + result);
            } else {
                // When the purchase exists, its package name, order id and purchase time are
                // stored as a PremiumWatchFace.
                boolean proVersion = inventory.hasPurchase(premiumVersionSku);
                Log.d(TAG, "Full Version: " + proVersion);
                if(proVersion) {
                    pelteraData.putPremiumFace(new PremiumWatchFace(inventory.getPurchase(premiumVersionSku).getPackageName(),
                            inventory.getPurchase(premiumVersionSku).getOrderId(),
                            inventory.getPurchase(premiumVersionSku).getPurchaseTime()));
                }
            }

            // Update premium status
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.peltera.watchface.rewards",
                    "com.peltera.watchface.rewards.activities.MainActivity"));
            intent.setAction("PremiumStatusResult");
            // Needed to start an activity from a service context, which has no task of its own.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager packageManager = getPackageManager();
            // A null result means no activity matches, for example when that package is absent.
            // The start is then skipped, which avoids ActivityNotFoundException.
            if (packageManager.resolveActivity(intent, 0) != null) {
                getApplicationContext().startActivity(intent);
            }

            // Reached on every path through the listener, so each finished query ends the service.
            VerifyService.this.stopSelf();
        }
    };
}
