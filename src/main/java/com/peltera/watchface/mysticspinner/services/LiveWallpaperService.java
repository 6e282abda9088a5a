/*
 * Draws a live wallpaper by stretching a background bitmap over the whole surface and drawing a
 * DrawWatchFace on top. A Handler loop redraws it while it is visible. Each engine reads shared
 * preferences for face size, background, tint and redraw interval. Another part of the app can set
 * "resetLiveWallpaper" so that the next frame reloads the background and resets the face. A static
 * counter keeps "isLiveWallpaperActive" true while any engine is alive.
 */
package com.peltera.watchface.mysticspinner.services;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;

import java.io.File;

/**
 * Live wallpaper: the chosen background with the face drawn over it at the chosen placement.
 */
public class LiveWallpaperService extends WallpaperService {
    private final String TAG = "LiveWallpaperService";
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    /**
     * Shared by all engines of the service: each onCreate adds one and each onDestroy takes one
     * away, and only a return to zero clears the active flag, so ending one of two engines leaves
     * it true.
     */
    private static int engineCount = 0;

    @Override
    public Engine onCreateEngine() {
        return new WatchFaceEngine();
    }

    private class WatchFaceEngine extends Engine {
        /**
         * Bound to the looper of the thread that creates the engine, so queued frames run on that
         * thread.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private SharedPreferences sharedPrefs;
        private DrawWatchFace drawWatchFace;
        private Bitmap background;
        /**
         * Mirrors the last onVisibilityChanged value; draw posts the next frame only while it is
         * true.
         */
        private boolean visible;
        /**
         * Launcher page offset in pixels, added to the face's centre x in drawFrame.
         */
        private int xPixelOffset;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            Log.d(TAG, "onCreate()");
            sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
            engineCount++;
            sharedPrefs.edit().putBoolean("isLiveWallpaperActive", true).commit();
            // The face takes the stored size for the life of the engine.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The face is sized from the smaller screen side: on 1080 by 1920 that is 1080, giving
            // 648 pixels for large and 432 for small.
            int screen = Math.min(metrics.widthPixels, metrics.heightPixels);
            // Any stored value other than WALLPAPER_LARGE, including a missing one, gives the 0.4
            // share.
            float share = sharedPrefs.getInt(Utils.WALLPAPER_SIZE, Utils.WALLPAPER_SMALL) == Utils.WALLPAPER_LARGE ? 0.6f : 0.4f;
            drawWatchFace = new DrawWatchFace(getApplicationContext(), null, false, (int) (screen * share));
            setupFace();
        }

        // The face is rebuilt with the stored frame and background.
        private void setupFace() {
            drawWatchFace.resetEverything();

            if (sharedPrefs.getInt(Utils.WALLPAPER_IMAGE, Utils.WALLPAPER_DEFAULT) == Utils.WALLPAPER_CUSTOM) {
                // decodeFile returns null when the file is missing or can't be decoded, which
                // falls through to the bundled image below.
                background = BitmapFactory.decodeFile(new File(Utils.THEMES_FILE_PATH, "images/wallpaper.jpg").getAbsolutePath());
            } else {
                background = null;
            }
            if (background == null) {
                background = BitmapFactory.decodeResource(getResources(), R.drawable.wallpaper);
            }
            // Cleared so draw does not reset the face again on every later frame.
            sharedPrefs.edit().putBoolean("resetLiveWallpaper", false).commit();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Becoming visible draws at once and restarts the loop; hiding drops the pending frame
            // so nothing is drawn off screen.
            if (visible) {
                draw();
            } else {
                handler.removeCallbacks(drawRunnable);
            }
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            this.xPixelOffset = xPixelOffset;
            draw();
        }

        private void draw() {
            // Removing the pending frame first keeps at most one queued, even when offset or
            // visibility changes call draw between ticks.
            handler.removeCallbacks(drawRunnable);
            if (sharedPrefs.getBoolean("resetLiveWallpaper", false)) {
                setupFace();
            }
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                // lockCanvas may return null when the surface is not ready; that frame is skipped
                // but the loop still reschedules.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawFrame(canvas);
                }
            } finally {
                // In finally so that a failure in drawFrame still releases the locked surface.
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            if (visible) {
                // The delay is in milliseconds: the default of 20 gives about 50 frames a second.
                handler.postDelayed(drawRunnable, sharedPrefs.getInt("updateTime", 20));
            }
        }

        void drawFrame(Canvas canvas) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // The tint is an OVERLAY filter on this paint, which is only used for the background
            // bitmap, so the face is not tinted.
            if (sharedPrefs.getBoolean("isWallpaperTintSwitch", false)) {
                paint.setColorFilter(new PorterDuffColorFilter(sharedPrefs.getInt("backgroundColorPicker",
                        getResources().getColor(R.color.holo_blue_light)), PorterDuff.Mode.OVERLAY));
            }
            // A null source rect scales the whole bitmap to fill the surface, without keeping its
            // aspect ratio.
            canvas.drawBitmap(background, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            drawWatchFace.onDraw();
            // The x passed is half the canvas width shifted by the page offset: on a 1080-wide
            // canvas with offset -270, 540 - 270 = 270.
            drawWatchFace.setLiveWallpaper(canvas, canvas.getWidth() / 2f + xPixelOffset);
        }

        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy()");
            handler.removeCallbacks(drawRunnable);
            engineCount--;
            if (engineCount == 0) {
                sharedPrefs.edit().putBoolean("isLiveWallpaperActive", false).commit();
            }
            // Runs after the pending frame is removed, so no queued draw reaches the recycled
            // bitmaps.
            drawWatchFace.recycleAllBitmaps();
            super.onDestroy();
        }
    }
}
