/*
 * Checks the wallpaper rows of the settings tab end to end. The size dialog stores size and image
 * choice in shared preferences. A custom choice goes through MainActivity to a content picker, and
 * the picked image is copied to a file under Utils.THEMES_FILE_PATH. That file is then read back
 * both by the settings preview and by LiveWallpaperService's engine, so one test covers the writer
 * and both readers. Native graphics mode makes drawing produce real pixels, and the 360x640 dp
 * screen matches the bitmap the engine draws into.
 */
package com.peltera.watchface.mysticspinner.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ImageView;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.services.LiveWallpaperService;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class WallpaperPickerTest {
    /**
     * An opaque colour that fills the picked image; finding it in a pixel proves that image was
     * drawn.
     */
    private static final int PICKED = 0xFFFF8000;
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View settings;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        prefs = app.getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("introShown", true).commit();
        // visible() attaches the window so views are laid out with real sizes, which centre()
        // needs to build its bitmap.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        activity = controller.get();
        // An unpaid user unlocks the wallpaper rows with a rewarded ad.
        controller.newIntent(new Intent("displayRewardsAd").putExtra("rewardsAdAction", 0));
        settings = MainActivity.getSettingsFragment().getView();
    }

    private void choose(int sizeButton, int dialogButton) {
        // A size button must be enabled, which the reward in setUp ensures. Clicking one opens a
        // dialog: its positive button keeps the default image and its negative button asks for a
        // custom one, as the two tests show.
        assertTrue(settings.findViewById(sizeButton).isEnabled());
        settings.findViewById(sizeButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
        // Runs the work that the dialog's click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int centre(View view) {
        // Draws the view into a bitmap of its own size and samples the middle pixel. A view with
        // zero width or height cannot be drawn this way.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void smallBottomAndDefaultAreStoredAndTheDefaultPreviewed() {
        choose(R.id.smallWallpaper_button, DialogInterface.BUTTON_POSITIVE);
        settings.findViewById(R.id.wallpaperPlacementBottom_button).performClick();

        // Small size, bottom placement and default image are each stored as a Utils constant under
        // its own preference key.
        assertEquals(Utils.WALLPAPER_SMALL, prefs.getInt(Utils.WALLPAPER_SIZE, -1));
        assertEquals(Utils.WALLPAPER_BOTTOM, prefs.getInt(Utils.WALLPAPER_PLACEMENT, -1));
        assertEquals(Utils.WALLPAPER_DEFAULT, prefs.getInt(Utils.WALLPAPER_IMAGE, -1));
        ImageView preview = (ImageView) settings.findViewById(R.id.wallpaper_imageView);
        // The preview shows the drawable for the small default wallpaper.
        assertEquals(R.drawable.wallpaper_small, shadowOf(preview.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aPickedImageIsStoredWhereThePreviewAndTheWallpaperReadIt() throws Exception {
        choose(R.id.largeWallpaper_button, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Utils.WALLPAPER_CUSTOM, prefs.getInt(Utils.WALLPAPER_IMAGE, -1));
        // Choosing a custom image first sends "selectWallpaper" to MainActivity. Delivering it
        // makes the activity start the content picker for a result under WALLPAPER_PHOTO_RESULT.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("selectWallpaper", sent.getAction());
        controller.newIntent(sent);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals(Utils.WALLPAPER_PHOTO_RESULT, pick.requestCode);

        Bitmap image = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(PICKED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The 40x60 PNG is registered under a media URI so the activity can open it through its
        // content resolver when the result arrives.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        File stored = new File(Utils.THEMES_FILE_PATH, "images/wallpaper.jpg");
        // The stored file holds exactly the picked bytes, PNG data under a .jpg name, so the image
        // is copied as is and not re-encoded.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(stored.toPath()));

        // The preview loads it with Glide (background thread, then the main looper).
        View preview = settings.findViewById(R.id.wallpaper_imageView);
        // Polls until the preview's centre pixel turns the picked colour.
        Wait.until(() -> centre(preview) == PICKED);

        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        Bitmap wallpaper = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        // drawFrame is private, so it is reached by reflection and given a canvas over a 360x640
        // bitmap. The engine's onCreate runs first, and the engine is destroyed once the frame is
        // drawn.
        Method drawFrame = engine.getClass().getDeclaredMethod("drawFrame", Canvas.class);
        drawFrame.setAccessible(true);
        drawFrame.invoke(engine, new Canvas(wallpaper));
        engine.onDestroy();
        // Pixel (2,2), near the top-left corner, holds the picked colour, so the large wallpaper
        // covers the frame there.
        assertEquals(PICKED, wallpaper.getPixel(2, 2));

        // A cancelled pick leaves the previous image.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(stored.toPath()));
    }
}
