/*
 * Exercises SettingsFragment inside MainActivity. Switches and pickers write shared preferences,
 * redraw the watch-face preview and tint their buttons, and the floating action button sends the
 * settings to the watch. DataApi.sentToWatch records each DataItem put, so lastSent() reads the
 * latest sync, and IabHelper's test purchases decide whether premium rows and colour keys are
 * included. buyPremium() must run before start() so that VerifyService's record exists when
 * MainActivity is created. Picker dialogs are reached through intents the fragment starts, which
 * deliverStartedIntent() hands back to the activity.
 */
package com.peltera.watchface.mysticspinner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.billing.IabHelper;
import com.peltera.watchface.mysticspinner.billing.Purchase;
import com.peltera.watchface.mysticspinner.services.VerifyService;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Opaque colours used as picked values. BLUE sits at position 6 of the seconds colour list,
     * and RED is the value saved into a theme.
     */
    private static final int RED = 0xFFF44336, BLUE = 0xFF2196F3, WHITE = 0xFFFFFFFF;
    private Application app;
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("introShown", true).commit();
        // Both lists are static and survive between tests, so each test starts with them emptied.
        DataApi.sentToWatch.clear();
        IabHelper.clearTestPurchases();
    }

    // The launcher activity with the settings tab; waits for the preview's setup task.
    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = MainActivity.getSettingsFragment();
        // The null check comes first, so isWatchfaceReady() is never called on a drawer that has
        // not been made yet.
        Wait.until(() -> fragment.getDrawWatchFace() != null && fragment.getDrawWatchFace().isWatchfaceReady());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Billing holds the purchase; VerifyService records it in the store MainActivity reads.
    private void buyPremium() {
        IabHelper.addTestPurchase("premium_version", new Purchase(app.getPackageName(), "order-1", System.currentTimeMillis()));
        // The service is built without an intent and only created. The idle runs what its creation
        // queued, after which the purchase counts as premium.
        Robolectric.buildService(VerifyService.class).create();
        idle();
    }

    // The fragment starts MainActivity (singleTop, on top): Android hands it the intent.
    private Intent deliverStartedIntent() {
        // Takes the oldest start not yet read, so each call consumes one intent; newIntent then
        // runs the activity's onNewIntent path with it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.newIntent(intent);
        return intent;
    }

    private DataMap lastSent() {
        // The last item is the latest sync. With an empty list the index is -1 and the get throws.
        DataItem item = DataApi.sentToWatch.get(DataApi.sentToWatch.size() - 1);
        // Every sync is expected under the /watch_face_config path.
        assertEquals("/watch_face_config", item.getUri().getPath());
        return DataMapItem.fromDataItem(item).getDataMap();
    }

    @Test
    public void freeSwitchesAreStoredAndRedrawThePreviewPremiumRowsLockedWhenUnpaid() throws Exception {
        start();
        // Clearing the preview first means a non-null drawable afterwards proves that the click
        // redrew it.
        fragment.getCanvasImageView().setImageDrawable(null);
        ShadowView.clickOn(activity.findViewById(R.id.armyTime_switch));
        assertTrue(prefs.getBoolean("isArmyTimeSwitch", false));
        // The army-time switch also sets isUpdateWidget.
        assertTrue(prefs.getBoolean("isUpdateWidget", false));
        assertNotNull(fragment.getCanvasImageView().getDrawable());

        fragment.getCanvasImageView().setImageDrawable(null);
        ShadowView.clickOn(fragment.getDateSwitch());
        assertFalse(prefs.getBoolean("isDateSwitch", true));
        // Turning dates off disables the date format spinner.
        assertFalse(activity.findViewById(R.id.dateFormat_spinner).isEnabled());
        assertNotNull(fragment.getCanvasImageView().getDrawable());

        // Without a purchase, each premium control stays disabled.
        assertFalse(activity.findViewById(R.id.animate_switch).isEnabled());
        assertFalse(fragment.getWeatherSwitch().isEnabled());
        assertFalse(fragment.getSecondsColorImageButton().isEnabled());
        assertFalse(activity.findViewById(R.id.save_colors_button).isEnabled());
    }

    @Test
    public void secondsColourPickedIsStoredTintsItsButtonAndSyncs() throws Exception {
        buyPremium();
        // numberColorPicker is set before start(), so it is in place when the sync below reads it.
        prefs.edit().putInt("numberColorPicker", RED).commit();
        start();
        ImageButton seconds = fragment.getSecondsColorImageButton();
        ShadowView.clickOn(seconds);
        // The click does not open the picker itself. It starts MainActivity with
        // "showSecondsColorPicker", and only delivering that intent shows the dialog.
        assertEquals("showSecondsColorPicker", deliverStartedIntent().getAction());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 6, 6);
        // Position 6 of the colour list is BLUE. Choosing it stores the colour and tints the
        // button with SRC_ATOP.
        assertEquals(BLUE, prefs.getInt("secondsColorPicker", 0));
        assertEquals(new PorterDuffColorFilter(BLUE, PorterDuff.Mode.SRC_ATOP), seconds.getColorFilter());

        // A paid user's sync carries the colours and the premium flag.
        ShadowView.clickOn(MainActivity.getFab());
        idle();
        assertEquals(BLUE, lastSent().getInt("secondsColorPicker"));
        assertEquals(RED, lastSent().getInt("numberColorPicker"));
        assertEquals("true", lastSent().getString("isPremiumVersion"));
    }

    @Test
    public void themeSavedLoadedDeletedAndDefaultStaysFirst() throws Exception {
        buyPremium();
        prefs.edit().putInt("secondsColorPicker", RED).commit();
        start();
        File themes = new File(Utils.THEMES_FILE_PATH, "MysticSpinner.thm");
        // The themes file's first line, written during start(), is the default theme's name
        // followed by a comma.
        String defaultLine = Files.readAllLines(themes.toPath()).get(0);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the start's own sync disconnects after 2 s
        assertTrue(defaultLine.startsWith(app.getString(R.string.default_color_theme) + ","));

        ShadowView.clickOn(activity.findViewById(R.id.save_colors_button));
        android.app.AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(nameDialog.isShowing()); // an empty name is refused
        ((EditText) nameDialog.findViewById(R.id.save_color_theme_editText)).setText("Mine");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<String> lines = Files.readAllLines(themes.toPath());
        assertEquals(defaultLine, lines.get(0));
        // The saved line starts with its name and holds the current seconds colour, RED, between
        // commas.
        assertTrue(lines.get(1).startsWith("Mine,") && lines.get(1).contains("," + RED + ","));
        idle();
        // After the idle, the whole themes file, both lines, is sent to the watch under
        // "themeFile".
        assertEquals(lines, lastSent().getStringArrayList("themeFile"));

        // WHITE is stored first, so RED coming back proves that the load worked.
        prefs.edit().putInt("secondsColorPicker", WHITE).commit();
        ShadowView.clickOn(activity.findViewById(R.id.load_colors_button));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Loading item 1, the saved theme, writes its seconds colour back, retints the button and
        // sends "changeTheme" to MainActivity.
        assertEquals(RED, prefs.getInt("secondsColorPicker", 0));
        assertEquals(new PorterDuffColorFilter(RED, PorterDuff.Mode.SRC_ATOP), fragment.getSecondsColorImageButton().getColorFilter());
        assertEquals("changeTheme", deliverStartedIntent().getAction());

        ShadowView.clickOn(activity.findViewById(R.id.load_colors_button));
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
        // A long press on position 0 returns false, so the default is kept. On position 1 it
        // returns true and opens a confirm dialog whose positive button deletes the theme.
        assertFalse(longClick.onItemLongClick(list, null, 0, 0)); // the default theme can't be deleted
        assertTrue(longClick.onItemLongClick(list, null, 1, 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting rewrites the file with only the default line, and the open list drops to one
        // entry.
        assertEquals(List.of(defaultLine), Files.readAllLines(themes.toPath()));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void digitalTimeZoneChoiceStoresItsId() throws Exception {
        start();
        Spinner spinner = (Spinner) activity.findViewById(R.id.digital_timezone_spinner);
        // The spinner lists zone ids, so the position of "Europe/Paris" is looked up in its
        // adapter. The 50 ms idle lets the selection listener run.
        int paris = ((ArrayAdapter) spinner.getAdapter()).getPosition("Europe/Paris");
        spinner.setSelection(paris);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals("Europe/Paris", prefs.getString("digitalTimeZoneSelectedId", null));
        // Both the id string and its spinner position are stored.
        assertEquals(paris, prefs.getInt("digitalTimeZoneSelected", -1));

        spinner.setSelection(0); // the first line is the phone's own zone
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // Position 0 is stored as the id "default" rather than as a zone name.
        assertEquals("default", prefs.getString("digitalTimeZoneSelectedId", null));
    }

    @Test
    public void weatherProvidersSpinnerListsOnlyTheEntriesBeforeABadOne() throws Exception {
        // The string is read as dash-separated indexes into weather_array. Reading stops at the
        // "x", so only index 1 is listed and the 0 after it is dropped.
        prefs.edit().putString("weatherProvidersString", "1-x-0").commit();
        start();
        Spinner spinner = (Spinner) activity.findViewById(R.id.weather_spinner);
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals(app.getResources().getStringArray(R.array.weather_array)[1], spinner.getAdapter().getItem(0));
    }

    @Test
    public void syncButtonPutsTheSettings() throws Exception {
        // These are stored before start(), so the sync carries them: the switch as the string
        // "true" and the date format as an int.
        prefs.edit().putBoolean("isArmyTimeSwitch", true).putInt("dateFormat", 3).commit();
        start();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the start's own sync disconnects after 2 s
        // The list is cleared after the start's own sync, so the count below holds only the
        // button's put.
        DataApi.sentToWatch.clear();
        ShadowView.clickOn(MainActivity.getFab());
        idle();
        assertEquals(1, DataApi.sentToWatch.size());
        DataMap map = lastSent();
        assertEquals("true", map.getString("isArmyTimeSwitch"));
        assertEquals(3, map.getInt("dateFormat"));
        assertFalse(map.containsKey("isPremiumVersion")); // unpaid: no premium options, no colours
        assertFalse(map.containsKey("secondsColorPicker"));
        // A sync by an unpaid user also starts MainActivity with "displayInterstitialAd".
        assertEquals("displayInterstitialAd", shadowOf(activity).getNextStartedActivity().getAction());

        // A second sync within 2 s, while the client is still connected, is put too
        ShadowView.clickOn(MainActivity.getFab());
        idle();
        assertEquals(2, DataApi.sentToWatch.size());
    }
}
