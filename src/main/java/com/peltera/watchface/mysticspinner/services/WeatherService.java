/*
 * Runs as a foreground service that, on "Start" or "Refresh", reads the chosen provider and runs
 * WeatherTask. Any other action stops it at once. The task reads the stored latitude and longitude
 * on a background thread, fetches JSON over HTTP from OpenWeatherMap or WeatherUnlocked and
 * reduces it to a condition code and a rounded Fahrenheit temperature. On the main thread,
 * onPostExecute stores these with the current time, asks the refresh service to sync, updates the
 * settings screen when it is shown, updates widgets and stops the service.
 */
package com.peltera.watchface.mysticspinner.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.weather.OpenWeather.ConvertCondition;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;

/**
 * Fetches the current weather for the stored location from the chosen provider ("Start" from the
 * alarm or the weather switch, "Refresh" from the manual refresh button; both fetch the same way),
 * stores condition, temperature and time, then syncs and redraws. A failed fetch stores nothing.
 */
public class WeatherService extends Service {
    private final String TAG = "WeatherService";
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    /**
     * These are sent as query parameters in the provider URLs built in doInBackground.
     */
    private static final String OPENWEATHER_APP_ID = "OPENWEATHER_APP_ID";
    private static final String WEATHERUNLOCKED_APP_ID = "WEATHERUNLOCKED_APP_ID";
    private static final String WEATHERUNLOCKED_APP_KEY = "WEATHERUNLOCKED_APP_KEY";
    /**
     * Set in onStartCommand before the task starts; onPostExecute reads it.
     */
    private SharedPreferences sharedPrefs;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        Utils.displayForegroundServiceNotification(this, Utils.NOTIFICATION_ID_WEATHER,
                Utils.createNotification(getApplicationContext(), "notificationChannelWeather",
                        getString(R.string.weather_service),
                        getString(R.string.updates_weather), false,
                        R.drawable.ic_notification));
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        String action = intent != null ? intent.getAction() : "";
        if ("Start".equals(action) || "Refresh".equals(action)) {
            // With nothing stored, WeatherUnlocked is used; only WEATHER_PROVIDER_OPENWEATHER
            // picks the other branch, and every other value takes the WeatherUnlocked one.
            new WeatherTask().execute(sharedPrefs.getInt(Utils.WEATHER_PROVIDER, Utils.WEATHER_PROVIDER_WEATHERUNLOCKED));
        } else {
            // Only this path stops at once; for "Start" and "Refresh", stopSelf waits for
            // onPostExecute.
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Returns {condition, temperature in °F}, or null when the location is missing or the fetch
     * or the parse fails.
     */
    private class WeatherTask extends AsyncTask<Integer, Void, int[]> {
        @Override
        protected int[] doInBackground(Integer... provider) {
            PelteraData pelteraData = new PelteraData(getApplicationContext(), "data", "DiaMoND!ThrIlLeR");
            String latitude = pelteraData.getString(Utils.LOCATION_LATITUDE);
            String longitude = pelteraData.getString(Utils.LOCATION_LONGITUDE);
            // Either coordinate missing ends without a request; onPostExecute then stores nothing
            // and just stops.
            if (latitude == null || longitude == null) {
                Log.d(TAG, "No location stored");
                return null;
            }
            try {
                if (provider[0] == Utils.WEATHER_PROVIDER_OPENWEATHER) {
                    // units=imperial makes "temp" Fahrenheit, the same unit as WeatherUnlocked's
                    // temp_f, so the stored temperature is in °F from either provider.
                    JSONObject json = getJson("http://api.openweathermap.org/data/2.5/weather?lat=" + latitude
                            + "&lon=" + longitude + "&units=imperial&appid=" + OPENWEATHER_APP_ID);
                    // Takes the first "weather" entry's id through ConvertCondition; Math.round
                    // rounds halves up, so 71.5 gives 72 and -0.5 gives 0.
                    return new int[]{
                            ConvertCondition.ConvertConditionResult(json.getJSONArray("weather").getJSONObject(0).getInt("id")),
                            (int) Math.round(json.getJSONObject("main").getDouble("temp"))};
                } else {
                    JSONObject json = getJson("http://api.weatherunlocked.com/api/current/" + latitude + "," + longitude
                            + "?app_id=" + WEATHERUNLOCKED_APP_ID + "&app_key=" + WEATHERUNLOCKED_APP_KEY);
                    return new int[]{
                            convertWeatherUnlockedCondition(json.getInt("wx_code")),
                            (int) Math.round(json.getDouble("temp_f"))};
                }
            } catch (Exception e) {
                // Any exception, such as a network error, an HTTP error or a missing JSON key,
                // gives null and is treated like a missing location.
                Log.e(TAG, "Weather fetch failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(int[] result) {
            if (result != null) {
                Log.d(TAG, "weatherCondition: " + result[0] + " currentTemp: " + result[1]);
                PelteraData pelteraData = new PelteraData(getApplicationContext(), "data", "DiaMoND!ThrIlLeR");
                pelteraData.putInt(Utils.WEATHER_CONDITION, result[0]);
                pelteraData.putInt(Utils.WEATHER_CURRENT_TEMP, result[1]);
                pelteraData.putLong(Utils.WEATHER_LAST_CHECKED, new Date().getTime());

                // Sent only after all three values are stored.
                Utils.refreshServiceAction(getApplicationContext(), "Sync");

                // Update DrawWatchFace and the last checked time when the settings screen is up
                try {
                    // The settings screen is touched only when MainActivity's static getter
                    // returns a fragment; its face is refreshed only when set up and ready, while
                    // the last-update text is set whenever the fragment exists.
                    if (MainActivity.getSettingsFragment() != null) {
                        if (sharedPrefs.getBoolean("drawWatchfaceSetup", false) && MainActivity.getSettingsFragment().getDrawWatchFace() != null
                                && MainActivity.getSettingsFragment().getDrawWatchFace().isWatchfaceReady()) {
                            MainActivity.getSettingsFragment().getDrawWatchFace().endWatchRefresh();
                            MainActivity.getSettingsFragment().getDrawWatchFace().setWeather();
                            MainActivity.getSettingsFragment().getDrawWatchFace().start();
                        }
                        MainActivity.getSettingsFragment().setLastWeatherUpdate();
                    }
                } catch (Exception e) {
                    // A failure here is only printed; the widget update and stopSelf still run.
                    e.printStackTrace();
                }

                Utils.updateWidgets(getApplicationContext(), sharedPrefs);
            }
            // Runs on both paths, so the service ends after every fetch attempt, whether or not it
            // succeeded.
            stopSelf();
        }
    }

    private static JSONObject getJson(String url) throws Exception {
        // Reads the whole body and joins the lines without separators, which JSON parsing allows;
        // an HTTP error status makes openStream throw.
        BufferedReader in = new BufferedReader(new InputStreamReader(new URL(url).openStream()));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            stringBuilder.append(line);
        }
        in.close();
        return new JSONObject(stringBuilder.toString());
    }

    /**
     * Maps a WeatherUnlocked wx_code to the app's condition code, giving each the code
     * ConvertCondition gives the matching OpenWeatherMap condition. Unknown codes yield 3200.
     */
    private static int convertWeatherUnlockedCondition(int code) {
        // Tests run top to bottom and the first match wins: code 63 fails the earlier tests and
        // gives 11, 85 gives 14, and 90 matches nothing and gives 3200.
        if (code == 0)
            return 32; // clear
        else if (code >= 1 && code <= 3)
            return 44; // partly cloudy to overcast
        else if (code == 10 || code == 38 || code == 45 || code == 49)
            return 15; // mist, blowing snow, fog
        else if (code == 29 || (code >= 91 && code <= 94))
            return 4; // thunder
        else if (code == 50 || code == 51)
            return 9; // drizzle
        else if (code == 23 || code == 24 || code == 56 || code == 57 || code == 68 || code == 69 || code == 79 || (code >= 83 && code <= 84) || (code >= 87 && code <= 88))
            return 8; // freezing drizzle, sleet, ice pellets
        else if (code == 21 || (code >= 60 && code <= 63) || code == 80)
            return 11; // light to moderate rain
        else if (code == 64 || code == 65 || code == 81 || code == 82)
            return 12; // heavy rain
        else if (code == 66 || code == 67)
            return 10; // freezing rain
        else if (code == 22 || code == 70 || code == 71 || code == 85)
            return 14; // light snow
        else if (code == 72 || code == 73 || code == 86)
            return 16; // snow
        else if (code == 39 || code == 74 || code == 75)
            return 41; // heavy snow, blizzard
        return 3200; // unknown code
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
