package com.peltera.watchface.mysticspinner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;

/**
 * Receives the repeating weather alarm set by AlarmService and starts a weather check when the
 * last one is at least WEATHER_UPDATE_DURATION old.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive()");
        // Opens PelteraData with the same name and key that WeatherService uses, since the time of
        // the last successful fetch is written there.
        Utils.weatherServiceAction(context, "Start",
                Utils.timeToCheck(new PelteraData(context, "data", "DiaMoND!ThrIlLeR"),
                        "weatherLastChecked", Utils.WEATHER_UPDATE_DURATION));
    }
}
