/*
 * Covers the tab that lists other watch faces from text files on the local server, and what it
 * passes to the settings tab. setUp only creates MainActivity, so a test can change the fragment's
 * fields, such as its list URL, before loaded() starts the activity and with it the download. Each
 * test waits for the loading panel to go before it reads the grid, the no-connection text, or the
 * settings views for the featured face and the sale banner. The fragment's private gridItems and
 * watchfacesUrl are reached through ReflectionHelpers.
 */
package com.peltera.watchface.mysticspinner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.data.Feature;
import com.peltera.watchface.mysticspinner.data.WatchFace;
import com.peltera.watchface.mysticspinner.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** The other watch faces tab from the launcher, its lists served by the local server (stubs/server-data/faces-host.example). */
@RunWith(RobolectricTestRunner.class)
public class OtherWatchFacesFragmentTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private OtherWatchFacesFragment faces;

    @Before
    public void setUp() {
        // The face lists come from the local server, so it is started before the activity can
        // request them.
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE).edit().putBoolean("introShown", true).commit();
        // create() alone builds the fragment, found by its "faces" tag, without yet running its
        // download.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        faces = (OtherWatchFacesFragment) controller.get().getSupportFragmentManager().findFragmentByTag("faces");
    }

    // Starts the activity (the tab's view and its download) and waits until the loading panel goes.
    private View loaded() throws Exception {
        controller.start().resume().visible();
        View loading = faces.getView().findViewById(R.id.moreWatchFaces_loadingPanel);
        Wait.until(() -> loading.getVisibility() == View.GONE);
        return faces.getView();
    }

    private View settings() {
        return MainActivity.getSettingsFragment().getView();
    }

    @Test
    public void tabListsServedFacesAndFeaturesWithAdRows() throws Exception {
        View root = loaded();
        ((TabLayout) controller.get().findViewById(R.id.main_tabLayout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.watchFace_recyclerView);
        assertEquals(View.VISIBLE, recyclerView.getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.noConnection_textView).getVisibility());

        // Two columns: feature, 2 faces, ad, 2 faces per feature, then the rest of the faces
        List<Object> items = ReflectionHelpers.getField(faces, "gridItems");
        StringBuilder types = new StringBuilder();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            types.append(recyclerView.getAdapter().getItemViewType(i));
            // Names are collected only from items that are WatchFace instances.
            if (items.get(i) instanceof WatchFace) names.add(((WatchFace) items.get(i)).getName());
        }
        assertEquals("10020010020", types.toString());
        // Line rules: 4, 5 and 6+ fields make a face, the 2-field line none
        assertEquals(7, names.size());
        assertFalse(names.contains("Broken line"));
        assertTrue(names.contains("Lunar Ring"));
        // A sale feature comes first; the one past its expiry ("May 1, 2020") is dropped. The data
        // says May: Java 17's CLDR months for Locale.CANADA are "Jan.", "Feb." ..., so other months fail to parse
        assertEquals("Tidal Gauge sale", ((Feature) items.get(0)).getFeatureTitle());
        assertEquals("Night Compass", ((Feature) items.get(6)).getFeatureTitle());

        // The rows are bound: the first shows the sale feature
        TextView title = (TextView) recyclerView.getChildAt(0).findViewById(R.id.featureRowTitle_textView);
        assertEquals("Tidal Gauge sale", title.getText().toString());
    }

    @Test
    public void storagePermissionDeniedStillListsFaces() throws Exception {
        // Starts over with storage denied: setup() builds a fresh activity, and the result for
        // request code 2 is then delivered by hand as a denial.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        faces = (OtherWatchFacesFragment) controller.get().getSupportFragmentManager().findFragmentByTag("faces");
        controller.get().onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        View loading = faces.getView().findViewById(R.id.moreWatchFaces_loadingPanel);
        // The list still fills and shows without the storage permission.
        Wait.until(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, faces.getView().findViewById(R.id.watchFace_recyclerView).getVisibility());
    }

    @Test
    public void noConnectionWhenServerHasNoFaces() throws Exception {
        // The URL is pointed at a path the server has no file for, before loaded() begins the
        // download.
        ReflectionHelpers.setField(faces, "watchfacesUrl", "http://faces-host.example/missing/WatchFaces.txt");
        View root = loaded();
        // The failed load shows the no-connection text instead of the list.
        assertEquals(View.VISIBLE, root.findViewById(R.id.noConnection_textView).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.watchFace_recyclerView).getVisibility());
        // Nothing featured, no sale
        assertEquals("", ((TextView) settings().findViewById(R.id.featureTitle_textView)).getText().toString());
        assertEquals(View.GONE, settings().findViewById(R.id.sale_relativeLayout).getVisibility());
    }

    @Test
    public void featuredFaceAppearsInSettings() throws Exception {
        loaded();
        // The only line whose sixth field is true
        assertEquals("Night Compass", ((TextView) settings().findViewById(R.id.featureTitle_textView)).getText().toString());
        // The download button opens the featured face's store listing through a market VIEW
        // intent, read from the application's started activities.
        Button button = (Button) settings().findViewById(R.id.featureDownload_button);
        assertEquals(app.getString(R.string.download_button), button.getText().toString());
        button.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.example.watchface.nightcompass", intent.getDataString());
    }

    @Test
    public void saleScreenshotTurnsSaleBannerOn() throws Exception {
        loaded();
        // Unpaid user, and the "Mystic Spinner" line's screenshot is MysticSpinner_Sale.png
        assertEquals(View.VISIBLE, settings().findViewById(R.id.sale_relativeLayout).getVisibility());
    }
}
