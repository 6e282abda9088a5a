package com.peltera.watchface.mysticspinner.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;

/**
 * Large Widget implementation
 */
public class ClockWidgetLarge extends AppWidgetProvider {

    static final String UPDATE_TIME = "com.peltera.watchface.mysticspinner.WIDGET_UPDATE";
    private final String TAG = "ClockWidgetLarge";
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private PelteraData pelteraData;

    /**
     * Called when the first instance of a widget is created on the current users home screen.
     * Starts the refresh service and, if the weather switch is on, the weather service
     *
     * @param context current application context
     */
    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled()");
        super.onEnabled(context);

        // Preferences and the editor are stored in static fields shared by every instance of this
        // provider, so each callback reloads them from its own context.
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // commit() writes synchronously, so the flag is stored before the services below read
        // preferences.
        prefEditor.putBoolean("isLargeWidgetActive", true).commit();
        // The same store name and key are used by onDisabled so both callbacks read the same
        // weatherLastChecked value.
        pelteraData = new PelteraData(context, "data", "DiaMoND!ThrIlLeR");

        Utils.refreshServiceAction(context, "Start");
        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d(TAG, "isWeatherSwitch");
            // 2700000 ms is 45 minutes, passed to timeToCheck with the last weather check time.
            Utils.weatherServiceAction(context, "Start", Utils.timeToCheck(pelteraData, "weatherLastChecked", Utils.WEATHER_UPDATE_DURATION));
        }

        Utils.updateWidgets(context, sharedPrefs);
    }

    /**
     * Called when all widgets are removed from the current users home screen.
     * Updates the refresh service and, if the watch face is not active, stops the weather
     * service and cancels the weather alarm
     *
     * @param context current application context
     */
    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled()");
        super.onDisabled(context);

        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // The flag is cleared before isFaceActive is called below, so that check sees this widget
        // as inactive.
        prefEditor.putBoolean("isLargeWidgetActive", false).commit();
        pelteraData = new PelteraData(context, "data", "DiaMoND!ThrIlLeR");

        // An empty action string is passed instead of "Start", as the refresh service is updated
        // here rather than started.
        Utils.refreshServiceAction(context.getApplicationContext(), "");

        // Weather updates stop only when the watch face is also inactive; otherwise they keep
        // running for the face.
        if (!Utils.isFaceActive(sharedPrefs)) {
            Utils.weatherServiceAction(context.getApplicationContext(), "Stop", Utils.timeToCheck(pelteraData, "weatherLastChecked", Utils.WEATHER_UPDATE_DURATION));
            Utils.cancelWeatherAlarm(context.getApplicationContext());
        }
    }

    /**
     * Called for every updatePeriodMillis defined in widget xml file.
     * Requests widgets to update its view
     *
     * @param context          current application context
     * @param appWidgetManager AppWidgetManager to manage widgets
     * @param appWidgetIds     ids of widget from current user home screen widgets
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate()");
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // The active flag is set again on every periodic update, so it is restored even if
        // onEnabled was not called in this process.
        prefEditor.putBoolean("isLargeWidgetActive", true).commit();

        Utils.updateWidgets(context, sharedPrefs);
    }
}
