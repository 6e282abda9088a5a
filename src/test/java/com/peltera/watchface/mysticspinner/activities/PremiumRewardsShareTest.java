/*
 * Drives MainActivity under Robolectric to check how premium state moves through the app. A launch
 * starts VerifyService. The service reads purchases from IabHelper's static test store and writes
 * them into the PelteraData store, and MainActivity then enables or locks the premium rows.
 * Intents that the fragments start are captured from the shadow and fed back through newIntent, as
 * Android would deliver them to the running activity. setUp resets the static purchases and logged
 * events because they outlive each test, and queued main-looper work runs only when idle() is
 * called.
 */
package com.peltera.watchface.mysticspinner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.billing.IabHelper;
import com.peltera.watchface.mysticspinner.billing.Purchase;
import com.peltera.watchface.mysticspinner.data.PremiumWatchFace;
import com.peltera.watchface.mysticspinner.services.VerifyService;
import com.peltera.watchface.mysticspinner.utils.InstallInfo;
import com.peltera.watchface.mysticspinner.utils.PelteraData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import localserver.LocalServer;

/** Premium rows, VerifyService, the widget reward, the upgrade prompt and sharing, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PremiumRewardsShareTest {
    /**
     * These views stay disabled while premium is not owned. assertRows checks every one of them
     * and names a failing view by its resource entry name.
     */
    private static final int[] PREMIUM_ROWS = {R.id.animate_switch, R.id.weather_switch,
            R.id.backgroundColor_imageButton, R.id.save_colors_button, R.id.widget_button1, R.id.widget_button8};
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("introShown", true).commit();
        // Purchases and logged analytics events are static, so they are cleared here; otherwise
        // one test's purchase or events would carry into the next.
        IabHelper.clearTestPurchases();
        FirebaseAnalytics.loggedEvents.clear();
    }

    private static void idle() {
        // Runs everything queued on the main looper, which Robolectric's paused looper otherwise
        // leaves waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start and resume. The idle then runs the work
        // those steps posted, which includes the VerifyService start that the tests read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static void assertRows(Activity activity, boolean unlocked) {
        for (int id : PREMIUM_ROWS) {
            assertEquals(activity.getResources().getResourceEntryName(id), unlocked, activity.findViewById(id).isEnabled());
        }
    }

    // Clicks a settings view and returns the intent its fragment starts MainActivity with.
    private static Intent click(Activity activity, int id) {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The loop before this drains earlier starts, so the intent returned is the one this click
        // started, or null if it started none.
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    // Drains the started services; the last VerifyService start, or null.
    private Intent verifyStart() {
        Intent verify = null;
        // Every started service is consumed, so a later call sees only starts made after this one.
        // If VerifyService was started more than once, the last start wins.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            verify = VerifyService.class.getName().equals(started.getComponent().getClassName()) ? started : verify;
        }
        return verify;
    }

    private PelteraData store() {
        // Opens the "data" store that VerifyService writes, so the assertions see what the service
        // recorded.
        return new PelteraData(app, "data", "DiaMoND!ThrIlLeR");
    }

    @Test
    public void unpaidUserSeesPremiumRowsLockedAndPurchaseLeavesThem() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        assertRows(activity, false);
        // The launch itself starts VerifyService, even for an unpaid user.
        assertNotNull(verifyStart());

        Intent purchase = click(activity, R.id.unlock_button);
        assertEquals("purchasePremium", purchase.getAction());
        // With no test purchase held, delivering the purchase intent changes nothing: the rows
        // stay locked, premium stays off and no new VerifyService start follows.
        controller.newIntent(purchase);
        idle();
        assertRows(activity, false);
        assertFalse(MainActivity.isPremiumVersion());
        assertNull(verifyStart());
    }

    @Test
    public void verifyServiceStoresATestPurchaseAndTheRowsUnlock() {
        ActivityController<MainActivity> controller = launch();
        Intent verify = verifyStart();
        // The intent captured at launch is reused, so the service runs with the extras
        // MainActivity gave it. With no purchase it stops itself and records nothing.
        ServiceController<VerifyService> service = Robolectric.buildService(VerifyService.class, verify).create();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(store().getPremiumFaces().isEmpty());
        assertFalse(MainActivity.isPremiumVersion());

        // The record's toString joins package name, order id and purchase time with commas, so
        // this purchase reads as the package name followed by ",GPA.1,1000".
        IabHelper.addTestPurchase("premium_version", new Purchase(app.getPackageName(), "GPA.1", 1000L));
        service = Robolectric.buildService(VerifyService.class, verify).create();
        idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        PremiumWatchFace record = store().getPremiumFaces().get(app.getPackageName());
        assertEquals(app.getPackageName() + ",GPA.1,1000", record.toString());
        assertTrue(MainActivity.isPremiumVersion());
        // The first activity is torn down so that the next launch reads the stored premium state
        // afresh.
        controller.pause().stop().destroy();
        // A premium user is not prompted to upgrade even when a prompt is due.
        prefs.edit().putString("installDate", String.valueOf(System.currentTimeMillis() / 1000L - 2 * 86400L)).commit();
        // installDate is now minus 172800 seconds (2 × 86400), the age at which an unpaid user
        // gets the prompt in the test below. The missing dialog therefore comes from premium
        // alone.
        assertRows(launch().get(), true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void widgetRewardUnlocksTheWidgetFrames() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // For an unpaid user the widget reward panel starts out visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.widgetRewards_relativeLayout).getVisibility());

        Intent ad = click(activity, R.id.widgetUnlock_imageButton);
        assertEquals("displayRewardsAd", ad.getAction());
        // rewardsAdAction 0 selects the widget reward. The event is checked absent before
        // delivery, so its presence afterwards comes from handling this intent.
        assertEquals(0, ad.getIntExtra("rewardsAdAction", -1));
        assertFalse(FirebaseAnalytics.loggedEvents.contains("rewards_widget_reward"));
        controller.newIntent(ad);
        assertTrue(FirebaseAnalytics.loggedEvents.contains("rewards_widget_reward"));
        // The reward hides its panel and unlocks the widget frames, at full alpha, and the
        // wallpaper tint switch. The background colour button stays locked because it needs
        // premium.
        assertEquals(View.GONE, activity.findViewById(R.id.widgetRewards_relativeLayout).getVisibility());
        assertTrue(activity.findViewById(R.id.widget_button1).isEnabled());
        assertEquals(1.0f, activity.findViewById(R.id.widget_button8).getAlpha(), 0f);
        assertTrue(activity.findViewById(R.id.wallpaperTint_switch).isEnabled());
        assertFalse(activity.findViewById(R.id.backgroundColor_imageButton).isEnabled());
    }

    @Test
    public void upgradePromptShowsAtTwoDaysAndNotAgainWithinTwoDays() {
        // installDate is kept in seconds since the epoch, so now - 2*86400 makes the install
        // exactly two days old.
        long now = System.currentTimeMillis() / 1000L;
        prefs.edit().putString("installDate", String.valueOf(now - 2 * 86400L)).commit();
        launch();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(prefs.getBoolean(InstallInfo.UPGRADE_PROMPT_1, false));
        // lastUpgradePrompt holds the time of showing in seconds. The 60-second margin covers the
        // gap between reading now and the launch.
        assertTrue(Math.abs(Long.parseLong(prefs.getString("lastUpgradePrompt", "0")) - now) < 60);

        // The second launch falls within two days of lastUpgradePrompt, so the count of shown
        // dialogs stays at one.
        launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareStartsAChooserWithTheImagesContentUri() throws Exception {
        // The share image is fetched from the local server, so the server must be running before
        // the menu item is clicked.
        LocalServer.start();
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.share_menuItem);
        // An empty intent has a null action, so the loop runs until a chooser start arrives or 30
        // seconds pass; a non-chooser start is simply replaced by the next one.
        Intent chooser = new Intent();
        long deadline = System.currentTimeMillis() + 30000;
        while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()) && System.currentTimeMillis() < deadline) {
            // The sleep lets the background download progress, and each idle runs whatever it
            // posted to the main looper.
            Thread.sleep(20);
            idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            chooser = started != null ? started : chooser;
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's provider, with read permission granted so the
        // receiving app can open it. Opening it here and reading 0x89, the first byte of the PNG
        // signature, shows that the provider serves the image.
        assertEquals("content://com.peltera.watchface.mysticspinner.provider/files/promo.png", uri.toString());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(0x89, in.read());
        }
    }
}
