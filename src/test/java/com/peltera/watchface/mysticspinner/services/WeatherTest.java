/*
 * Tests the weather flow from the settings screen through three services. Turning the weather
 * switch on starts AlarmService to schedule the weather alarm. WeatherService then fetches from
 * the local server for the stored coordinates, and RefreshService syncs the result to the watch.
 * Robolectric only records service starts, so runStartedService finds each recorded start and runs
 * it by hand, in the order the app issues them. Weather and location are kept in a PelteraData
 * store apart from SharedPreferences. Premium is unlocked by a test purchase that VerifyService
 * handles before the activity opens.
 */
package com.peltera.watchface.mysticspinner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.billing.IabHelper;
import com.peltera.watchface.mysticspinner.billing.Purchase;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // The local server must be running before any fetch; its answers depend on the coordinates
        // stored below.
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // Location permission is granted for the test that reads the last known GPS fix.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        DataApi.sentToWatch.clear();
        // Test purchases are static, so each test starts with none and adds premium itself.
        IabHelper.clearTestPurchases();
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("introShown", true).putBoolean("isWatchfaceActive", true).commit();
        // London in stubs/server-data/weather.csv: OpenWeather 501, WeatherUnlocked 61 (rain), 54 F
        locateAt("51.5", "-0.1");
    }

    private PelteraData data() {
        // Each call opens a new handle on the same store, so values written through one are read
        // back through the next.
        return new PelteraData(app, "data", "DiaMoND!ThrIlLeR");
    }

    private void locateAt(String latitude, String longitude) {
        data().putString(Utils.LOCATION_LATITUDE, latitude);
        data().putString(Utils.LOCATION_LONGITUDE, longitude);
    }


    // Runs the next start of serviceClass the app asked for, as the system would.
    private <T extends Service> T runStartedService(Class<T> serviceClass, String action) {
        Intent intent;
        // Skips starts of other services queued ahead. If the queue runs out first, the assert
        // fails and names the missing class.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull(serviceClass.getSimpleName() + " not started", intent);
        } while (!intent.getComponent().getClassName().equals(serviceClass.getName()));
        assertEquals(action, intent.getAction());
        // Builds the service with the recorded intent and runs onStartCommand. Callers then wait
        // on stored results, since fetches finish asynchronously.
        return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get();
    }

    private MainActivity openPremiumSettings() throws Exception {
        // Adds a premium purchase and lets VerifyService handle it before the activity is built,
        // so the premium controls can be enabled.
        IabHelper.addTestPurchase("premium_version", new Purchase(app.getPackageName(), "order-1", 1L));
        Robolectric.buildService(VerifyService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Waits until the preview face is ready, then clears the recorded starts so that only
        // those caused by the test's clicks remain.
        Wait.until(() -> MainActivity.getSettingsFragment().getDrawWatchFace().isWatchfaceReady());
        shadowOf(app).clearStartedServices();
        return activity;
    }

    private DataMap lastSentToWatch() {
        // Returns the newest put rather than the first, since the list can hold more than one.
        return DataMapItem.fromDataItem(DataApi.sentToWatch.get(DataApi.sentToWatch.size() - 1)).getDataMap();
    }

    @Test
    public void weatherOnSetsTheAlarmFetchesSyncsAndDraws() throws Exception {
        View weatherSwitch = openPremiumSettings().findViewById(R.id.weather_switch);
        assertTrue(weatherSwitch.isEnabled());
        weatherSwitch.performClick();

        // Clicking the switch starts AlarmService with "SetWeatherAlarm"; running it schedules
        // exactly one alarm and sets isWeatherAlarm.
        runStartedService(AlarmService.class, "SetWeatherAlarm");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertTrue(prefs.getBoolean("isWeatherAlarm", false));

        runStartedService(WeatherService.class, "Start");
        // The last-checked time is only written after a fetch, so waiting for it to pass 0 waits
        // for the network work.
        Wait.until(() -> data().getLong(Utils.WEATHER_LAST_CHECKED) > 0);
        // The stored condition is 11 here for a provider code of 501 or 61, so it is not the
        // provider's raw code.
        assertEquals(11, data().getInt(Utils.WEATHER_CONDITION, -1));
        assertEquals(54, data().getInt(Utils.WEATHER_CURRENT_TEMP, 0));

        runStartedService(RefreshService.class, "Sync");
        assertEquals(11, lastSentToWatch().getInt("weatherCondition"));
        assertEquals(54, lastSentToWatch().getInt("currentTemp"));
        // the preview took the new weather: 54 F shown in Celsius, the default unit
        assertEquals("12°", prefs.getString("temp", ""));

        // the alarm fetches only once the last check is 45 minutes old
        shadowOf(app).clearStartedServices();
        // Firing right after a fetch starts nothing, because the last check is fresh.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        // Backdates the check by 46 minutes, that is now - 46 x 60000 ms, one minute past the
        // 45-minute limit, so the next fire starts WeatherService.
        data().putLong(Utils.WEATHER_LAST_CHECKED, new Date().getTime() - 46 * 60000L);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Start", shadowOf(app).getNextStartedService().getAction());

        // turning weather off cancels exactly the alarm that was set
        weatherSwitch.performClick();
        // Clicking again turns weather off, and the scheduled alarm list is empty.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void manualRefreshIsRefusedWithinFiveMinutesThenFetches() throws Exception {
        prefs.edit().putBoolean("isWeatherSwitch", true).commit();
        View refresh = openPremiumSettings().findViewById(R.id.refresh_button);
        assertTrue(refresh.isEnabled());
        // Checked one minute ago, which is under five minutes, so a refresh only shows the toast
        // and starts no service.
        data().putLong(Utils.WEATHER_LAST_CHECKED, new Date().getTime() - 60000L);
        refresh.performClick();
        assertEquals(app.getString(R.string.manually_refresh_weather_5_min), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // Six minutes ago passes the limit. The wait below compares against this value so that it
        // sees the new check.
        final long lastChecked = new Date().getTime() - 6 * 60000L;
        data().putLong(Utils.WEATHER_LAST_CHECKED, lastChecked);
        refresh.performClick();
        runStartedService(WeatherService.class, "Refresh");
        Wait.until(() -> data().getLong(Utils.WEATHER_LAST_CHECKED) > lastChecked);
        assertEquals(54, data().getInt(Utils.WEATHER_CURRENT_TEMP, 0));
    }

    @Test
    public void theChosenProviderAnswers() throws Exception {
        // Reykjavik: OpenWeather 601 (snow) gives 16, WeatherUnlocked 71 (light snow) gives 14
        locateAt("64.1", "-21.9");
        prefs.edit().putBoolean("isWeatherSwitch", true).putInt(Utils.WEATHER_PROVIDER, Utils.WEATHER_PROVIDER_OPENWEATHER).commit();
        Utils.weatherServiceAction(app, "Start", true);
        final WeatherService openWeather = runStartedService(WeatherService.class, "Start");
        // Waits for the service to stop itself, which marks the fetch as done whether it stored
        // anything or not.
        Wait.until(() -> shadowOf(openWeather).isStoppedBySelf());
        // For the same place, the stored condition depends on the provider: 16 here and 14 after
        // the switch below.
        assertEquals(16, data().getInt(Utils.WEATHER_CONDITION, -1));
        assertEquals(28, data().getInt(Utils.WEATHER_CURRENT_TEMP, 0));

        // Only the provider setting changes between the two runs; the coordinates stay the same.
        prefs.edit().putInt(Utils.WEATHER_PROVIDER, Utils.WEATHER_PROVIDER_WEATHERUNLOCKED).commit();
        Utils.weatherServiceAction(app, "Start", true);
        final WeatherService weatherUnlocked = runStartedService(WeatherService.class, "Start");
        Wait.until(() -> shadowOf(weatherUnlocked).isStoppedBySelf());
        assertEquals(14, data().getInt(Utils.WEATHER_CONDITION, -1));
    }

    @Test
    public void aFailedFetchStoresNothing() throws Exception {
        // coordinates the provider can't answer for: the stand-in server replies 404
        locateAt("unknown", "unknown");
        prefs.edit().putBoolean("isWeatherSwitch", true).commit();
        Utils.weatherServiceAction(app, "Start", true);
        final WeatherService service = runStartedService(WeatherService.class, "Start");
        Wait.until(() -> shadowOf(service).isStoppedBySelf());
        // After a failed fetch the last-checked time stays 0 and the condition stays unset.
        assertEquals(0L, (long) data().getLong(Utils.WEATHER_LAST_CHECKED));
        assertEquals(-1, data().getInt(Utils.WEATHER_CONDITION, -1));
        assertNull(shadowOf(app).getNextStartedService()); // no sync
    }

    // The phone's geocoder (Robolectric's answers no address)
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Replaces Geocoder.getFromLocation only in tests that list this shadow, returning the
         * same single address for any coordinates.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setLocality("Reykjavik");
            address.setAdminArea("Capital Region");
            address.setCountryName("Iceland");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void aLocationFixBecomesTheStoredCityAndCoordinates() throws Exception {
        prefs.edit().putBoolean("isWeatherSwitch", true).commit();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(64.14);
        fix.setLongitude(-21.94);
        // The fix is set as the last known GPS location, which the sync reads once it is
        // connected.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The refresh sync, not WeatherService, turns the fix into the stored city and
        // coordinates.
        Utils.refreshServiceAction(app, "Sync");
        runStartedService(RefreshService.class, "Sync");
        shadowOf(Looper.getMainLooper()).idle(); // onConnected
        // The stored city joins locality, admin area and country with commas.
        assertEquals("Reykjavik,Capital Region,Iceland", data().getString(Utils.LOCATION_CITY));
        // The coordinates are stored as strings, exactly as in the fix: "64.14" and "-21.94".
        assertEquals("64.14", data().getString(Utils.LOCATION_LATITUDE));
        assertEquals("-21.94", data().getString(Utils.LOCATION_LONGITUDE));
    }
}
