/*
 * Robolectric tests that drive MainActivity, Intro and the preview dialog and check their effects
 * through views, started intents, dialogs and the "MysticSpinner_Prefs" shared preferences.
 * Robolectric gives each test a fresh application and preferences, so every launch is a first
 * start. The main looper runs only when idled, so tests idle it after clicks and tab changes
 * before they assert. Work on real threads, such as drawing the preview face, is waited on with
 * Wait.until.
 */
package com.peltera.watchface.mysticspinner.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics mode gives real pixels, which the preview test checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the app writes, so assertions see the stored flags.
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
    }

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the launcher component first ensures the tests start through the manifest's
        // real entry point.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().visible().get();
    }


    @Test
    public void startShowsSettingsTabAndSyncButtonAndOpensTheOtherTabs() {
        // Storage is granted before launch here, while the permission test launches without any
        // grant.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();

        // First start shows the intro over the tabs.
        boolean introStarted = false;
        // Drains every started intent, since the intro need not be the first one.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            introStarted |= Intro.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(introStarted);
        Fragment settings = activity.getSupportFragmentManager().findFragmentByTag("settings");
        Fragment news = activity.getSupportFragmentManager().findFragmentByTag("news");
        Fragment faces = activity.getSupportFragmentManager().findFragmentByTag("faces");
        assertTrue(settings.isVisible());
        assertFalse(news.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.watch_canvas_imageView).getVisibility());
        assertTrue(activity.findViewById(R.id.date_switch).isShown());
        assertTrue(MainActivity.getFab().isShown());

        TabLayout tabs = activity.findViewById(R.id.main_tabLayout);
        tabs.getTabAt(1).select();
        // Idled so the queued tab change runs before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(news.isVisible());
        assertFalse(settings.isVisible());
        // The floating button shows only with the settings tab.
        assertFalse(MainActivity.getFab().isShown());
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(faces.isVisible());
        assertFalse(news.isVisible());
    }

    @Test
    public void introPagesThroughSixPagesThenLeavesToMain() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().visible().get();
        ViewPager2 pager = intro.findViewById(R.id.intro_viewPager);
        Button next = intro.findViewById(R.id.intro_next_button);
        // Five clicks move through pages 1 to 5 of the six (indexes 0 to 5); on the last page the
        // button reads "done".
        for (int page = 1; page < 6; page++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(intro.getString(R.string.done), next.getText().toString());
        // The sixth click ends the intro: it sets "introShown", starts MainActivity and finishes.
        next.performClick();
        assertTrue(prefs.getBoolean("introShown", false));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void tappingThePreviewOpensTheFullScreenFaceAndClosingClearsPreviewActive() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        activity.findViewById(R.id.watch_canvas_imageView).performClick();
        // Checked with no idling, so the click itself stores the flag.
        assertTrue(prefs.getBoolean("previewActive", false));

        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PreviewDialog);
        assertTrue(dialog.isShowing());
        final ImageView face = dialog.findViewById(R.id.preview_canvas_imageView);
        // The face is drawn off the main thread; Wait polls for up to 60 seconds until the view
        // holds a BitmapDrawable.
        Wait.until(() -> face.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) face.getDrawable()).getBitmap();
        int center = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Needs the centre pixel to be non-transparent and different from the corner, so something
        // was drawn in the middle.
        assertTrue("face drawn", center != 0 && center != bitmap.getPixel(0, 0));

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The default of true makes this pass only if false was actually stored on dismiss.
        assertFalse(prefs.getBoolean("previewActive", true));
    }

    @Test
    public void permissionResultsReachTheFragmentsThatAsked() {
        MainActivity activity = launch();
        // Clears the intro and other launch intents so later reads see only what the permission
        // results start.
        shadowOf(activity).clearNextStartedActivities();
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Fine location granted turns weather on; denied explains and turns it off.
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(prefs.getBoolean("isWeatherSwitch", false));
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        // The latest dialog is the one raised by the denial, and its message text is compared with
        // the explanation string.
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertEquals(activity.getString(R.string.perm_gps_denied_explination),
                ((TextView) denied.findViewById(android.R.id.message)).getText().toString());

        // Storage granted starts the news download, which asks for the news alarm.
        activity.onRequestPermissionsResult(2, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Since the started intents were cleared after launch, this is the first one the storage
        // result led to.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("StartNewsAlarm", next.getAction());
    }
}
