/*
 * Tests the phone-side listener for watch data. Each DataMap is wrapped in a DataItem at the
 * watch_face_config uri, and all of them go in one DataEventBuffer to onDataChanged on a newly
 * created service. Depending on the flags in each map, the service does one of four things: stores
 * the watch battery, marks the face active and starts RefreshService with "Start", copies the sent
 * settings into SharedPreferences, or stores complication text as one underscore-joined string. In
 * the last case, when an icon asset is sent, it also writes the icon as a PNG file on external
 * storage.
 */
package com.peltera.watchface.mysticspinner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearListenerServiceTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
    }

    /**
     * All maps go in one buffer, so a single onDataChanged call handles several kinds of message.
     */
    private void fromWatch(DataMap... maps) {
        DataItem[] items = new DataItem[maps.length];
        for (int i = 0; i < maps.length; i++) {
            items[i] = new DataItem(Uri.parse("wear://watch/watch_face_config"), maps[i]);
        }
        Robolectric.buildService(WearListenerService.class).create().get()
                .onDataChanged(new DataEventBuffer(items));
    }

    /**
     * Builds a complication message. Without an icon it carries only the id and text, so the range
     * and long-text fields are absent.
     */
    private DataMap complication(int id, Asset icon) {
        DataMap map = new DataMap();
        map.putBoolean("syncCompDataToPhone", true);
        map.putInt("complicationId", id);
        map.putString("string1", "72°");
        if (icon != null) {
            map.putAsset("iconImage", icon);
            map.putFloatArray("rangeArray", new float[] {5, 0, 10});
            map.putBoolean("isLongText", true);
        }
        return map;
    }

    private File icon(String complication) {
        // The complication name fills in the file name; the same name followed by _DATA is the
        // preference key for its text.
        return new File(Environment.getExternalStorageDirectory(),
                "FaceForge/WatchFaces/icons/MysticSpinner_" + complication + "_icon.png");
    }

    @Test
    public void watchDataIsStoredOnThePhone() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The icon is sent as PNG bytes inside an Asset.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        DataMap battery = new DataMap();
        battery.putString("watchBattery", "64%");
        DataMap start = new DataMap();
        start.putBoolean("requestStart", true);
        DataMap all = new DataMap();
        all.putBoolean("syncAllToPhone", true);
        all.putBoolean("isPhoneSwitch", true);
        all.putInt("dateFormat", 2);
        all.putString("digitalTimeZoneSelectedId", "Europe/Paris");
        // Four messages in one call: battery, start request, settings sync and complication 4,
        // which is stored under the COMPLICATION_WEATHER name.
        fromWatch(battery, start, all, complication(4, Asset.createFromBytes(png.toByteArray())));

        assertEquals("64%", prefs.getString("watchBattery", ""));
        assertTrue(prefs.getBoolean("isWatchfaceActive", false));
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(RefreshService.class.getName(), refresh.getComponent().getClassName());
        assertEquals("Start", refresh.getAction());
        assertTrue(prefs.getBoolean("isPhoneSwitch", false));
        assertEquals(2, prefs.getInt("dateFormat", 0));
        assertEquals("Europe/Paris", prefs.getString("digitalTimeZoneSelectedId", ""));
        // Only the keys present in the sync message are copied; isDateSwitch was not sent, so it
        // stays absent.
        assertFalse(prefs.contains("isDateSwitch"));
        // Fields in order: the icon flag, the text, a "-" field, the three range values and the
        // long-text flag, giving true, 72°, -, 5.0, 0.0, 10.0, true.
        assertEquals("true_72°_-_5.0_0.0_10.0_true", prefs.getString("COMPLICATION_WEATHER_DATA", ""));
        try (FileInputStream in = new FileInputStream(icon("COMPLICATION_WEATHER"))) {
            Bitmap stored = BitmapFactory.decodeStream(in);
            assertEquals(8, stored.getWidth());
            // Width 8 and a red centre pixel show that the image was stored and decodes intact.
            assertEquals(Color.RED, stored.getPixel(4, 4));
        }
    }

    @Test
    public void complicationWithoutIconKeepsItsTextOnly() {
        fromWatch(complication(0, null), complication(3, null));
        // Without an icon, the icon flag and the long-text flag are false, and each range value is
        // -1.0.
        assertEquals("false_72°_-_-1.0_-1.0_-1.0_false", prefs.getString("COMPLICATION_DIGITAL_DATA", ""));
        assertFalse(icon("COMPLICATION_DIGITAL").exists());
        // After both icon-less messages exactly one preference exists, so this path writes no
        // other keys.
        assertEquals(1, prefs.getAll().size());
    }
}
