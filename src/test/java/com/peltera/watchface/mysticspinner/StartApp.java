/*
 * Boots the app under Robolectric and saves a picture of the first screen. The local server starts
 * first and permissions are granted, then the launcher activity, or Intro, is built and made
 * visible. The main looper is then run in steps while background threads get real time. Last, the
 * decor view is drawn into a bitmap and written as a PNG.
 */
package com.peltera.watchface.mysticspinner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.peltera.watchface.mysticspinner.activities.Intro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

/**
 * The app's start under Robolectric, its host; not a test (surefire's default includes skip it):
 *   mvn -q test -Dtest=StartApp [-Dstart=intro]
 * Starts the local server, launches the manifest's launcher activity (or the Intro), lets its main
 * looper run and writes what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Started before the activity so that requests made during startup can reach it.
        LocalServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch so the activity's permission checks succeed without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Only "-Dstart=intro" picks Intro; an absent or other value uses the manifest's launcher
        // intent.
        Intent intent = "intro".equals(System.getProperty("start")) ? new Intent(app, Intro.class)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded from the intent's component so both choices go through the same
        // buildActivity call.
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume before it is made visible.
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().visible().get();
        // Each of 30 rounds sleeps 100 ms of real time for background threads, then advances the
        // main looper's clock 100 ms and runs what is due: about 3 seconds of each.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        View root = activity.getWindow().getDecorView();
        // The qualifiers give a 360 by 640 dp screen at xhdpi, 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the target folder of a Maven build.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
