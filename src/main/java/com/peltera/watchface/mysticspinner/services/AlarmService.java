/*
 * Runs as a short-lived foreground service. Each start posts the weather notification, and when
 * the action is "SetWeatherAlarm" it arms a repeating broadcast to AlarmReceiver and records
 * "isWeatherAlarm" in shared preferences. It then stops itself. Any other action, or a null
 * intent, only shows the notification and stops.
 */
package com.peltera.watchface.mysticspinner.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.receivers.AlarmReceiver;
import com.peltera.watchface.mysticspinner.utils.Utils;

/**
 * Sets the repeating weather alarm on "SetWeatherAlarm" and stops itself.
 */
public class AlarmService extends Service {
    private final String TAG = "AlarmService";
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        // Posted before the action check so the service is in the foreground on every path,
        // including the ones that do nothing else.
        Utils.displayForegroundServiceNotification(this, Utils.NOTIFICATION_ID_WEATHER,
                Utils.createNotification(getApplicationContext(), "notificationChannelWeather",
                        getString(R.string.weather_service),
                        getString(R.string.updates_weather), false,
                        R.drawable.ic_notification));

        // A null intent becomes "" so the equals check falls through to stopSelf.
        String action = intent != null ? intent.getAction() : "";
        if ("SetWeatherAlarm".equals(action)) {
            AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // Action "", request code 0 and flags 0 as in Utils.cancelWeatherAlarm, so it can
            // cancel this alarm.
            Intent alarmIntent = new Intent(this, AlarmReceiver.class);
            alarmIntent.setAction("");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
            // ELAPSED_REALTIME counts from boot and does not wake a sleeping device; the first
            // broadcast comes one WEATHER_UPDATE_DURATION from now, then one every
            // WEATHER_UPDATE_DURATION.
            manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + Utils.WEATHER_UPDATE_DURATION,
                    Utils.WEATHER_UPDATE_DURATION, pendingIntent);
            SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
            // commit writes synchronously, so the flag is on disk before stopSelf runs.
            sharedPrefs.edit().putBoolean("isWeatherAlarm", true).commit();
            Log.d(TAG, "Weather Alarm Set");
        }
        stopSelf();
        // If the process is killed, the system does not restart the service; the alarm already set
        // stays registered with AlarmManager.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
