package com.peltera.watchface.mysticspinner.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * NATIVE graphics makes bitmaps hold real pixels; 360dp at xhdpi gives a 720 px wide screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DrawWatchFaceTest {
    /**
     * Opaque pure colours compared to pixel values exactly, so blended edge pixels do not count.
     */
    private static final int GREEN = 0xFF00FF00;
    private static final int RED = 0xFFFF0000;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    // positions of the pixels of one colour, as one string to compare
    private static String where(int[] pixels, int colour) {
        // An empty string means no pixel has the colour.
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == colour) found.append(i).append(' ');
        }
        return found.toString();
    }

    // the widget face: 300 px face in a 420 px frame canvas, drawn on the calling thread
    private DrawWatchFace widgetFace() {
        DrawWatchFace face = new DrawWatchFace(app, null, true, 300);
        face.createWatchWidget();
        return face;
    }

    @Test
    public void previewDrawsTheTimeInTheChosenColours() throws Exception {
        prefs.edit().putInt("secondsColorPicker", GREEN).commit();
        ImageView imageView = new ImageView(app);
        DrawWatchFace face = new DrawWatchFace(app, imageView, false, 300);
        face.createWatch();
        // The preview bitmap does not arrive at once; poll until the view has one.
        Wait.until(() -> imageView.getDrawable() != null);
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        String secondHand = where(pixels(shown), GREEN);
        // More than 100 characters of indices: the second hand is drawn in the chosen colour.
        assertTrue(secondHand.length() > 100);
        // redrawn every 20 ms: within a second and a bit the second hand has moved on
        long end = System.currentTimeMillis() + 1500;
        // The same Bitmap object is read each round, so redraws must go into it; the loop stops on
        // a change or after 1.5 s, advancing the main looper 20 ms each round.
        while (secondHand.equals(where(pixels(shown), GREEN)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        assertNotEquals(secondHand, where(pixels(shown), GREEN));
        // Stops the repeated redraw so it does not run on into later tests.
        face.endWatchRefresh();
    }

    @Test
    public void weatherAndComplicationSlots() throws Exception {
        // Weather values come from the encrypted PelteraData, not from the shared preferences.
        PelteraData data = new PelteraData(app, "data", "DiaMoND!ThrIlLeR");
        data.putInt("weatherCondition", 3200);
        data.putInt("currentTemp", 50);
        prefs.edit().putInt("secondsColorPicker", GREEN).commit();
        DrawWatchFace face = widgetFace();
        int[] without = pixels(face.getWidgetBitmap());

        // stored in Fahrenheit, shown in Celsius unless the Fahrenheit radio is chosen
        prefs.edit().putBoolean("isWeatherSwitch", true).commit();
        face.onDraw();
        int[] weather = pixels(face.getWidgetBitmap());
        assertFalse(Arrays.equals(without, weather));
        // Celsius is the default: 50°F is (50 - 32) x 5 / 9 = 10°C, and the shown text is also
        // left in "temp".
        assertEquals("10°", prefs.getString("temp", null));
        // A different condition code, so the picture must change again, not only the text.
        data.putInt("weatherCondition", 32);
        prefs.edit().putBoolean("isCelciusRadio", false).commit();
        face.onDraw();
        assertEquals("50°", prefs.getString("temp", null));
        assertFalse(Arrays.equals(weather, pixels(face.getWidgetBitmap())));

        // a ranged complication from the watch in the weather slot: 50 of 0..100 fills its bar
        // up to the middle, in the seconds colour
        prefs.edit().putBoolean("isThirdPartyCompWeather", true)
                .putString("COMPLICATION_WEATHER_DATA", "false_50%_x_50_0_100_false").commit();
        face.onDraw();
        Bitmap bitmap = face.getWidgetBitmap();
        // 60 is the margin of the 300 px face in the 420 px canvas; 60 + (int) (91.875 + 7.2) = 60
        // + 99 = row 159.
        int row = 60 + (int) (300 * 0.30625f + 300 * 0.06f * 0.4f);
        int right = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Keeps the last green x on that row: the right end of the bar.
            if (bitmap.getPixel(x, row) == GREEN) right = x;
        }
        // 210 is the canvas centre, 60 + 150; allow 2 px either way.
        assertEquals(210 + 7, right, 2); // the middle plus the round cap of the 15 px stroke
    }

    @Test
    public void ambientOutlineAndFullColourModes() {
        prefs.edit().putInt("ambientColorPicker", RED).commit();
        DrawWatchFace face = widgetFace();
        // Outside ambient the ambient colour is not drawn at all.
        assertEquals("", where(pixels(face.getWidgetBitmap()), RED));

        // outline mode (the default): black face, rings, hands and text in the ambient colour
        prefs.edit().putBoolean("inAmbientMode", true).commit();
        face.onDraw();
        // More than 5000 characters of indices, well over a thousand red pixels.
        assertTrue(where(pixels(face.getWidgetBitmap()), RED).length() > 5000);

        // full colour mode keeps the theme in ambient
        prefs.edit().putInt("screenMode", 1).commit();
        face.onDraw();
        assertEquals("", where(pixels(face.getWidgetBitmap()), RED));

        // always-ambient draws the outline too
        prefs.edit().putBoolean("inAmbientMode", false).putBoolean("isAlwaysAmbient", true)
                .putInt("screenMode", 0).commit();
        face.onDraw();
        assertTrue(where(pixels(face.getWidgetBitmap()), RED).length() > 5000);
    }
}
