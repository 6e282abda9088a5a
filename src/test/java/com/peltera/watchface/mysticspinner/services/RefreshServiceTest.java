/*
 * Tests the sync service, which puts a "/watch_face_config" data item for the watch. Each section
 * of that item is included only when its switch preference is on. Puts are captured in the static
 * DataApi.sentToWatch list, and a started command only completes its work once the main looper is
 * idled. Battery broadcasts reach a receiver the service registers on start. That receiver stores
 * the new level and syncs it when it changed. With only the step switch on and isFitAccount set,
 * it also starts StepService with "getSteps".
 */
package com.peltera.watchface.mysticspinner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.peltera.watchface.mysticspinner.utils.PelteraData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class RefreshServiceTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        // Baseline values: the face counts as active, and the last phone battery is 80%. The first
        // test expects 80% in its sync, and the third expects it to survive while the receiver
        // ignores a broadcast.
        prefs.edit().putBoolean("isWatchfaceActive", true).putString("phoneBattery", "80%").commit();
        // Weather is kept in a PelteraData store apart from the preferences; the sync reads
        // condition 3 and temperature 21 from it.
        PelteraData data = new PelteraData(app, "data", "DiaMoND!ThrIlLeR");
        data.putInt("weatherCondition", 3);
        data.putInt("currentTemp", 21);
        // The capture list is static, so it is cleared to keep earlier tests' puts from shifting
        // the indexes read by sent.
        DataApi.sentToWatch.clear();
    }

    private void switches(boolean phone, boolean step, boolean weather) {
        prefs.edit().putBoolean("isPhoneSwitch", phone).putBoolean("isStepSwitch", step)
                .putBoolean("isWeatherSwitch", weather).commit();
    }

    private void command(ServiceController<RefreshService> service, String action) {
        // Runs onStartCommand with flags 0 and start id 1 on the given controller, then idles the
        // main looper so the work it posted finishes.
        service.withIntent(new Intent(app, RefreshService.class).setAction(action)).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void battery(int level) {
        // Only the level extra is set; the receiver stores it as a percent string, for example 57
        // becomes "57%".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DataMap sent(int index) {
        DataItem item = DataApi.sentToWatch.get(index);
        // Every sync is expected on this path; a wrong path fails here before the map is read.
        assertEquals("/watch_face_config", item.getUri().getPath());
        return DataMapItem.fromDataItem(item).getDataMap();
    }

    @Test
    public void syncPutsConfigAsTheSwitchesSay() {
        switches(true, false, true);
        ServiceController<RefreshService> service = Robolectric.buildService(RefreshService.class).create();
        command(service, "Sync");
        DataMap map = sent(0);
        // The id counts up with each put on the same service: 1 for the first sync, 2 for the
        // second.
        assertEquals(1, map.getInt("id"));
        assertEquals(0, map.getInt("type"));
        assertEquals("80%", map.getString("phoneBattery"));
        assertEquals(3, map.getInt("weatherCondition"));
        assertEquals(21, map.getInt("currentTemp"));

        // A second sync while the client is still connected is put too
        switches(false, true, false);
        command(service, "Sync");
        map = sent(1);
        assertEquals(2, map.getInt("id"));
        // With the phone and weather switches off, those keys are left out entirely rather than
        // sent empty.
        assertFalse(map.containsKey("phoneBattery"));
        assertFalse(map.containsKey("weatherCondition"));
        assertFalse(map.containsKey("currentTemp"));
    }

    @Test
    public void batteryChangeSyncsTheNewLevelWithoutWeather() {
        switches(true, false, true);
        command(Robolectric.buildService(RefreshService.class).create(), "Start");
        // "Start" only registers the battery receiver; nothing is put until the level changes.
        assertEquals(0, DataApi.sentToWatch.size());
        battery(57);
        assertEquals("57%", prefs.getString("phoneBattery", ""));
        assertEquals(1, DataApi.sentToWatch.size());
        assertEquals("57%", sent(0).getString("phoneBattery"));
        // A battery-triggered sync carries the level but no weather, even though the weather
        // switch is on.
        assertFalse(sent(0).containsKey("weatherCondition"));
        battery(57);
        // A repeat of the same level 57 stores nothing new and sends no second put.
        assertEquals(1, DataApi.sentToWatch.size());
    }

    @Test
    public void batteryReceiverFollowsTheSwitches() {
        switches(false, false, false);
        command(Robolectric.buildService(RefreshService.class).create(), "Start");
        battery(40);
        // With all switches off the receiver ignores the broadcast, so the stored 80% stays.
        assertEquals("80%", prefs.getString("phoneBattery", ""));
        assertEquals(0, DataApi.sentToWatch.size());

        switches(false, true, false);
        prefs.edit().putBoolean("isFitAccount", true).commit();
        // A new service started with "RegisterBattery" registers the receiver when steps alone are
        // on.
        command(Robolectric.buildService(RefreshService.class).create(), "RegisterBattery");
        battery(39);
        assertEquals("39%", prefs.getString("phoneBattery", ""));
        // The level is stored, but the sync leaves it out because the phone switch is off.
        assertFalse(sent(0).containsKey("phoneBattery"));
        Intent steps = shadowOf(app).getNextStartedService();
        assertEquals(StepService.class.getName(), steps.getComponent().getClassName());
        assertEquals("getSteps", steps.getAction());
    }
}
