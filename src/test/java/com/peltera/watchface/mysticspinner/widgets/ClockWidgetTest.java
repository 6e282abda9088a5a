/*
 * Acts as the widget host for the large and small clock widgets. The test creates the widgets
 * through Robolectric's app-widget shadow. runRefreshService then starts each RefreshService
 * intent the app requested, waits for AsyncTask's serial executor to drain, and idles the main
 * looper so the drawn bitmaps reach the widget views. Assertions compare the strap pixel of each
 * bitmap with the frame drawable expected for "widgetImage", and check the active flags in
 * preferences and bitmap widths derived from the screen width. The service controller persists
 * across runs within a test, so changing screen qualifiers requires destroying it and clearing the
 * field first.
 */
package com.peltera.watchface.mysticspinner.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.services.RefreshService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClockWidgetTest {
    private Application app;
    private SharedPreferences prefs;
    private ShadowAppWidgetManager widgets;
    /**
     * One controller per test, so later intents reach the same service instance and the
     * stopped-by-self check can inspect it.
     */
    private ServiceController<RefreshService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    // As the host: start every RefreshService intent the app asked for, then wait for the
    // DrawWidgetTasks on AsyncTask's serial executor and run their onPostExecute.
    private void runRefreshService() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(RefreshService.class.getName())) {
                // The service is built and created on the first matching intent only. Later
                // intents just deliver another start command.
                if (service == null) service = Robolectric.buildService(RefreshService.class, intent).create();
                service.withIntent(intent).startCommand(0, 1);
            }
        }
        CountDownLatch drawn = new CountDownLatch(1);
        // The serial executor runs tasks in order, so this countdown runs only after every drawing
        // task queued before it. The 60-second limit fails the test instead of letting it hang.
        AsyncTask.SERIAL_EXECUTOR.execute(drawn::countDown);
        assertTrue(drawn.await(60, TimeUnit.SECONDS));
        // This runs the onPostExecute callbacks that were posted to the main looper.
        ShadowLooper.idleMainLooper();
    }

    private Bitmap shown(int widgetId, int imageViewId) {
        // The widget's view is shown with the RemoteViews the app last pushed.
        ImageView view = widgets.getViewFor(widgetId).findViewById(imageViewId);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    // colour of the frame's strap, a tenth of the way down
    private static int strap(Bitmap bitmap) {
        // The pixel is sampled at the horizontal centre and one tenth of the height, where the
        // frame's strap is drawn.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 10);
    }

    private int strap(int frame) {
        // The frame resource is decoded unscaled, so its strap colour can be compared with the
        // drawn widget.
        return strap(BitmapFactory.decodeResource(app.getResources(), frame));
    }

    @Test
    public void widgetsShowTheFaceInTheirFrameEachMinuteUntilRemoved() throws Exception {
        prefs.edit().putInt("widgetImage", 3).commit();
        int large = widgets.createWidget(ClockWidgetLarge.class, R.layout.clock_widget_layout_large);
        int small = widgets.createWidget(ClockWidgetSmall.class, R.layout.clock_widget_layout_small);
        runRefreshService();
        assertTrue(prefs.getBoolean("isLargeWidgetActive", false));
        assertTrue(prefs.getBoolean("isSmallWidgetActive", false));
        Bitmap face = shown(large, R.id.widget_canvas_imageView_large);
        // The screen is 360dp at xhdpi, which is 720 px; 0.6 × 720 = 432, and × 1.4 = 604.8, which
        // arrives as 604.
        assertEquals(604, face.getWidth()); // 720 px screen: 0.6 of it, 1.4 times for the frame
        assertEquals(strap(R.drawable.widget_armani_1), strap(face));
        assertEquals(strap(R.drawable.widget_armani_1), strap(shown(small, R.id.widget_canvas_imageView_small)));

        // the minute tick redraws every placed widget, with the frame chosen meanwhile
        prefs.edit().putInt("widgetImage", 6).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // This runs the tick's redraw work on the main looper before the bitmaps are read.
        ShadowLooper.idleMainLooper();
        assertEquals(strap(R.drawable.widget_mavado), strap(shown(large, R.id.widget_canvas_imageView_large)));
        assertEquals(strap(R.drawable.widget_mavado), strap(shown(small, R.id.widget_canvas_imageView_small)));

        // the last widget of each size removed: the host disables its provider
        widgets.getAppWidgetProviderFor(large).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        widgets.getAppWidgetProviderFor(small).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        // This processes whatever RefreshService intents the disabled providers sent.
        runRefreshService();
        assertFalse(prefs.getBoolean("isLargeWidgetActive", true));
        assertFalse(prefs.getBoolean("isSmallWidgetActive", true));
        // With neither widget active, the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void widgetTakesLessOfTheScreenAbove1500Pixels() throws Exception {
        RuntimeEnvironment.setQualifiers("w1500dp-h1600dp-mdpi");
        int first = widgets.createWidget(ClockWidgetLarge.class, R.layout.clock_widget_layout_large);
        runRefreshService();
        // At mdpi, 1500dp is 1500 px, which is the largest width still drawn at 0.6 of the screen.
        assertEquals(1260, shown(first, R.id.widget_canvas_imageView_large).getWidth()); // 0.6 x 1500 x 1.4

        // Destroying the service and clearing the field makes the next run build and create a
        // fresh service under the new qualifiers.
        service.destroy();
        service = null;
        RuntimeEnvironment.setQualifiers("w1501dp-h1600dp-mdpi");
        int second = widgets.createWidget(ClockWidgetLarge.class, R.layout.clock_widget_layout_large);
        runRefreshService();
        // One pixel wider switches to 0.4: 0.4 × 1501 × 1.4 = 840.56, which arrives as 840.
        assertEquals(840, shown(second, R.id.widget_canvas_imageView_large).getWidth()); // 0.4 x 1501 x 1.4
    }
}
