/*
 * Tests the live wallpaper engine. It creates engines, calls their private drawFrame through
 * reflection onto a 360 x 640 bitmap, and finds the face as the bounding box of pixels that differ
 * from the background colour. Placement and size come from SharedPreferences written before
 * drawing. Each expected centre is a fraction of the screen height offset by half the frame
 * height. The test also checks that the "isLiveWallpaperActive" flag stays true while one of two
 * engines is alive and turns false once the last one is destroyed.
 */
package com.peltera.watchface.mysticspinner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

import com.peltera.watchface.mysticspinner.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class LiveWallpaperServiceTest {
    /**
     * Every pixel is compared exactly against this opaque colour, so any shaded or blended pixel
     * near the face counts as part of it.
     */
    private static final int BACKGROUND = 0xFF1A237E; // res/drawable-nodpi/wallpaper.png
    // A small face is 0.4 x the 360 px screen, its frame 1.48 x the face.
    private static final int HALF_FRAME = (int) (144 * 1.48f) / 2;
    private SharedPreferences prefs;
    private LiveWallpaperService service;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        // commit rather than apply, so the size is stored before the service and its engines read
        // it.
        prefs.edit().putInt(Utils.WALLPAPER_SIZE, Utils.WALLPAPER_SMALL).commit();
        service = Robolectric.setupService(LiveWallpaperService.class);
    }

    /**
     * Creates an engine and runs onCreate with its own surface holder before any drawing.
     */
    private WallpaperService.Engine startEngine() {
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    // The engine's frame (what it draws on each lock of its surface) on a 360 x 640 canvas.
    private Bitmap frame(WallpaperService.Engine engine) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        // getDeclaredMethod looks only at the engine's own class, so drawFrame has to be declared
        // there and not inherited.
        Method drawFrame = engine.getClass().getDeclaredMethod("drawFrame", Canvas.class);
        drawFrame.setAccessible(true);
        drawFrame.invoke(engine, new Canvas(bitmap));
        return bitmap;
    }

    // Bounds of what differs from the background: the face in its frame.
    private static Rect face(Bitmap bitmap) {
        // Starts inverted, with left and top at the far edge and right and bottom at zero, so the
        // first union sets the box. A bitmap with no differing pixel gives back this inverted
        // rect.
        Rect r = new Rect(bitmap.getWidth(), bitmap.getHeight(), 0, 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != BACKGROUND) {
                    // Rect.union(x, y) grows the box to reach the point; right and bottom become x
                    // and y themselves, not x + 1.
                    r.union(x, y);
                }
            }
        }
        return r;
    }

    @Test
    public void engineDrawsTheBackgroundAndTheFaceAndMarksTheWallpaperActive() throws Exception {
        prefs.edit().putInt(Utils.WALLPAPER_PLACEMENT, Utils.WALLPAPER_BOTTOM).commit();
        WallpaperService.Engine first = startEngine();
        // Two engines run at once so the active flag can be checked against how many are still
        // alive.
        WallpaperService.Engine second = startEngine();
        assertTrue(Utils.isFaceActive(prefs));

        Bitmap bitmap = frame(first);
        // A corner pixel is plain background, showing the background fills the canvas around the
        // face.
        assertEquals(BACKGROUND, bitmap.getPixel(2, 2));
        Rect face = face(bitmap);
        assertEquals(180, face.centerX(), 2);
        // Bottom placement: 640 x 0.86 = 550.4, minus 106, puts the centre near 444.4, within 2
        // px.
        assertEquals(640 * 0.86f - HALF_FRAME, face.exactCenterY(), 2);
        // A height above 150 px shows that the 213 px frame is drawn, not just the 144 px face.
        assertTrue(face.height() > 150);

        first.onDestroy();
        assertTrue(prefs.getBoolean("isLiveWallpaperActive", false));
        second.onDestroy();
        // Reading with a default of true makes this prove that false was stored, not merely that
        // the key is missing.
        assertFalse(prefs.getBoolean("isLiveWallpaperActive", true));
    }

    @Test
    public void setLiveWallpaperPlacesTheFaceByPlacementAndSize() throws Exception {
        WallpaperService.Engine engine = startEngine();
        prefs.edit().putInt(Utils.WALLPAPER_PLACEMENT, Utils.WALLPAPER_TOP).commit();
        // Top placement: 640 x 0.025 = 16, plus 106, gives a centre near 122.
        assertEquals(640 * 0.025f + HALF_FRAME, face(frame(engine)).exactCenterY(), 2);
        prefs.edit().putInt(Utils.WALLPAPER_PLACEMENT, Utils.WALLPAPER_MIDDLE).commit();
        // Middle placement: 640 x 0.66 = 422.4, minus 106, gives a centre near 316.4.
        assertEquals(640 * 0.66f - HALF_FRAME, face(frame(engine)).exactCenterY(), 2);

        // The home screens scrolled 15 px: only a large face follows the offset.
        engine.onOffsetsChanged(0.5f, 0, 0.5f, 0, -15, 0);
        assertEquals(180, face(frame(engine)).centerX(), 2);
        prefs.edit().putInt(Utils.WALLPAPER_SIZE, Utils.WALLPAPER_LARGE).commit();
        // A large face follows the -15 px offset, so 180 - 15 = 165.
        assertEquals(165, face(frame(engine)).centerX(), 2);
        engine.onDestroy();
    }
}
