/*
 * Reads today's step total from the fitness history API, saves it in shared preferences and
 * refreshes the watch face drawer and the widgets from it. A "getSteps" action builds and connects
 * a GoogleApiClient. onConnected then calls getTotalSteps, which issues one readDailyTotal with
 * this service as the callback. onResult stores the first data point's step count, triggers the
 * refreshes and calls shutdown. A "Stop" action, a failed or suspended connection, or a refused
 * request also end in shutdown, which disconnects the client and stops the service.
 */
package com.peltera.watchface.mysticspinner.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class StepService extends IntentService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<DailyTotalResult> {

    private final String TAG = "StepService";
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";

    private GoogleApiClient googleApiClient;

    /**
     * Set when a daily-total read is issued and cleared in onResult and onConnected, so that at
     * most one read is outstanding per client.
     */
    private boolean stepsRequested;
    /**
     * Last step count read. It is also committed to preferences under "stepsTotal".
     */
    private int stepsTotal = 0;
    /**
     * Static, so every instance shares them; each start or handled intent rebinds them to the same
     * preferences file before any read can finish.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    public StepService() {
        super(StepService.class.getName());
        Log.d(TAG, "StepService");
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // Posted before the action is looked at, so it appears for every start, including "Stop"
        // and unknown actions.
        Utils.displayForegroundServiceNotification(this, Utils.NOTIFICATION_ID_STEP, Utils.createNotification(getApplicationContext(), "notificationChannelStep",
                getString(R.string.step_counter_service),
                getString(R.string.updates_step_counter),
                false,
                R.drawable.watch_ic_step_counter));

        // Must be set before connect(), because onResult writes through prefEditor and reads flags
        // from sharedPrefs.
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        // A null intent or action maps to "" so the equals checks below never throw; any other
        // action does nothing but still returns START_NOT_STICKY.
        final String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        if (action.equals("getSteps")) {
            // A fresh client is built per request; an earlier one held in the field is
            // disconnected first.
            releaseGoogleApiClient();
            // HISTORY_API and the activity-read scope are what readDailyTotal in getTotalSteps
            // needs. The connection outcome comes back to this service through onConnected or
            // onConnectionFailed.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .addApi(LocationServices.API)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                    .useDefaultAccount()
                    .build();

            // Asynchronous; nothing is read here, and the chain continues in onConnected.
            googleApiClient.connect();
        } else if (action.equals("Stop")) {
            shutdown();
        }

        // The system does not recreate the service on its own after a kill, so a pending step read
        // is simply dropped.
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent: ");
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();

        final String action = intent != null && intent.getAction() != null ? intent.getAction() : "";
        if (action.equals("getSteps")) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Wearable.API)
                    .addApi(LocationServices.API)
                    .addApi(Fitness.HISTORY_API)
                    .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                    .useDefaultAccount()
                    .build();

            googleApiClient.connect();
        } else if (action.equals("Stop")) {
            shutdown();
        }
    }

    /**
     * Reads only when a connected client exists and no read is pending. Any other case (null
     * client, not connected, read already pending) goes straight to shutdown.
     */
    private void getTotalSteps() {

        Log.d(TAG, "getTotalSteps()");

        if ((googleApiClient != null) && googleApiClient.isConnected() && (!stepsRequested)) {
            stepsRequested = true;

            // Asks for today's aggregated TYPE_STEP_COUNT_DELTA total; the result arrives later in
            // onResult because this service is the callback.
            PendingResult<DailyTotalResult> result = Fitness.HistoryApi.readDailyTotal(googleApiClient, DataType.TYPE_STEP_COUNT_DELTA);
            result.setResultCallback(this);
        } else {
            shutdown();
        }
    }

    @Override
    public void onResult(@NonNull DailyTotalResult dailyTotalResult) {

        Log.d(TAG, "Steps onResult()");

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "mGoogleApiAndFitCallbacks.onResult(): " + dailyTotalResult);
        }
        // Cleared before the status is checked, so it resets on both success and failure.
        stepsRequested = false;

        if (dailyTotalResult.getStatus().isSuccess()) {
            DataSet totalSet = dailyTotalResult.getTotal();
            List<DataPoint> dataPoints = totalSet.getDataPoints();

            // With no data points, the stored value is left as it was. With one point holding 4200
            // steps, stepsTotal becomes 4200 and that value is committed.
            if (!dataPoints.isEmpty()) {
                stepsTotal = dataPoints.get(0).getValue(Field.FIELD_STEPS).asInt();
                Log.d(TAG, "steps updated: " + stepsTotal);
                // commit() writes synchronously, so Utils.updateWidgets below, which receives
                // sharedPrefs, already sees the new count.
                prefEditor.putInt("stepsTotal", stepsTotal).commit();

                // Update DrawWatchFace
                if (sharedPrefs.getBoolean("drawWatchfaceSetup", false)) {
                    // The settings fragment chain is null-checked and readiness-checked at each
                    // step, and any exception is only printed, so a failed redraw still falls
                    // through to the widget update and shutdown.
                    try {
                        if (MainActivity.getSettingsFragment() != null && MainActivity.getSettingsFragment().getDrawWatchFace() != null
                                && MainActivity.getSettingsFragment().getDrawWatchFace().isWatchfaceReady()) {
                            MainActivity.getSettingsFragment().getDrawWatchFace().endWatchRefresh();
                            MainActivity.getSettingsFragment().getDrawWatchFace().setWeather();
                            MainActivity.getSettingsFragment().getDrawWatchFace().start();
                            Log.d(TAG, "DrawWatchFace updated from StepService");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Update widget if any is active
                if (sharedPrefs.getBoolean("isSmallWidgetActive", false) || sharedPrefs.getBoolean("isLargeWidgetActive", false)) {
                    Utils.updateWidgets(getApplicationContext(), sharedPrefs);
                    Log.d(TAG, "Widget steps updated from StepService");
                }
            }
        } else {
            // A failed status stores nothing; the previous "stepsTotal" stays in preferences.
            Log.e(TAG, "onResult() failed! " + dailyTotalResult.getStatus().getStatusMessage());
        }

        // Runs on success, failure and empty results alike, so each result ends the service.
        shutdown();
    }

    // Disconnects a client that is still connecting too, so no callback reaches a stopped service.
    private void releaseGoogleApiClient() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Disconnects before stopping, so the client holds no connection once the service is asked to
     * stop.
     */
    private void shutdown() {

        Log.d(TAG, "shutdown()");

        releaseGoogleApiClient();
        stopSelf();
    }

    ////////////////////////////////  Google Fit Override Methods  ////////////////////////////////

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        Log.d(TAG, "onConnected()");

        // Reset on each connection so that a reconnect can issue a fresh read.
        stepsRequested = false;
        getTotalSteps();
    }

    @Override
    public void onConnectionSuspended(int i) {

        Log.d(TAG, "onConnectionSuspended()");

        // A suspended connection ends the run without storing anything.
        shutdown();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

        Log.d(TAG, "Connection Failed. Cause: " + connectionResult.toString());

        // A failed connection also ends the run, and the stored step count is not changed.
        shutdown();
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "onDestroy()");

        super.onDestroy();
    }
}
