package com.peltera.watchface.mysticspinner.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;

/**
 * Small Widget implementation
 */
public class ClockWidgetSmall extends AppWidgetProvider {

    static final String UPDATE_TIME = "com.peltera.watchface.mysticspinner.WIDGET_UPDATE";
    private final String TAG = "ClockWidgetSmall";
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

        // Preferences and the editor live in static fields shared across instances, so every
        // callback reloads them from its context.
        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        // commit() stores the flag synchronously before the refresh and weather services are
        // started.
        prefEditor.putBoolean("isSmallWidgetActive", true).commit();
        pelteraData = new PelteraData(context, "data", "DiaMoND!ThrIlLeR");

        Utils.refreshServiceAction(context, "Start");
        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            // 2700000 ms equals 45 minutes, checked against weatherLastChecked to decide when the
            // next weather fetch is due.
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
        // The flag is cleared first so the isFaceActive check below no longer counts this small
        // widget.
        prefEditor.putBoolean("isSmallWidgetActive", false).commit();
        pelteraData = new PelteraData(context, "data", "DiaMoND!ThrIlLeR");

        // An empty action is passed, so the refresh service is updated rather than started.
        Utils.refreshServiceAction(context.getApplicationContext(), "");

        // Weather service and alarm are stopped only when the watch face is not active either;
        // otherwise the face still needs them.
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
        // The active flag is rewritten on each periodic update, restoring it if preferences were
        // cleared while widgets stayed placed.
        prefEditor.putBoolean("isSmallWidgetActive", true).commit();

        Utils.updateWidgets(context, sharedPrefs);
    }
}
