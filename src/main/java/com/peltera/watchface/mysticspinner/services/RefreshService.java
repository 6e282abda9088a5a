/*
 * Runs as a sticky foreground service that pushes the phone battery level and stored weather
 * values to the paired watch over the Wearable Data API, and redraws home-screen clock widgets.
 * onStartCommand maps an intent action to one step, then shouldServiceBeActive stops the service
 * once no feature needs it. A battery receiver stores each changed level in shared preferences and
 * syncs it, while a time and screen receiver renders the face bitmap into every large and small
 * widget. The GoogleApiClient connects on demand in sendData and disconnects two seconds after
 * each put result.
 */
package com.peltera.watchface.mysticspinner.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.Intro;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;
import com.peltera.watchface.mysticspinner.widgets.ClockWidgetLarge;
import com.peltera.watchface.mysticspinner.widgets.ClockWidgetSmall;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

public class RefreshService extends Service implements  GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    // Debugging
    private final String TAG = RefreshService.class.getSimpleName();
    /**
     * Built unconnected in onCreate with the Wearable and location APIs; sendData connects it, and
     * mTaskDisconnect or shutdown disconnects it.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Put into every data map as "id" so consecutive syncs never carry identical content; it
     * restarts at 0 with each new service instance, so the first id sent is 1.
     */
    private int messageIncrement = 0;
    /**
     * Holds the last request handed to sendData.
     */
    private PutDataRequest requestToSend;
    private PelteraData pelteraData;
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    /**
     * Static, so every instance shares these; batteryInfoReceiver reassigns both on each
     * broadcast.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    /**
     * Guards against double registration, and keeps unregisterReceiver from being called on a
     * receiver that was never registered, which the platform rejects with an exception.
     */
    boolean isBatteryRegistered = false;
    private String phoneBattery;
    private boolean isGoogleApiStep = false;
    // flag to reconnect to google if the connection gets suspended while sending
    private boolean reconnectToGoogle = false;
    /**
     * Same guard as isBatteryRegistered, for widgetUpdateReceiver.
     */
    private boolean isWidgetRegistered;
    private static final IntentFilter widgetIntentFilter;
    /**
     * Built lazily by DrawWidgetTask and reused on later ticks; null means the next tick must
     * build it again, and its bitmaps are recycled whenever the widget receiver is dropped.
     */
    private DrawWatchFace drawWatchFace;
    /**
     * One hour in milliseconds, used both as the minimum gap between location checks and as the
     * location update interval.
     */
    long MAX_DURATION = 3600000;// 1 hours
    private LocationRequest mLocationRequest;

    /**
     * Set while a render is in flight so the widget receiver does not start a second one;
     * updateWidget or a failed task clears it.
     */
    private boolean inUse = false;

    static {
        // ACTION_TIME_TICK fires each minute but only reaches receivers registered in code, so
        // minute updates depend on registerWidgetReceiver having run.
        widgetIntentFilter = new IntentFilter();
        widgetIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        widgetIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        widgetIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        widgetIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Loaded first because nearly every other method reads these preferences.
        sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        pelteraData = new PelteraData(getApplicationContext(),
                                        "data", "DiaMoND!ThrIlLeR");

        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .addApi(LocationServices.API)
                .build();

        // get the previous battery data
        phoneBattery = sharedPrefs.getString("phoneBattery", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // Shown on every start command, before the action is handled, so the service is in the
        // foreground whichever branch runs.
        Utils.displayForegroundServiceNotification(this, Utils.NOTIFICATION_ID_BATTERY,
                Utils.createNotification(getApplicationContext(), "notificationChannelRefresh",
                        getString(R.string.watchface_refresh_service),
                        getString(R.string.refresh_watchface_service), false,
                        R.drawable.ic_notification));

        // Empty default means a null intent, as after a sticky restart, or an intent without an
        // action matches no branch and only reaches shouldServiceBeActive.
        String action = "";
        if(intent != null && intent.getAction() != null) {
            action = intent.getAction();
        }

        // Checked outside the else-if chain; after "Start" registers both receivers, none of the
        // branches below matches.
        if (action.equals("Start")){
            registerBatteryReceiver();
            registerWidgetReceiver();
        }

        if (action.equals("Stop")){
            shutdown();
        }
        else if (action.equals("Sync")) {
            syncData(false);
        } else if(action.equals("UpdateWidget")){
            updateWidgetBitmap();
        } else if (action.equals("RegisterBattery")) {
            registerBatteryReceiver();
        } else if (action.equals("UnRegisterBattery")) {
            unregisterBatteryReceiver();
        } else if(action.equals("RegisterWidget")){
            registerWidgetReceiver();
        } else if(action.equals("UnRegisterWidget")){
            unregisterWidgetReceiver();
        }

        // Runs after every action so an instance left with nothing to do stops itself.
        shouldServiceBeActive();
        // After a kill, the system recreates the service and calls this again with a null intent.
        return START_STICKY;// so service is still active
    }

    /**
     * With a renderer present it redraws synchronously on the calling thread, and does nothing
     * while the renderer reports not ready; with none it starts the background build.
     */
    public void updateWidgetBitmap(){
        try {
            if (drawWatchFace != null) {
                if(drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                    updateWidget(drawWatchFace.getWidgetBitmap());
                }
            } else {
                new DrawWidgetTask().execute();
            }
        } catch (OutOfMemoryError e) {
            // Memory failures during a synchronous redraw are reported to the user; other
            // exceptions are only logged.
            Toast.makeText(getApplicationContext(),
                    R.string.not_enough_memory,
                    Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the renderer off the main thread and returns its first widget bitmap; onPostExecute
     * then delivers it on the main thread.
     */
    private class DrawWidgetTask extends AsyncTask<Void, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
            Log.d(TAG, "DrawWidgetTask() doInBackground");
            // Set from the background thread, so the flag is already up before the render itself
            // starts.
            inUse = true;
            int size;
            try {
                Display display = ((WindowManager)getApplicationContext().
                        getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point screenSize = new Point();
                display.getSize(screenSize);
                int screenWidth = screenSize.x;
                int screenHeight = screenSize.y;

                // Keeps the shorter screen side; a 1080x2340 portrait screen gives 1080.
                if (screenWidth < screenHeight) {
                    screenHeight = screenWidth;
                }

                // Large screens get a smaller fraction: 1080 is not over 1500, so size is 1080 *
                // 0.6 = 648, while 1600 gives 1600 * 0.4 = 640.
                if(screenHeight > 1500) {
                    size = (int) (screenHeight * 0.4f);
                } else {
                    size = (int) (screenHeight * 0.6f);
                }

                // A display that reports zero size yields no bitmap, which onPostExecute treats as
                // a failure.
                if(size > 0) {
                    // Assigned to the field before drawing, so even if a later step throws, the
                    // field is non-null until onPostExecute clears it.
                    drawWatchFace = new DrawWatchFace(getApplicationContext(), null, true, size);
                    drawWatchFace.createWatchWidget();
                    drawWatchFace.onDraw();

                    Bitmap bitmap = drawWatchFace.getWidgetBitmap();
                    if (bitmap != null) {
                        return bitmap;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } catch(OutOfMemoryError e) {
                e.printStackTrace();
                return null;
            } catch(Exception e){
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Any failure in the background step returns null, so every failure shows the
            // out-of-memory message, whatever its cause, and leaves the next tick to build it again.
            if (result != null) {
                // updateWidget clears inUse once every widget has been pushed.
                updateWidget(result);
            } else {
                inUse = false;
                drawWatchFace = null;
                Toast.makeText(getApplicationContext(),
                        R.string.not_enough_memory, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a fresh RemoteViews for one large widget id, so each update replaces that widget's
     * whole view; synchronized on the service together with updateWidget.
     */
    private synchronized void drawLargeWatchWidget(Context context,
                                                   AppWidgetManager appWidgetManager,
                                                   int appWidgetId,
                                                   Bitmap bitmap){
        Log.d(TAG, "drawLargeWatchWidget()");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.clock_widget_layout_large);
        remoteViews.setImageViewBitmap(R.id.widget_canvas_imageView_large, bitmap);

        // Opens the intro screen
        // when user taps widget
        try{
            Intent introIntent = new Intent(context, Intro.class);
            // Same target, action and request code for both widget sizes, so both get an
            // equivalent PendingIntent that opens Intro.
            introIntent.setAction("");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    introIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.widget_canvas_imageView_large,
                    pendingIntent);
        } catch(Exception e){
            e.printStackTrace();
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Mirrors drawLargeWatchWidget with the small layout and its image view.
     */
    private synchronized void drawSmallWatchWidget(Context context,
                                                   AppWidgetManager appWidgetManager,
                                                   int appWidgetId,
                                                   Bitmap bitmap){
        Log.d(TAG, "drawSmallWatchWidget()");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.clock_widget_layout_small);
        remoteViews.setImageViewBitmap(R.id.widget_canvas_imageView_small, bitmap);

        // Opens the intro screen
        // when user taps widget
        try{
            Intent introIntent = new Intent(context, Intro.class);
            introIntent.setAction("");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    introIntent, 0);
            remoteViews.setOnClickPendingIntent(R.id.widget_canvas_imageView_small,
                    pendingIntent);
        } catch(Exception e){
            e.printStackTrace();
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Pushes the one bitmap to every instance of both widget providers, then checks which
     * providers have no instances left.
     */
    private synchronized void updateWidget(Bitmap result){
        Log.d(TAG, "updateWidget()");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        int[] largeWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(),
                ClockWidgetLarge.class));
        for (int id : largeWidgetIds) {
            drawLargeWatchWidget(getApplicationContext(), appWidgetManager, id, result);
        }

        int[] smallWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(),
                ClockWidgetSmall.class));
        for (int id : smallWidgetIds) {
            drawSmallWatchWidget(getApplicationContext(), appWidgetManager, id, result);
        }

        // incase on configuration change or something and app wasnt able to detect a widget has been removed this
        // will catch it
        if(largeWidgetIds.length == 0){
            // A provider with no placed widgets has its active flag cleared, which lets
            // shouldServiceBeActive drop the widget receiver and possibly stop the service.
            prefEditor.putBoolean("isLargeWidgetActive", false).commit();
        }

        if(smallWidgetIds.length == 0){
            prefEditor.putBoolean("isSmallWidgetActive", false).commit();
        }

        // Cleared last, after all widgets have been updated, so the next tick may render again.
        inUse = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    /**
     * Builds one urgent data item at a fixed path: always id and type, plus battery and weather
     * only when their switches are on.
     */
    public void syncData(Boolean skipWeather){
        PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/watch_face_config").setUrgent();
        // Data API listeners only see changed items, so the rising id makes a resend with the same
        // battery text still reach the watch.
        putDataMapRequest.getDataMap().putInt("id", ++messageIncrement);
        putDataMapRequest.getDataMap().putInt("type",
                0);

        // Reads the stored level, not the phoneBattery field; "-%" is sent when no level has been
        // stored yet.
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {
            Log.d(TAG, "syncData() Phone Battery: "+sharedPrefs.getString("phoneBattery", "-%"));
            putDataMapRequest.getDataMap().putString("phoneBattery",
                    sharedPrefs.getString("phoneBattery", "-%"));
        }

        // Battery-triggered syncs pass true and leave weather out; otherwise the stored values go
        // out, with -1 and 0 when none are stored.
        if(!skipWeather && sharedPrefs.getBoolean("isWeatherSwitch", false)){
            Log.d(TAG, "syncData() weatherCondition: "
                    +pelteraData.getInt("weatherCondition", -1));
            putDataMapRequest.getDataMap().putInt("weatherCondition",
                    pelteraData.getInt("weatherCondition", -1));// -1 is placeholder incase smth fails we'll know

            Log.d(TAG, "syncData() currentTemp: "
                    +pelteraData.getInt("currentTemp", 0));
            putDataMapRequest.getDataMap().putInt("currentTemp",
                    pelteraData.getInt("currentTemp", 0));
        }

        // Urgency is set on both the map request and the final request.
        PutDataRequest request = putDataMapRequest.asPutDataRequest().setUrgent();
        sendData(request);
    }

    /**
     * Ensures a connection, queues the put, and on each result schedules a disconnect two seconds
     * later.
     */
    public void sendData(final PutDataRequest requestToSend){
        Log.d(TAG, "sendData()");
        // keep the last request
        this.requestToSend = requestToSend;

        // When not connected this only starts an asynchronous connect; the put below is issued
        // right away and the client holds it until the connection is made.
        if(!googleApiClient.isConnected()){
            Log.d(TAG, "NOT ready to send request because connection not set");
            // Only starts an asynchronous connect; the put below is issued right away, while
            // connection is still pending.
            googleApiClient.connect();
        } else {
            // When already connected the put goes out at once, and the flag makes the next
            // onConnectionSuspended reconnect once.
            reconnectToGoogle = true;
        }

        Log.d(TAG, "ready to send request " + requestToSend.getAsset("id") );
        Wearable.DataApi.putDataItem(googleApiClient, requestToSend)
                .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult dataItemResult) {
                        Log.d(TAG, "sent : " + dataItemResult.getStatus() + "  " + dataItemResult.hashCode());
                        // Removing before posting debounces the disconnect, so a burst of sends
                        // within two seconds shares one connection.
                        mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
                        mHandlerDisconnect.postDelayed(mTaskDisconnect, 2000);
                    }
                });
    }

    /**
     * Registers only when the phone-battery or step feature is on; because ACTION_BATTERY_CHANGED
     * is sticky, registering delivers the current level at once.
     */
    private void registerBatteryReceiver(){
        // Register battery broadcast receiver
        if (!isBatteryRegistered) {
            if (sharedPrefs.getBoolean("isPhoneSwitch", false) ||
                    sharedPrefs.getBoolean("isStepSwitch", false)) {
                isBatteryRegistered = true;
                // Register battery broadcast receiver
                IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                registerReceiver(batteryInfoReceiver, filter);
            }
        }
    }

    /**
     * Unregisters only when both features are off, so an "UnRegisterBattery" action does nothing
     * while either preference is still on.
     */
    private void unregisterBatteryReceiver(){
        if(isBatteryRegistered) {
            if(!sharedPrefs.getBoolean("isPhoneSwitch", false) &&
                    !sharedPrefs.getBoolean("isStepSwitch", false)) {
                isBatteryRegistered = false;
                unregisterReceiver(batteryInfoReceiver);
            }
        }
    }

    /**
     * Registers only while at least one widget flag is set in preferences.
     */
    public void registerWidgetReceiver(){
        if (!isWidgetRegistered) {
            if(sharedPrefs.getBoolean("isLargeWidgetActive", false) ||
                    sharedPrefs.getBoolean("isSmallWidgetActive", false)){
                registerReceiver(widgetUpdateReceiver, widgetIntentFilter);
                isWidgetRegistered = true;
            }
        }
    }

    /**
     * Drops the receiver only when both widget flags are off, and frees the renderer so a later
     * registration builds a fresh one.
     */
    public void unregisterWidgetReceiver(){
        if (isWidgetRegistered) {
            if(!sharedPrefs.getBoolean("isLargeWidgetActive", false) &&
                    !sharedPrefs.getBoolean("isSmallWidgetActive", false)) {
                unregisterReceiver(widgetUpdateReceiver);
                isWidgetRegistered = false;
                if (drawWatchFace != null) {
                    drawWatchFace.recycleAllBitmaps();
                }
                drawWatchFace = null;
            }
        }
    }

    /**
     * Stores each changed battery level, may trigger a step fetch, and syncs the level to the
     * watch without weather.
     */
    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent batteryStatus) {
            String action = batteryStatus.getAction();

            if (!action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                return;
            }
            // Preferences and the data helper are rebuilt on every broadcast, replacing the
            // instances created in onCreate.
            sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
            prefEditor = sharedPrefs.edit();
            pelteraData = new PelteraData(getApplicationContext(),
                                            "data", "DiaMoND!ThrIlLeR");

            // only track the battery when a feature needs it
            if(sharedPrefs.getBoolean("isPhoneSwitch", false) ||
                    sharedPrefs.getBoolean("isStepSwitch", false)) {

                // obtain systems battery percentage
                int percentage = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // The raw level extra becomes the text, so a level of 57 gives "57%", and a
                // missing extra gives "0%".
                String newPhoneBattery = "" + percentage + "%";

                // get the previous battery data
                phoneBattery = sharedPrefs.getString("phoneBattery", "");

                // battery changed
                if (!phoneBattery.equals(newPhoneBattery)) {
                    // if there's a change call this and we can check if the service should idle
                    shouldServiceBeActive();
                    // Stored before syncing because syncData reads the level from preferences, not
                    // from this field.
                    phoneBattery = newPhoneBattery;
                    prefEditor.putString("phoneBattery", phoneBattery).commit();

                    if(Utils.isFaceActive(sharedPrefs) &&
                            sharedPrefs.getBoolean("isStepSwitch", false) &&
                            sharedPrefs.getBoolean("isFitAccount", false)){
                        // Steps are requested only when the face is active, the step switch is on
                        // and a fit account is flagged.
                        Utils.stepServiceAction(context, "getSteps");
                    }
                    Log.d(TAG, "PhoneBattery Sync: " + phoneBattery);
                    syncData(true); // sync battery only //true for skip weather
                }
            }
        }
    };

    /**
     * On each tick, time change or screen-on, renders the face into the widgets, or checks whether
     * the service can stop once no widget is active.
     */
    private BroadcastReceiver widgetUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (sharedPrefs.getBoolean("isLargeWidgetActive", false) ||
                    sharedPrefs.getBoolean("isSmallWidgetActive", false)) {
                // make sure screen is on and dont launch twice in succession
                if(!inUse && Utils.isScreenOn(context)){
                    // The first tick builds the renderer in the background; later ticks redraw it
                    // synchronously via updateWidgetBitmap.
                    if (drawWatchFace == null) {
                        new DrawWidgetTask().execute();
                    } else {
                        updateWidgetBitmap();
                    }
                }
            } else {
                // if there's a change call this and we can check if the service should idle
                shouldServiceBeActive();
            }
        }
    };

    /**
     * Unregisters whichever receiver no feature needs and stops the service once neither is
     * needed; with the phone, step and both widget flags off, both receivers go and shutdown runs.
     */
    private void shouldServiceBeActive(){
        // if watchface is disabled turn service off
        if(!Utils.isFaceActive(sharedPrefs)){
            // Shutdown here does not return early; the checks below still run on the stopping
            // instance.
            shutdown();
        }

        // if no battery and no widget let the service idle
        boolean isBatteryNeeded = false;
        boolean isWidgetNeeded = false;
        if(sharedPrefs.getBoolean("isPhoneSwitch", false) ||
                sharedPrefs.getBoolean("isStepSwitch", false)) {
            isBatteryNeeded = true;
        } else {
            unregisterBatteryReceiver();// double check to free up resources
        }

        if(sharedPrefs.getBoolean("isLargeWidgetActive", false) ||
                sharedPrefs.getBoolean("isSmallWidgetActive", false)) {
            isWidgetNeeded = true;
        } else {
            unregisterWidgetReceiver();// double check to free up resources
        }

        if(!isBatteryNeeded && !isWidgetNeeded){
            shutdown();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Location updates start only when an hour has passed since the last check, weather is on
        // and fine location is granted.
        if(Utils.timeToCheck(pelteraData, "locationLastChecked", MAX_DURATION) &&
                sharedPrefs.getBoolean("isWeatherSwitch", false) &&
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {// start with the current location
            mLocationRequest = LocationRequest.create();
            // Low-power priority with a one-hour interval keeps location requests infrequent.
            mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
            mLocationRequest.setInterval(MAX_DURATION);
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {
        // Rechecks the connection and accepts either fine or coarse permission before requesting.
        if (googleApiClient.isConnected()
                && (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)) {
            // Each fix is delivered to onLocationChanged on this service.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient,
                    mLocationRequest,
                    RefreshService.this);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects only after a send made while already connected, and only once per such send.
        if (reconnectToGoogle){
            googleApiClient.connect();
            reconnectToGoogle = false;
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Any connection failure stops the whole service, including its widget and battery work.
        shutdown();
    }

    /**
     * Disconnects, drops both receivers and the renderer, then stops; any exception is only
     * logged.
     */
    private void shutdown()   {
        Log.d(TAG, "shutdown()");
        try {
            releaseGoogleApiClient();
            if (isBatteryRegistered) {
                isBatteryRegistered = false;
                unregisterReceiver(batteryInfoReceiver);
            }

            if (isWidgetRegistered) {
                unregisterReceiver(widgetUpdateReceiver);
                isWidgetRegistered = false;
                if (drawWatchFace != null) {
                    drawWatchFace.recycleAllBitmaps();
                }
                drawWatchFace = null;
            }

            // stopSelf leads to onDestroy, which schedules a restart only while the face is active
            // and a feature still needs the service.
            stopSelf();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during field initialisation, so mTaskDisconnect runs on the thread that constructed
     * the service.
     */
    private Handler mHandlerDisconnect = new Handler();
    private Runnable mTaskDisconnect = new Runnable() {
        @Override
        public void run() {
            mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
            releaseGoogleApiClient();
        }
    };

    /**
     * Disconnects only a connected client, so repeated calls do nothing.
     */
    private void releaseGoogleApiClient(){
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Schedules a one-shot restart one second later, but only while the face is active and some
     * battery, step or widget feature is on.
     */
    private void restartService(){
        if(Utils.isFaceActive(sharedPrefs)){
            if (sharedPrefs.getBoolean("isPhoneSwitch", false) ||
                    sharedPrefs.getBoolean("isStepSwitch", false) ||
                    sharedPrefs.getBoolean("isLargeWidgetActive", false)||
                    sharedPrefs.getBoolean("isSmallWidgetActive", false)) {
                Intent alarm = new Intent(getApplicationContext(), this.getClass());
                alarm.setPackage(this.getPackageName());
                // With an empty action the restarted instance shows its notification and runs only
                // shouldServiceBeActive.
                alarm.setAction("");
                PendingIntent restartIntent = PendingIntent.getService(getApplicationContext(),
                        1, alarm, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager)getApplicationContext()
                        .getSystemService(Context.ALARM_SERVICE);
                // ELAPSED_REALTIME does not wake the device, so a sleeping device fires the alarm
                // at its next wake.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                        SystemClock.elapsedRealtime()+1000,
                        restartIntent);
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved()");
        // Scheduled before the superclass call so the restart is queued when the task is swiped
        // away.
        restartService();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy()");
        // Receivers are dropped only where their preferences are off, per the unregister methods.
        releaseGoogleApiClient();
        unregisterBatteryReceiver();
        unregisterWidgetReceiver();

        // restartService repeats this face check itself.
        if(Utils.isFaceActive(sharedPrefs)) {
            restartService();
        }

        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.d(TAG, "onLocationChanged()");
        // The fix is handed to Utils with the data helper, which stores the geocoded result.
        Utils.getGeocodeLocation(getApplicationContext(), location, pelteraData);
    }
}
