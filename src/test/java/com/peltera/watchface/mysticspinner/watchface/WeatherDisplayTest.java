package com.peltera.watchface.mysticspinner.watchface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;

import com.peltera.watchface.mysticspinner.utils.PelteraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WeatherDisplayTest {

    @Test
    public void thePreviewShowsTheStoredTemperatureInTheChosenUnit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SharedPreferences prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("isWeatherSwitch", true).putBoolean("isCelciusRadio", true).commit();
        new PelteraData(app, "data", "DiaMoND!ThrIlLeR").putInt("currentTemp", 54);

        DrawWatchFace face = new DrawWatchFace(app, new ImageView(app), false, 300);
        face.createWatch();
        long end = System.currentTimeMillis() + 60000;
        while (!face.isWatchfaceReady()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        face.endWatchRefresh();
        // the text the face draws in its weather slot
        Field drawnTemp = DrawWatchFace.class.getDeclaredField("currentTemp");
        drawnTemp.setAccessible(true);
        String celsius = ConverterUtil.convertFahrenheitToCelsius(54) + "°";
        assertEquals(celsius, drawnTemp.get(face));
        assertEquals(celsius, prefs.getString("temp", ""));

        prefs.edit().putBoolean("isCelciusRadio", false).commit();
        face.setTemp();
        assertEquals("54°", drawnTemp.get(face));
    }
}
