/*
 * Renders a watch face image and pushes it to every large and small clock widget on the home
 * screen. onCreate registers a receiver for time and screen-on broadcasts and starts
 * DrawWidgetTask, which builds the DrawWatchFace off the main thread and paints the first frame.
 * After that, each broadcast and each UPDATE_TIME start redraws through updateWidgetBitmap, but
 * only while the device is interactive. updateWidget stops the service when no widget of either
 * size exists. onDestroy recycles the drawer's bitmaps and unregisters the receiver.
 */
package com.peltera.watchface.mysticspinner.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.Intro;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;
import com.peltera.watchface.mysticspinner.widgets.ClockWidgetLarge;
import com.peltera.watchface.mysticspinner.widgets.ClockWidgetSmall;

public final class UpdateWidgetsService extends Service {

    /**
     * Start action that asks onStartCommand for an immediate redraw.
     */
    public final static String UPDATE_TIME =
            "com.peltera.watchface.mysticspinner.WIDGET_UPDATE";

    /**
     * Static and filled once in the static block below, so every instance registers the same four
     * actions.
     */
    private final static IntentFilter mIntentFilter = new IntentFilter();

    // Add actions of broadcast to receive
    static
    {
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code,
        // which is why registration happens in onCreate.
        mIntentFilter.addAction(Intent.ACTION_TIME_TICK);
        mIntentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        mIntentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // Screen-on gives a redraw right after waking, because ticks that arrive while the screen
        // is off are skipped by isScreenOn.
        mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
    }

    private final String TAG = "UpdateWidgetsService";

    /**
     * Assigned on the AsyncTask's background thread and read on the main thread. It is null until
     * the task has run, and every reader checks for that.
     */
    private DrawWatchFace drawWatchFace;

    /**
     * Keeps registration and unregistration paired; unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    private boolean isReceiverRegistered = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!isReceiverRegistered) {
            isReceiverRegistered = true;
            registerReceiver(timeChangedReceiver, mIntentFilter);
        }

        // The first frame is drawn asynchronously. Until that task assigns drawWatchFace, ticks
        // and UPDATE_TIME starts do nothing.
        new DrawWidgetTask().execute();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            if (UPDATE_TIME.equals(intent.getAction())) {
                // While the screen is off, no frame is drawn for UPDATE_TIME.
                if (isScreenOn()) {
                    updateWidgetBitmap();
                }
            }
        }

        // tells the system to recreate the service after it's been killed.
        return START_STICKY;
    }

    /**
     * Redraws the existing drawer and pushes its bitmap. An OutOfMemoryError shows the memory
     * toast, and any other exception is only printed, so a failed frame leaves the widgets showing
     * the previous image.
     */
    private void updateWidgetBitmap() {
        try {
            if ((drawWatchFace != null) && (drawWatchFace.isWatchfaceReady())) {
                drawWatchFace.onDraw();
                updateWidget(drawWatchFace.getWidgetBitmap());
            }
        } catch (OutOfMemoryError e) {
            Toast.makeText(getApplicationContext(), R.string.not_enough_memory, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the large layout's RemoteViews with the bitmap and a tap that opens Intro. Every
     * widget uses the same intent and request code 0, so they share one PendingIntent. The try
     * block keeps the image update going even if creating the PendingIntent throws.
     */
    private synchronized void drawLargeWatchWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bitmap watchWidget) {

        Log.d(TAG, "drawLargeWatchWidget()");
        Log.i("ExampleWidget", "Updating widget: " + appWidgetId);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.clock_widget_layout_large);
        remoteView.setImageViewBitmap(R.id.widget_canvas_imageView_large, watchWidget);

        try {
            Intent introIntent = new Intent(context, Intro.class);
            introIntent.setAction("");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, introIntent, 0);
            remoteView.setOnClickPendingIntent(R.id.widget_canvas_imageView_large, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Mirror of drawLargeWatchWidget for the small layout and its image view.
     */
    private synchronized void drawSmallWatchWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bitmap watchWidget) {

        Log.d(TAG, "drawSmallWatchWidget()");
        Log.i("ExampleWidget", "Updating widget: " + appWidgetId);

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.clock_widget_layout_small);
        remoteView.setImageViewBitmap(R.id.widget_canvas_imageView_small, watchWidget);

        try {
            Intent introIntent = new Intent(context, Intro.class);
            introIntent.setAction("");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, introIntent, 0);
            remoteView.setOnClickPendingIntent(R.id.widget_canvas_imageView_small, pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Sends the same bitmap to every instance of both providers. For example, with 0 large and 2
     * small widgets it makes two updates and the service keeps running; with none of either size
     * it stops itself. Both draw methods and this one synchronize on the service instance.
     */
    private synchronized void updateWidget(Bitmap watchWidget) {

        Log.d(TAG, "updateWidget()");
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);

        int[] mLargeWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), ClockWidgetLarge.class));
        for (int mLargeWidgetId : mLargeWidgetIds) {
            drawLargeWatchWidget(getApplicationContext(), appWidgetManager, mLargeWidgetId, watchWidget);
        }

        int[] mSmallWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(getApplicationContext(), ClockWidgetSmall.class));
        for (int mSmallWidgetId : mSmallWidgetIds) {
            drawSmallWatchWidget(getApplicationContext(), appWidgetManager, mSmallWidgetId, watchWidget);
        }

        if (mSmallWidgetIds.length == 0 && mLargeWidgetIds.length == 0) {
            this.stopSelf();
        }
    }

    /**
     * Runs on the main thread for each action in mIntentFilter and redraws only while the screen
     * is interactive.
     */
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "timeChangedReceiver()");
            if (isScreenOn()){
                updateWidgetBitmap();
            }
            }
    };

    /**
     * Creates the drawer and its first widget bitmap off the main thread, then pushes the bitmap
     * from onPostExecute on the main thread.
     */
    private class DrawWidgetTask extends AsyncTask<Void, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Void... params) {

            Log.d(TAG, "DrawWidgetTask() doInBackground");

            try {
                // Assigning the field here is what later lets updateWidgetBitmap redraw on ticks.
                drawWatchFace = new DrawWatchFace(UpdateWidgetsService.this,
                        null, true, 1300);

                drawWatchFace.createWatchWidget();
                Bitmap watchWidget = drawWatchFace.getWidgetBitmap();

                if (watchWidget != null) {
                    return watchWidget;
                } else
                    return null;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // An OutOfMemoryError, an exception or a null bitmap all return null, and
                // onPostExecute reports every one of them with the same memory toast.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap watchWidget) {
            if (watchWidget != null) {
                updateWidget(watchWidget);
            } else {
                Toast.makeText(getApplicationContext(), R.string.not_enough_memory, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Uses isInteractive on API 20 and above and isScreenOn below that. If the power service
     * cannot be read, it reports on, so widgets still redraw.
     */
    private boolean isScreenOn() {

        // Stays true if the power state can't be read
        boolean isOn = true;

        try {
            final PowerManager powerManager = (PowerManager)
                    getSystemService(Context.POWER_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                isOn = powerManager.isInteractive();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                isOn = powerManager.isScreenOn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isOn;
    }

    @Override
    public void onDestroy() {

        Log.d(TAG, "onDestroy()");

        // Bitmaps are recycled before the receiver is removed. A broadcast still on its way is
        // guarded by the isWatchfaceReady check in updateWidgetBitmap.
        if (drawWatchFace != null) {
            drawWatchFace.recycleAllBitmaps();
        }
        super.onDestroy();

        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            unregisterReceiver(timeChangedReceiver);
        }
    }
}
