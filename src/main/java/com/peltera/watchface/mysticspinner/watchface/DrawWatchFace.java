package com.peltera.watchface.mysticspinner.watchface;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.utils.DateFormatter;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;

import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements the Google API client connection callbacks. The callbacks below only log, and
 * onConnected also clears stepsRequested, so none of them takes part in drawing.
 */
public class DrawWatchFace implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final String TAG = "DrawWatchFace";

    /**
     * Created only in SetupTask.onPostExecute, and only for non-widget faces. start, updateSeconds
     * and endWatchRefresh each check it for null, so they do nothing before setup has finished and
     * nothing for a widget.
     */
    private Handler mHandler;

    /**
     * Colour ids 0 to 17 that setupOptions uses to pick which paints a colour goes to. Only
     * background, highlight 1 and 2, number, seconds, minutes, hours, text and ambient have a
     * branch there; any other id leaves every paint unchanged.
     */
    public static final int BACKGROUND_COLOR = 0;
    public static final int BACKGROUND1_COLOR = 1;
    public static final int BACKGROUND2_COLOR = 2;
    public static final int HIGHLIGHT_COLOR = 3;
    public static final int HIGHLIGHT1_COLOR = 4;
    public static final int HIGHLIGHT2_COLOR = 5;
    public static final int GLOW_COLOR = 6;
    public static final int GLOW1_COLOR = 7;
    public static final int GLOW2_COLOR = 8;
    public static final int AMBIENT_COLOR = 9;
    public static final int NUMBER_COLOR = 10;
    public static final int TEXT_COLOR = 11;
    public static final int TEXT1_COLOR = 12;
    public static final int TEXT2_COLOR = 13;
    public static final int HANDS_COLOR = 14;
    public static final int SECONDS_COLOR = 15;
    public static final int MINUTES_COLOR = 16;
    public static final int HOURS_COLOR = 17;
    /**
     * Complication slot ids. drawComplications switches on them and getIcon maps each one to an
     * icon file name; the phone slot has a file name in getIcon but no case in drawComplications.
     */
    public static final int COMPLICATION_DIGITAL = 0;
    public static final int COMPLICATION_DATE = 1;
    public static final int COMPLICATION_WATCH = 2;
    public static final int COMPLICATION_PHONE = 3;
    public static final int COMPLICATION_WEATHER = 4;
    public static final int COMPLICATION_STEP = 5;
    /**
     * When true, onDraw leaves the ImageView alone, and the frame reaches the screen only through
     * setLiveWallpaper(Canvas, float).
     */
    private boolean isLiveWallpaper = false;

    /**
     * Values of the "screenMode" preference. While ambient or always-ambient is on, outline mode
     * switches to the ring background and the ambient hand bitmaps, grayscale keeps the normal art
     * but tints it white, and full colour keeps the theme colours.
     */
    private final int OUTLINE_MODE = 0;
    private final int FULL_COLOR_MODE = 1;
    private final int GRAYSCALE_MODE = 2;
    private int messageIncrement = 0;

    /**
     * Side length in pixels of the square pallet. screenWidth and screenHeight are both set from
     * it, so every proportional offset in the drawing code works on a square canvas.
     */
    private int screenSize;
    private boolean stepsRequested;
    private AppWidgetManager appWidgetManager;
    private RemoteViews remoteViews;
    private ComponentName thisWidget;
    private boolean isWidget;
    /**
     * Ratio of the screen width to the background drawable's width, set by setImageScale.
     * scaleImage multiplies every drawable by this one factor, so all the art keeps its
     * proportions to the background.
     */
    private float scale;
    private int screenWidth;
    private int screenHeight;
    private String steps; // steps count
    /**
     * Set to now on every onDraw and cleared by the receiver when the time zone changes; the hand
     * angles themselves come from analogCalendar.
     */
    protected Time time;
    /**
     * Text drawn by the built-in weather slot. setTemp rewrites it from the stored reading and
     * appends a degree sign.
     */
    private String currentTemp = "-°";
    private Typeface DIGITAL_NORMAL_TYPEFACE;


    private static final long DIGITAL_NORMAL_UPDATE_RATE_MS = 20;
    private long digital_mInteractiveUpdateRateMs = DIGITAL_NORMAL_UPDATE_RATE_MS;

    static final String DIGITAL_COLON_STRING = ":";
    static final int DIGITAL_NORMAL_ALPHA = 255;
    static final int DIGITAL_MUTE_ALPHA = 255;

    private Paint highlight1ColorTintPaint;
    private Paint compRangedValue1Paint;
    private Paint compRangedValue2Paint;

    /**
     * Cleared while scaleAllImages or setWeather is replacing bitmaps. While it is false, onDraw
     * paints only a black disc instead of drawing with art that is half rebuilt.
     */
    private boolean drawClock;
    private boolean digital_mLowBitAmbient;
    private boolean digitalMute;

    private Paint tickPaint;


    private Matrix handHourMatrix = new Matrix();
    private Matrix handMinuteMatrix = new Matrix();
    private Matrix handSecondMatrix = new Matrix();
    private Matrix handSecondAnimationMatrix = new Matrix();
    private Matrix handHourMatrixShadow = new Matrix();
    private Matrix handMinuteMatrixShadow = new Matrix();
    private Matrix handSecondMatrixShadow = new Matrix();
    /**
     * The off-screen square that every frame is drawn into through canvas. The ImageView, the
     * widget bitmap and the wallpaper all show this bitmap.
     */
    private Bitmap palletBitmap;
    private Canvas canvas;
    private Bitmap minuteHandBitmap;
    private Bitmap minuteHandAmbientBitmap;
    private Bitmap hourHandBitmap;
    private Bitmap hourHandColorBitmap;
    private Bitmap hourHandAmbientBitmap;
    private Bitmap backgroundBitmap;
    private Bitmap backgroundMinutesBitmap;

    private Bitmap widgetBitmap;
    /**
     * Watch-frame overlay drawn over the face for widget and wallpaper output. Only
     * setupWidgetImage loads it, so it stays null until a build has run with the widget flag set.
     */
    private Bitmap emptyWatch;


    private Bitmap datePlateBitmap;
    private Bitmap dateAmbientPlateBitmap;
    private Bitmap batteryPlateBitmap;
    private Bitmap batteryAmbientPlateBitmap;

    private Bitmap backgroundCentreBitmap;
    private Bitmap selectorBitmap;
    private Bitmap selectorAmbientBitmap;
    private Bitmap backgroundSecondsBitmap;
    /**
     * Loaded last in scaleAllImages and drawn over every frame by onDraw.
     */
    private Bitmap canvasMaskBitmap;

    private Paint backgroundPaint;

    private Bitmap secondHandBitmap;
    /**
     * Hand shadow offsets. scaleAllImages sets them in proportion to scale.
     */
    private float hourShadowY;
    private float hourShadowX;
    private float minuteShadowY;
    private float minuteShadowX;
    private float secondShadowY;
    private float secondShadowX;
    /**
     * Centre points of the third-party complication slots. Each pair is recomputed from the canvas
     * size whenever its slot is drawn in complication mode. They are public, so code outside the
     * class can read where each slot sits.
     */
    public float digitalCenterX;
    public float digitalCenterY;
    public float watchCenterX;
    public float watchCenterY;
    public float phoneCenterX;
    public float phoneCenterY;
    public float weatherCenterX;
    public float weatherCenterY;
    public float stepCenterX;
    public float stepCenterY;
    private Bitmap watchIconBitmap;
    private Bitmap phoneIconBitmap;
    private Bitmap weatherIconBitmap;
    private Bitmap stepCounterBitmap;


    private Paint watchBitmapPaint;
    private Paint phoneBitmapPaint;
    private Paint weatherBitmapPaint;
    private Paint stepTextPaint;
    private Paint backgroundBitmapPaint;
    private Paint clockHandBitmapPaint;
    private Paint numbersBitmapPaint;
    private Paint canvasMaskPaint;
    private Paint shortcutPaint;
    private Paint shortcutBWPaint;

    private Paint datePaint;
    private Paint backgroundColorTintPaint;
    private Paint highlight2ColorTintPaint;
    private Paint ambientColorTintPaint;
    private Paint ambientCircleCenterPaint;
    private Paint colorSecondsTintBitmapPaint;
    private Paint colorMinutesTintBitmapPaint;
    private Paint colorHoursTintBitmapPaint;
    private Paint digitalSecondsPaint;
    private Paint digitalColonPaint;
    private Paint digitalHourPaint;
    private Paint digitalMinutePaint;
    private Paint digitalAmPmPaint;
    private Paint watchBatteryTextPaint;
    private Paint phoneBatteryTextPaint;
    private Paint weatherTextPaint;
    private Paint complicationTextPaint;
    private Paint complicationLongTextPaint;
    private float digital_mLineHeight;

    /**
     * Two calendars let the hands and the digital time follow different time zones; setTimeZones
     * sets each one from its own preference id.
     */
    private Calendar analogCalendar;
    private Calendar digitalCalendar;
    private Date date;
    private DateFormat dateFormat;
    private SimpleDateFormat dayOfWeekFormat;
    private String digital_mAmString;
    private String digital_mPmString;
    private boolean isRound;
    private int textColor;
    private int highlight1Color;
    private int highlight2Color;
    private float mCenterX;
    private float mCenterY;
    private float date_xOffset;
    private float date_yOffset;
    private float mXOffset_weatherText;
    private float mYOffset_weatherText;
    private float mXOffset_weatherIcon;
    private float mYOffset_weatherIcon;
    private float digital_time_xOffset;
    private float digital_time_yOffset;
    private float digital_amPm_yOffset;
    private float digital_amPm_xOffset;
    public float dateCenterX;
    public float dateCenterY;
    private int numbersColor;
    private float batteryIcon_xOffset;
    private float batteryText_xOffset;
    private float watchBattery_xOffset;
    private float watchBatteryIcon_yOffset;
    private float watchBatteryText_yOffset;
    private float phoneBattery_xOffset;
    private float phoneBatteryIcon_yOffset;
    private float phoneBatteryText_yOffset;
    /**
     * Both keep their initial values of no abbreviation and one line; setDateStrings passes them
     * to DateFormatter.
     */
    private boolean isAbrev = false;
    private int dateLines = 1;
    private PutDataRequest requestToSend;
    /**
     * Set by onVisibilityChanged in both of its branches. Until then, onDraw skips the face and
     * only applies the mask.
     */
    private boolean isWatchfaceReady;
    private int tempInCelcius;
    private int tempInFahrenheit;

    private Context context;
    private ImageView imageView;
    private int weatherCondition;
    /**
     * Name of the private preferences file that holds every setting read while drawing. getIcon
     * also uses the part before the first underscore as the prefix of icon file names.
     */
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefEditor;


    /**
     * Only stores its arguments. No paints, bitmaps or preference handles exist until createWatch
     * or createWatchWidget runs setup, so every drawing method needs one of those calls first.
     * imageView may be null; onDraw then fills only the pallet.
     */
    public DrawWatchFace(Context context, ImageView imageView, boolean isWidget, int screenSize) {
        this.context = context;
        this.imageView = imageView;
        this.isWidget = isWidget;
        this.screenSize = screenSize;
    }

    /**
     * Runs the whole setup on the calling thread, in the same order as SetupTask, then draws one
     * frame without starting a refresh loop. The order matters: setupEverything creates the
     * preferences and paints that scaleAllImages uses, and scaleAllImages sets screenWidth, which
     * setPaintTextSizes scales the text by. The method is synchronized, so two builds on one
     * instance do not interleave.
     */
    public synchronized void createWatchWidget() {

        setupEverything();
        scaleAllImages();
        setPaintTextSizes();
        onVisibilityChanged(true);

        // Calls Utils.refreshServiceAction with "Start" only while the stored phone battery text
        // is still its default "100%"; any other stored value skips the call.
        if (sharedPrefs.getString("phoneBattery", "100%").equals("100%")) {
            Utils.refreshServiceAction(context, "Start");
        }
        // Marks setup as finished. setupEverything wrote false at its start, so the flag reads
        // false for the whole build.
        prefEditor.putBoolean("drawWatchfaceSetup", true).commit();
        onDraw();
    }

    /////// Setup Watch ///////

    // Setup Watch AsyncTask
    public synchronized void createWatch() {
        // Runs SetupTask on the shared thread pool. The setup work happens off the main thread,
        // then onPostExecute starts drawing on the main thread.
        new SetupTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Restarts the refresh loop after endWatchRefresh, waiting the "updateTime" preference (20 ms
     * by default) before the first frame. It does nothing until SetupTask has created mHandler.
     * Each call posts its own self-reposting chain, so call it only while the loop is stopped.
     */
    public void start() {
        if (mHandler != null) {
            mHandler.postDelayed(refreshWatchRunnable, sharedPrefs.getInt("updateTime", 20));
        }
    }

    /**
     * Creates the preferences handles, a PelteraData instance, the time objects, the typeface, the
     * pallet and its canvas, and every paint, then loads the theme colours. It first writes
     * "drawWatchfaceSetup" as false, so readers of that flag see that setup is in progress. The
     * text paints come from createTextPaint, so the typeface must be loaded before them. The
     * pallet is screenSize by screenSize, so screenSize must be positive.
     */
    private void setupEverything() {
        Resources resources = context.getResources();

        sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        prefEditor = sharedPrefs.edit();
        pelteraData = new PelteraData(context, "data", "DiaMoND!ThrIlLeR");
        prefEditor.putBoolean("drawWatchfaceSetup", false).commit();

        time = new Time();

        DIGITAL_NORMAL_TYPEFACE = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");

        // ARGB_8888 takes four bytes per pixel, so a 450 px face uses 450 × 450 × 4 = 810,000
        // bytes.
        palletBitmap = Bitmap.createBitmap(screenSize, screenSize, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(palletBitmap);

        backgroundBitmapPaint = new Paint();
        backgroundBitmapPaint.setColor(Color.BLACK);
        backgroundBitmapPaint.setFilterBitmap(true);

        // background color tint
        backgroundColorTintPaint = new Paint();
        // Starting colour only. setupOptions(BACKGROUND_COLOR, …) later replaces it with the
        // chosen colour at alpha 30.
        backgroundColorTintPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
        backgroundColorTintPaint.setAntiAlias(true);
        backgroundColorTintPaint.setStyle(Paint.Style.FILL);
        backgroundColorTintPaint.setTextAlign(Paint.Align.CENTER);

        // hour highlight tint
        highlight1ColorTintPaint = new Paint();
        highlight1ColorTintPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
        highlight1ColorTintPaint.setAntiAlias(true);
        highlight1ColorTintPaint.setStyle(Paint.Style.FILL);
        highlight1ColorTintPaint.setTextAlign(Paint.Align.CENTER);

        // second highlight red tint
        highlight2ColorTintPaint = new Paint();
        highlight2ColorTintPaint.setColor(context.getResources().getColor(R.color.dark_red));
        highlight2ColorTintPaint.setAntiAlias(true);
        highlight2ColorTintPaint.setStyle(Paint.Style.FILL);
        highlight2ColorTintPaint.setTextAlign(Paint.Align.CENTER);

        // ambient color tint
        ambientColorTintPaint = new Paint();
        ambientColorTintPaint.setColor(context.getResources().getColor(R.color.white));
        ambientColorTintPaint.setAlpha(DIGITAL_NORMAL_ALPHA);
        ambientColorTintPaint.setAntiAlias(true);
        ambientColorTintPaint.setStyle(Paint.Style.FILL);
        ambientColorTintPaint.setTextAlign(Paint.Align.CENTER);
        // Widgets get a 7 px stroke and the watch face a 1 px stroke. This paint draws the ambient
        // rings and the hour ticks.
        if (isWidget) {
            ambientColorTintPaint.setStrokeWidth(7);
        } else {
            ambientColorTintPaint.setStrokeWidth(1);
        }

        ambientCircleCenterPaint = new Paint();
        ambientCircleCenterPaint.setColor(context.getResources().getColor(R.color.holo_blue_dark));
        ambientCircleCenterPaint.setAlpha(DIGITAL_NORMAL_ALPHA);
        ambientCircleCenterPaint.setAntiAlias(true);
        ambientCircleCenterPaint.setStyle(Paint.Style.FILL);
        ambientCircleCenterPaint.setStrokeWidth(2);
        ambientCircleCenterPaint.setTextAlign(Paint.Align.CENTER);

        // clock tick paint
        tickPaint = new Paint();
        tickPaint.setColor(context.getResources().getColor(R.color.white));
        tickPaint.setStrokeWidth(2);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setAntiAlias(false);
        tickPaint.clearShadowLayer();

        // Both calendars start in the device zone; setTimeZones then applies any zone ids stored
        // in preferences.
        analogCalendar = Calendar.getInstance();
        digitalCalendar = Calendar.getInstance();
        date = new Date();
        setTimeZones();

        digital_mLineHeight = resources.getDimension(R.dimen.digital_line_height);
        digital_mAmString = "AM";
        digital_mPmString = "PM";

        backgroundPaint = new Paint();
        backgroundPaint.setColor(resources.getColor(R.color.black));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setFilterBitmap(true);

        datePaint = new Paint();
        // Each text paint is replaced by the result of createTextPaint, which sets the typeface
        // and anti-aliasing. The colours set here last only until setupOptions(TEXT_COLOR, …) or
        // setColor recolours the paints.
        datePaint = createTextPaint(resources.getColor(R.color.digital_date));
        datePaint.setColor(resources.getColor(R.color.digital_date));
        datePaint.setTextAlign(Paint.Align.CENTER);

        digitalHourPaint = new Paint();
        digitalHourPaint = createTextPaint(resources.getColor(R.color.digital_hour));
        digitalHourPaint.setColor(resources.getColor(R.color.digital_hour));
        digitalHourPaint.setTextAlign(Paint.Align.CENTER);

        digitalMinutePaint = new Paint();
        digitalMinutePaint = createTextPaint(resources.getColor(R.color.digital_minute));
        digitalMinutePaint.setColor(resources.getColor(R.color.black));

        digitalAmPmPaint = new Paint();
        digitalAmPmPaint = createTextPaint(resources.getColor(R.color.digital_am_pm));
        digitalAmPmPaint.setColor(resources.getColor(R.color.digital_am_pm));
        digitalAmPmPaint.setTextAlign(Paint.Align.CENTER);

        digitalSecondsPaint = new Paint();
        digitalSecondsPaint = createTextPaint(resources.getColor(R.color.digital_am_pm));
        digitalSecondsPaint.setColor(resources.getColor(R.color.digital_am_pm));
        digitalSecondsPaint.setTextAlign(Paint.Align.CENTER);

        digitalColonPaint = new Paint();
        digitalColonPaint = createTextPaint(resources.getColor(R.color.digital_colons));
        digitalColonPaint.setColor(resources.getColor(R.color.black));

        watchBatteryTextPaint = new Paint();
        watchBatteryTextPaint = createTextPaint(resources.getColor(R.color.digital_watch));
        watchBatteryTextPaint.setColor(resources.getColor(R.color.digital_watch));
        watchBatteryTextPaint.setTextAlign(Paint.Align.CENTER);

        watchBitmapPaint = new Paint();
        watchBitmapPaint.setColor(resources.getColor(R.color.black));
        watchBitmapPaint.setFilterBitmap(true);
        watchBitmapPaint.setTextAlign(Paint.Align.CENTER);
        // SRC_ATOP keeps an icon's alpha but fills it with one flat colour, so the three icon
        // paints draw their bitmaps as silhouettes. The silhouettes are black until setupOptions
        // or setColor installs the text colour.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(resources.getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        watchBitmapPaint.setColorFilter(colorFilter);

        stepTextPaint = new Paint();
        stepTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        stepTextPaint.setTextAlign(Paint.Align.CENTER);

        phoneBatteryTextPaint = new Paint();
        phoneBatteryTextPaint = createTextPaint(resources.getColor(R.color.digital_phone));
        phoneBatteryTextPaint.setColor(resources.getColor(R.color.digital_phone));
        phoneBatteryTextPaint.setTextAlign(Paint.Align.CENTER);

        phoneBitmapPaint = new Paint();
        phoneBitmapPaint.setColor(resources.getColor(R.color.black));
        phoneBitmapPaint.setFilterBitmap(true);
        phoneBitmapPaint.setTextAlign(Paint.Align.CENTER);
        phoneBitmapPaint.setColorFilter(colorFilter);

        weatherTextPaint = new Paint();
        weatherTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        weatherTextPaint.setTextAlign(Paint.Align.CENTER);

        weatherBitmapPaint = new Paint();
        weatherBitmapPaint.setColor(resources.getColor(R.color.black));
        weatherBitmapPaint.setFilterBitmap(true);
        weatherBitmapPaint.setTextAlign(Paint.Align.CENTER);
        weatherBitmapPaint.setColorFilter(colorFilter);

        clockHandBitmapPaint = new Paint();
        clockHandBitmapPaint.setColor(resources.getColor(R.color.black));
        clockHandBitmapPaint.setFilterBitmap(true);

        colorSecondsTintBitmapPaint = new Paint();
        colorSecondsTintBitmapPaint.setColor(resources.getColor(R.color.black));
        colorSecondsTintBitmapPaint.setFilterBitmap(true);

        colorMinutesTintBitmapPaint = new Paint();
        colorMinutesTintBitmapPaint.setColor(resources.getColor(R.color.black));
        colorMinutesTintBitmapPaint.setFilterBitmap(true);

        numbersBitmapPaint = new Paint();
        numbersBitmapPaint.setStyle(Paint.Style.FILL);
        numbersBitmapPaint.setColor(resources.getColor(R.color.black));
        numbersBitmapPaint.setFilterBitmap(true);

        canvasMaskPaint = new Paint();
        canvasMaskPaint.setColor(Color.BLACK);
        canvasMaskPaint.setFilterBitmap(true);
        // DST_IN keeps what is already on the pallet only where the mask is opaque and scales it
        // by the mask's alpha, so this paint must be drawn after everything else in a frame.
        canvasMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        shortcutPaint = new Paint();
        shortcutPaint.setFilterBitmap(true);
        shortcutBWPaint = new Paint();
        shortcutBWPaint.setFilterBitmap(true);
        // Saturation 0 turns shortcut images gray. The complication code uses this paint instead
        // of shortcutPaint while drawAmbient is true.
        ColorMatrix cMatrix = new ColorMatrix();
        cMatrix.setSaturation(0);
        shortcutBWPaint.setColorFilter(new ColorMatrixColorFilter(cMatrix));

        colorHoursTintBitmapPaint = new Paint();
        colorHoursTintBitmapPaint.setTextAlign(Paint.Align.CENTER);
        colorHoursTintBitmapPaint.setFilterBitmap(true);

        complicationTextPaint = new Paint();
        complicationTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        complicationTextPaint.setTextAlign(Paint.Align.CENTER);
        complicationLongTextPaint = new Paint();
        complicationLongTextPaint = createTextPaint(resources.getColor(R.color.digital_weather));
        complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);

        // Paints for ranged-value bars. compRangedValue1Paint draws the full-length track and
        // compRangedValue2Paint draws the filled part in the seconds colour. Both use round caps,
        // with a 15 px stroke for widgets and 4 px on the face.
        compRangedValue1Paint = new Paint();
        compRangedValue1Paint = createTextPaint(resources.getColor(R.color.white));
        compRangedValue1Paint.setStyle(Paint.Style.STROKE);
        if (isWidget) {
            compRangedValue1Paint.setStrokeWidth(15);
        } else {
            compRangedValue1Paint.setStrokeWidth(4);
        }
        compRangedValue1Paint.setStrokeCap(Paint.Cap.ROUND);
        compRangedValue1Paint.setAntiAlias(true);
        compRangedValue2Paint = new Paint();
        compRangedValue2Paint = createTextPaint(resources.getColor(R.color.white));
        compRangedValue2Paint.setStyle(Paint.Style.STROKE);
        if (isWidget) {
            compRangedValue2Paint.setStrokeWidth(15);
        } else {
            compRangedValue2Paint.setStrokeWidth(4);
        }
        compRangedValue2Paint.setStrokeCap(Paint.Cap.ROUND);
        compRangedValue2Paint.setAntiAlias(true);

        // Only fills the colour fields at this point. The colours reach the paints later, when
        // scaleAllImages calls setThemeOptions and setAmbientScreenColors.
        setThemeColors();

        // scaleAllImages later calls setWeather, which reads the same key again for the icon and
        // replaces currentTemp through setTemp.
        weatherCondition = pelteraData.getInt("weatherCondition", -1);
        currentTemp = "13°";

    }

    /**
     * Copies the five picker colours and the screen mode from preferences, using resource colours
     * as defaults when nothing is stored. It only fills fields; setThemeOptions is what pushes
     * them into paints.
     */
    private void setThemeColors() {
        backgroundColor = sharedPrefs.getInt("backgroundColorPicker", context.getResources().getColor(R.color.holo_blue_dark));
        secondsColor = sharedPrefs.getInt("secondsColorPicker", context.getResources().getColor(R.color.holo_blue_light));
        minutesColor = sharedPrefs.getInt("minutesColorPicker", context.getResources().getColor(R.color.holo_blue_dark));
        hoursColor = sharedPrefs.getInt("hoursColorPicker", context.getResources().getColor(R.color.dark_red));
        textColor = sharedPrefs.getInt("textColorPicker", context.getResources().getColor(R.color.white));
        ambientColor = sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white));
        screenMode = sharedPrefs.getInt("screenMode", OUTLINE_MODE);
    }

    private Resources getResources() {
        return context.getResources();
    }

    /**
     * Re-reads preferences and applies the background, seconds, minutes, hours and text colours.
     * The highlight, number and ambient ids are not applied here, so those paints keep the filter
     * they last received.
     */
    public void setThemeOptions() {
        setThemeColors();

        setupOptions(BACKGROUND_COLOR, backgroundColor);
        setupOptions(SECONDS_COLOR, secondsColor);
        setupOptions(MINUTES_COLOR, minutesColor);
        setupOptions(HOURS_COLOR, hoursColor);
        setupOptions(TEXT_COLOR, textColor);
    }

    // apply a color to the paints belonging to the given color id
    public void setupOptions(int colorId, int color) {
        // The background tint is a flat colour at alpha 30 of 255, about 12 % opacity. It is drawn
        // as a full-face disc only when "isBackgroundSwitch" is on. This check stands apart from
        // the else-if chain below, which has no background branch.
        if (colorId == BACKGROUND_COLOR) {
            backgroundColorTintPaint.setColor(color);
            backgroundColorTintPaint.setAlpha(30);
        }
        if (colorId == HIGHLIGHT2_COLOR) {
            // MULTIPLY scales each channel of the art by the colour. White areas take the colour
            // exactly and black stays black; the other bitmap tints below work the same way.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            highlight2ColorTintPaint.setColorFilter(filter);
        } else if (colorId == NUMBER_COLOR) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            numbersBitmapPaint.setColorFilter(filter);
        } else if (colorId == SECONDS_COLOR) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorSecondsTintBitmapPaint.setColorFilter(filter);
            // The seconds colour also drives the digital seconds text and the filled part of the
            // ranged-value bars.
            digitalSecondsPaint.setColor(color);

            compRangedValue2Paint.setColor(color);
        } else if (colorId == MINUTES_COLOR) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorMinutesTintBitmapPaint.setColorFilter(filter);
        } else if (colorId == HOURS_COLOR) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            colorHoursTintBitmapPaint.setColorFilter(filter);
        } else if (colorId == TEXT_COLOR) {
            // The text colour goes to every text paint and, through SRC_ATOP filters, to the
            // weather, step, watch and phone icon paints, so icons and labels match.
            digitalHourPaint.setColor(color);
            digitalMinutePaint.setColor(color);
            digitalAmPmPaint.setColor(color);
            digitalColonPaint.setColor(color);
            weatherTextPaint.setColor(color);
            stepTextPaint.setColor(color);
            datePaint.setColor(color);
            watchBatteryTextPaint.setColor(color);
            phoneBatteryTextPaint.setColor(color);
            complicationTextPaint.setColor(color);
            complicationLongTextPaint.setColor(color);

            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            weatherBitmapPaint.setColorFilter(colorFilter);
            stepTextPaint.setColorFilter(colorFilter);
            watchBitmapPaint.setColorFilter(colorFilter);
            phoneBitmapPaint.setColorFilter(colorFilter);
        } else if (colorId == HIGHLIGHT1_COLOR) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            highlight1ColorTintPaint.setColorFilter(filter);
        } else if (colorId == AMBIENT_COLOR) {
            // The ambient colour becomes a MULTIPLY filter on the ring and tick paint and on
            // clockHandBitmapPaint, which draws the ambient hands and the selector, and it becomes
            // the plain colour of tickPaint. resetHandsFilter removes the hand filter again.
            PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            ambientColorTintPaint.setColorFilter(filter);
            tickPaint.setColor(color);
            PorterDuffColorFilter aFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
            clockHandBitmapPaint.setColorFilter(aFilter);
        }
    }

    /**
     * Discards clockHandBitmapPaint and builds a fresh white paint with bitmap filtering and no
     * colour filter, so a tint from outline ambient mode does not carry over to the normal hands.
     */
    private void resetHandsFilter() {
        clockHandBitmapPaint.reset();
        clockHandBitmapPaint = new Paint();
        clockHandBitmapPaint.setColor(Color.WHITE);
        clockHandBitmapPaint.setFilterBitmap(true);
    }

    /**
     * Chooses the colour set for the current state. With "inAmbientMode" or "isAlwaysAmbient" set,
     * outline mode paints all text, icons, seconds and hands in the ambient colour, grayscale sets
     * the background, hands and text to white, and any other mode restores the theme. Outside
     * ambient the theme is restored. drawBackground and drawAnalog repeat the same three-way
     * branch, so a change to one needs the same change in the others.
     */
    public void setAmbientScreenColors() {
        if (sharedPrefs.getBoolean("inAmbientMode", false)) {
            if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(TEXT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(SECONDS_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(AMBIENT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
            } else if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == GRAYSCALE_MODE) {
                // Grayscale keeps the normal bitmaps. A white MULTIPLY filter leaves their pixels
                // unchanged, and the background tint becomes white at alpha 30.
                resetHandsFilter();
                setupOptions(BACKGROUND_COLOR, Color.WHITE);
                setupOptions(SECONDS_COLOR, Color.WHITE);
                setupOptions(MINUTES_COLOR, Color.WHITE);
                setupOptions(HOURS_COLOR, Color.WHITE);
                setupOptions(TEXT_COLOR, Color.WHITE);
            } else {
                resetHandsFilter();
                setThemeOptions();
            }
        } else if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                setColor(sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(TEXT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(SECONDS_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
                setupOptions(AMBIENT_COLOR, sharedPrefs.getInt("ambientColorPicker", context.getResources().getColor(R.color.white)));
            } else if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == GRAYSCALE_MODE) {
                resetHandsFilter();
                setupOptions(BACKGROUND_COLOR, Color.WHITE);
                setupOptions(SECONDS_COLOR, Color.WHITE);
                setupOptions(MINUTES_COLOR, Color.WHITE);
                setupOptions(HOURS_COLOR, Color.WHITE);
                setupOptions(TEXT_COLOR, Color.WHITE);
            } else {
                resetHandsFilter();
                setThemeOptions();
            }
        } else {
            resetHandsFilter();
            setThemeOptions();
        }
    }

    /**
     * Uses the face typeface, so it gives a usable paint only after setupEverything has loaded
     * DIGITAL_NORMAL_TYPEFACE.
     */
    private Paint createTextPaint(int textColor) {
        return createTextPaint(textColor, DIGITAL_NORMAL_TYPEFACE);
    }

    protected Paint createTextPaint(int defaultInteractiveColor, Typeface typeface) {
        Paint paint = new Paint();
        paint.setColor(defaultInteractiveColor);
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Restores the default sizes of eight text paints through resetTextPaint, which scales each
     * size from a 300 px design. For example, on a 450 px face the hour paint gets 35 × 1.5 = 52.5
     * px. resizePaintTextSize calls this method before it shrinks a paint, so any paint listed
     * here loses an earlier shrink on the next fitting call.
     */
    public void setPaintTextSizes() {
        isRound = true;

        resetTextPaint(digitalHourPaint, 170, 35);
        resetTextPaint(digitalMinutePaint, 60, 23);
        resetTextPaint(digitalAmPmPaint, 55, 13);
        resetTextPaint(digitalSecondsPaint, 70, 17);
        resetTextPaint(digitalColonPaint, 74, 27);
        resetTextPaint(watchBatteryTextPaint, 73, 18);
        resetTextPaint(phoneBatteryTextPaint, 73, 18);
        resetTextPaint(weatherTextPaint, 80, 18);
    }

    /**
     * Pads to two digits: 7 becomes "07" and 12 stays "12". Values above 99 keep all their digits.
     */
    private String formatTwoDigitNumber(int hour) {
        return String.format("%02d", hour);
    }

    /**
     * Calendar.AM is 0 and Calendar.PM is 1; any value other than AM gives the PM string.
     */
    private String getAmPmString(int amPm) {
        return amPm == Calendar.AM ? digital_mAmString : digital_mPmString;
    }

    /**
     * Paints every text paint, including the seconds, and the four icon paints in one colour.
     * setAmbientScreenColors uses it for the outline ambient look, and then adds the ambient hand
     * filter through setupOptions.
     */
    public void setColor(int color) {
        digitalHourPaint.setColor(color);
        digitalColonPaint.setColor(color);
        digitalMinutePaint.setColor(color);
        digitalAmPmPaint.setColor(color);
        digitalSecondsPaint.setColor(color);
        datePaint.setColor(color);
        watchBatteryTextPaint.setColor(color);
        phoneBatteryTextPaint.setColor(color);
        weatherTextPaint.setColor(color);
        stepTextPaint.setColor(color);
        complicationTextPaint.setColor(color);
        complicationLongTextPaint.setColor(color);

        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        watchBitmapPaint.setColorFilter(colorFilter);
        phoneBitmapPaint.setColorFilter(colorFilter);
        weatherBitmapPaint.setColorFilter(colorFilter);
        stepTextPaint.setColorFilter(colorFilter);
    }

    /**
     * Loads every drawable at screen size. setImageScale must run before any scaleImage call,
     * because each scaled size is the drawable's size times scale; while scale is still zero,
     * every size would be zero. Colours are applied before the bitmaps, since those calls only
     * touch paints. drawClock is cleared at the start and set at the end, and setWeather, called
     * in between, also sets it true when it returns.
     */
    public void scaleAllImages() {

        drawClock = false;
        // For example, a screenSize of 450 gives mCenterX = mCenterY = 225.
        screenWidth = screenSize;
        screenHeight = screenSize;
        mCenterX = screenWidth / 2f;
        mCenterY = screenHeight / 2f;


        setImageScale(this.getResources(), R.drawable.watch_bg_background);
        setThemeOptions();
        setAmbientScreenColors();
        setNumbers();


        // Every bitmap is scaled by the same factor, so art made for the background's width lines
        // up with it. At scale 0.5, a 200 × 400 hand becomes 100 × 200.
        backgroundBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_background), screenWidth, false);
        backgroundCentreBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_background_centre), screenWidth, false);
        selectorBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_selector), screenWidth, false);
        selectorAmbientBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_selector_ambient), screenWidth, false);
        hourHandBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_hour), screenWidth, false);
        hourHandColorBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_hour_color), screenWidth, false);
        hourHandAmbientBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_hour_ambient), screenWidth, false);
        minuteHandBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_minute), screenWidth, false);
        minuteHandAmbientBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_minute_ambient), screenWidth, false);
        backgroundMinutesBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_background_minutes_bg), screenWidth, false);
        secondHandBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_hand_second), screenWidth, false);
        backgroundSecondsBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_background_seconds), screenWidth, false);
        datePlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_date), screenWidth, false);
        dateAmbientPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_date_ambient), screenWidth, false);
        batteryPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_battery), screenWidth, false);
        batteryAmbientPlateBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_battery_ambient), screenWidth, false);

        // widget
        if (isWidget) {
            // The frame overlay is loaded only for widgets. setLiveWallpaper(Canvas, float) draws
            // emptyWatch, so a wallpaper build must pass through this branch first, which is why
            // resetEverything sets the widget flag before building.
            setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
        }
        watchIconBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_ic_watch), screenWidth, false);
        phoneIconBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_ic_phone), screenWidth, false);
        stepCounterBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_ic_step_counter), screenWidth, false);

        setWeather();

        canvasMaskBitmap = scaleImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.watch_bg_mask), screenWidth, false);

        // Shadow offsets scale with the art: at scale 0.5 the hour shadow sits 3 px right and 4.5
        // px down.
        hourShadowX = scale * 6;
        hourShadowY = scale * 9;

        minuteShadowX = scale * 6;
        minuteShadowY = scale * 9;

        secondShadowX = scale * 8;
        secondShadowY = scale * 12;
        drawClock = true;
    }

    /**
     * Decodes the reference drawable only to read its width, then recycles it; a 900 px wide
     * drawable on a 450 px screen gives scale 0.5. It borrows the backgroundBitmap field for this,
     * so the caller must load backgroundBitmap again afterwards, as scaleAllImages does.
     */
    private void setImageScale(Resources resources, int id) {
        Log.d(TAG, "setImageScale()");
        backgroundBitmap = BitmapFactory.decodeResource(resources, id);
        scale = (float) screenWidth / (float) backgroundBitmap.getWidth();
        Log.d(TAG, "screenWidth:" + screenWidth);
        Log.d(TAG, "backgroundBitmap.getWidth():" + backgroundBitmap.getWidth());
        Log.d(TAG, "Image Scale:" + scale);
        recycleBitmap(backgroundBitmap);
    }

    /**
     * Multiplies both sides by scale. wantedWidth matters only when smallerOnly is true, and then
     * a bitmap no wider than wantedWidth + 1 is returned unscaled. Every call in this class passes
     * false. Sizes are truncated toward zero, so a 301 px side at scale 0.5 becomes 150.
     */
    private Bitmap scaleImage(Bitmap bitmap, int wantedWidth, boolean smallerOnly) {
        if (smallerOnly) {
            if (bitmap.getWidth() > wantedWidth + 1) {
                return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
            } else {
                return bitmap;
            }
        } else {
            return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true);
        }
    }

    /**
     * Reloads all bitmaps and rebuilds the face for the live wallpaper
     */
    public void resetEverything() {
        // Recycles the current bitmaps, then rebuilds through the widget path so that emptyWatch
        // and the widget frame get loaded. Clearing the widget flag afterwards stops later onDraw
        // calls from rebuilding the widget bitmap or touching the ImageView. Setting the
        // live-wallpaper flag routes output to setLiveWallpaper(Canvas, float).
        recycleAllBitmaps();

        setWidget(true);
        createWatchWidget();
        setWidget(false);
        setLiveWallpaper(true);

        // Clearing the cached strings makes the next frame refit the date and step text sizes,
        // since each is refitted only when its text differs from the cache.
        tempDate = "";
        tempSteps = "";
    }

    /**
     * Draws the watch and its frame onto the live wallpaper canvas
     */
    public void setLiveWallpaper(Canvas wallpaperCanvas, float xOffset) {
        try {
            if (wallpaperCanvas != null) {
                // Both the face and the frame are placed by their centres: xOffset and yOffset are
                // where the watch centre lands on the wallpaper.
                float yOffset = 0;

                // Wallpaper screen size
                if (sharedPrefs.getInt("wallpaperSize", Utils.WALLPAPER_SMALL) != Utils.WALLPAPER_LARGE) {
                    // Any size other than large ignores the caller's xOffset and centres the watch
                    // horizontally; only the large setting keeps the offset passed in.
                    xOffset = wallpaperCanvas.getWidth() / 2;
                }

                // Wallpaper screen placement
                if (sharedPrefs.getInt("wallpaperPlacement", Utils.WALLPAPER_TOP) == Utils.WALLPAPER_TOP) {
                    // Top placement puts the centre 2.5 % of the height down, plus half the frame
                    // height. A 2000 px tall canvas and a 600 px frame give 50 + 300 = 350.
                    yOffset = wallpaperCanvas.getHeight() * 0.025f;
                    yOffset = yOffset + emptyWatch.getHeight() / 2;
                } else if (sharedPrefs.getInt("wallpaperPlacement", Utils.WALLPAPER_TOP) == Utils.WALLPAPER_MIDDLE) {
                    // Middle placement puts the centre at 66 % of the height minus half the frame:
                    // 1320 − 300 = 1020 for the same sizes.
                    yOffset = wallpaperCanvas.getHeight() * 0.66f;
                    yOffset = yOffset - emptyWatch.getHeight() / 2;
                } else {
                    // Bottom placement puts the centre at 86 % of the height minus half the frame:
                    // 1720 − 300 = 1420 for the same sizes.
                    yOffset = wallpaperCanvas.getHeight() - (wallpaperCanvas.getHeight() * 0.14f);
                    yOffset = yOffset - emptyWatch.getHeight() / 2;
                }
                // The face is drawn first and the frame second, both centred on the same point, so
                // the frame overlays the face.
                wallpaperCanvas.drawBitmap(palletBitmap, xOffset - palletBitmap.getWidth() / 2, yOffset - palletBitmap.getHeight() / 2, backgroundBitmapPaint);
                wallpaperCanvas.drawBitmap(emptyWatch, xOffset - emptyWatch.getWidth() / 2, yOffset - emptyWatch.getHeight() / 2, backgroundBitmapPaint);
            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory error triggers the same rebuild as resetEverything, without
            // clearing the text caches; this call draws nothing more.
            e.printStackTrace();
            recycleAllBitmaps();

            setWidget(true);
            createWatchWidget();
            setWidget(false);
            setLiveWallpaper(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the last widget frame fitted to the display. When the display's shorter side is
     * larger than the frame's width, the frame is returned as it is; otherwise it is scaled to a
     * square of that side. A 1080 × 2340 display and a 1400 px frame give 1080 × 1080.
     * widgetBitmap is built only by onDraw in widget mode, so that must run first. A failed resize
     * returns null.
     */
    public Bitmap getWidgetBitmap() {
        Bitmap resizedBitmap = null;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        if (smaller(width, height) > widgetBitmap.getWidth()) {
            resizedBitmap = widgetBitmap;
        } else {
            try {
                resizedBitmap = resizeBitmap(widgetBitmap, smaller(width, height), smaller(width, height));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resizedBitmap;
    }

    /**
     * Picks one of eight frame drawables by the stored "widgetImage" index, 0 to 7. Each is loaded
     * through Utils.getBitmapFromResource with screenSize × 1.48 as the size argument. Any other
     * index leaves emptyWatch as it was.
     */
    public void setupWidgetImage(int imageId) {
        switch (imageId) {
            case 0:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_huawei, screenSize * 1.48f);
                break;
            case 1:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_diesel, screenSize * 1.48f);
                break;
            case 2:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_armani_2, screenSize * 1.48f);
                break;
            case 3:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_armani_1, screenSize * 1.48f);
                break;
            case 4:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_grayson, screenSize * 1.48f);
                break;
            case 5:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_sophie, screenSize * 1.48f);
                break;
            case 6:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_mavado, screenSize * 1.48f);
                break;
            case 7:
                emptyWatch = Utils.getBitmapFromResource(getResources(), R.drawable.widget_huawei_2, screenSize * 1.48f);
                break;
        }
    }

    /**
     * Scales to exactly maxWidth × maxHeight without keeping the aspect ratio. Errors are printed
     * and null is returned.
     */
    private Bitmap resizeBitmap(Bitmap image, int maxWidth, int maxHeight) {
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createScaledBitmap(image, maxWidth, maxHeight, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resizedBitmap;
    }

    /**
     * This returns the smaller of the two values. For example, 1080 x 2340
     * gives 1080.
     */
    private int smaller(int w, int h) {
        if (w > h) {
            return h;
        } else {
            return w;
        }
    }


    //////////////// Draw Watch //////////////////

    public void setNumbers() {
    }

    private void drawNumbers(Canvas canvas) {

    }

    /**
     * Draws 12 radial lines from an inner radius out to the rim, one every 30°. Using sin for x
     * and −cos for y puts tick 0 at twelve o'clock and goes clockwise, since screen y grows
     * downward. Faces larger than 300 px get 50 px ticks and smaller ones 10 px ticks; a 450 px
     * face gives an inner radius of 225 − 50 = 175.
     */
    private void drawTicks(Canvas canvas) {
        float innerTickRadius;
        if (screenSize > 300) {
            innerTickRadius = mCenterX - 50;
        } else {
            innerTickRadius = mCenterX - 10;
        }
        float outerTickRadius = mCenterX;
        for (int i = 0; i < 12; i++) {
            float angle = (float) (i * Math.PI * 2 / 12);
            float innerX = (float) Math.sin(angle) * innerTickRadius;
            float innerY = (float) -Math.cos(angle) * innerTickRadius;
            float outerX = (float) Math.sin(angle) * outerTickRadius;
            float outerY = (float) -Math.cos(angle) * outerTickRadius;
            canvas.drawLine(mCenterX + innerX, mCenterY + innerY,
                    mCenterX + outerX, mCenterY + outerY, ambientColorTintPaint);
        }
    }

    /**
     * Function to refresh the clock
     */
    public void onDraw() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "onDraw");
        }

        // Draws one frame into the pallet and hands it to its output. The layers go in order:
        // background, digital slot, the other complications, then the hands, so the hands stay on
        // top. The mask comes last.
        long now = System.currentTimeMillis();
        time.setToNow();

        // Widgets re-read the weather, frame image, colours and time zones from preferences on
        // every frame, so a settings change reaches them without a rebuild.
        if (isWidget) {
            setWeather();
            setupWidgetImage(sharedPrefs.getInt("widgetImage", 0));
            setAmbientScreenColors();
            setTimeZones();
        }

        // Without drawClock, only a black disc is drawn. Without isWatchfaceReady, nothing is
        // drawn before the mask.
        if (drawClock) {

            if (isWatchfaceReady) {

                drawBackground(canvas);

                // The digital slot is drawn even when drawComps() is false, so the time stays
                // visible in ambient while the other complications are hidden.
                drawComplications(COMPLICATION_DIGITAL, null, null, null, canvas);

                if (drawComps()) {
                    drawDigital(canvas, now);
                }

                drawAnalog(canvas, time);
            }
        } else {
            // The radius is half the width, so the disc fills the circle inscribed in the square.
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 1, backgroundPaint);
        }

        try {
            // The mask is applied on every path. A mask bitmap that scaleAllImages has not loaded
            // yet makes drawBitmap throw, which is caught and printed.
            canvas.drawBitmap(canvasMaskBitmap, 0, 0, canvasMaskPaint);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (isWidget) {
            // The widget canvas is 1.4 times the face, so a 500 px face sits centred in 700 px
            // with 100 px on each side under the frame. A new bitmap is allocated on every widget
            // frame.
            widgetBitmap = Bitmap.createBitmap((int) (screenSize * 1.4), (int) (screenSize * 1.4), Bitmap.Config.ARGB_8888);
            Canvas widgetCanvas = new Canvas(widgetBitmap);
            widgetCanvas.drawBitmap(palletBitmap, widgetCanvas.getWidth() / 2 - palletBitmap.getWidth() / 2, widgetCanvas.getHeight() / 2 - palletBitmap.getHeight() / 2, backgroundBitmapPaint);
            widgetCanvas.drawBitmap(emptyWatch, widgetCanvas.getWidth() / 2 - emptyWatch.getWidth() / 2, widgetCanvas.getHeight() / 2 - emptyWatch.getHeight() / 2, backgroundBitmapPaint);
        } else if (!isLiveWallpaper && imageView != null) {
            // setImageBitmap receives the same pallet object on every frame.
            imageView.setImageBitmap(palletBitmap);
        }
    }

    // 1 Background
    private void drawBackground(Canvas canvas) {

        // Sets drawAmbient, which every complication branch reads to choose its plate bitmaps and
        // paints, so this must run before drawComplications in a frame. Outline mode under ambient
        // or always-ambient gets the ring background; every other case gets the rotating art.
        if (sharedPrefs.getBoolean("inAmbientMode", false)) {
            if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                drawAmbient = true;
                backgroundAmbient(canvas);
            } else {
                drawAmbient = false;
                backgroundNonAmbient(canvas);
            }
        } else if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                drawAmbient = true;
                backgroundAmbient(canvas);
            } else {
                drawAmbient = false;
                backgroundNonAmbient(canvas);
            }
        } else {
            drawAmbient = false;
            backgroundNonAmbient(canvas);
        }
    }


    /**
     * Clears the face to a black disc and draws two rings at 53 % and 73 % of the radius, about
     * 119 px and 164 px on a 450 px face. The rings are stroked in white through
     * ambientColorTintPaint, whose MULTIPLY filter turns white into the ambient colour. The paint
     * stays in stroke style afterwards.
     */
    private void backgroundAmbient(Canvas canvas) {
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 1, backgroundPaint);
        ambientColorTintPaint.setStyle(Paint.Style.STROKE);
        ambientColorTintPaint.setColor(context.getResources().getColor(R.color.white));
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 0.53f, ambientColorTintPaint);
        ambientColorTintPaint.setStyle(Paint.Style.STROKE);
        ambientColorTintPaint.setColor(context.getResources().getColor(R.color.white));
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 0.73f, ambientColorTintPaint);
    }

    /**
     * Current rotation angles in degrees. They are kept between frames, so the rotation resumes
     * where it stopped.
     */
    private int backgroundRotateDegree;
    private int backgroundCenterRotateDegree;

    /**
     * Moves the angle back by speedValue on each frame, which turns the art counterclockwise on
     * screen, and resets it to 0 once it reaches −360 or below. At speed 2 it reaches −360 after
     * 180 frames. The reset drops any overshoot: from −358 at speed 5 the angle goes to −363, then
     * to 0 rather than −3.
     */
    private void setBackgroundRotateDegree(int speedValue) {
        backgroundRotateDegree -= speedValue;
        if (backgroundRotateDegree <= -360) {
            backgroundRotateDegree = 0;
        }
    }

    private void setBackgroundCenterRotateDegree(int speedValue) {
        backgroundCenterRotateDegree -= speedValue;
        if (backgroundCenterRotateDegree <= -360) {
            backgroundCenterRotateDegree = 0;
        }
    }

    /**
     * Draws the outer art, the optional tint disc, the middle minutes ring and the fixed centre
     * piece. The outer art and the ring advance only when animation is on and the face is not
     * ambient, not always-ambient and not a widget; otherwise they are drawn at the last angle
     * reached. The ring turns by the speed preference plus 5, so at the default of 2 it moves 7°
     * per frame while the outer art moves 2°.
     */
    private void backgroundNonAmbient(Canvas canvas) {
        // Background
        if (sharedPrefs.getBoolean("inAmbientMode", false) || !sharedPrefs.getBoolean("isAnimated", false) || isWidget || sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            // save and restore bracket the rotation, so the layers drawn later are not rotated.
            canvas.save();
            canvas.rotate(backgroundRotateDegree, mCenterX, mCenterY);
            canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundBitmapPaint);
            canvas.restore();
        } else {
            setBackgroundRotateDegree(sharedPrefs.getInt("animationSpeed", 2));
            canvas.save();
            canvas.rotate(backgroundRotateDegree, mCenterX, mCenterY);
            canvas.drawBitmap(backgroundBitmap, 0, 0, backgroundBitmapPaint);
            canvas.restore();
        }

        // The tint disc covers the whole face at alpha 30 over the rotating art.
        if (sharedPrefs.getBoolean("isBackgroundSwitch", false)) {
            canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2 * 1, backgroundColorTintPaint);
        }


        // Minutes
        if (sharedPrefs.getBoolean("inAmbientMode", false) || !sharedPrefs.getBoolean("isAnimated", false) || isWidget || sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
            canvas.save();
            canvas.rotate(backgroundCenterRotateDegree, mCenterX, mCenterY);
            // Placing the ring by subtracting half its size makes it turn about its own centre,
            // which coincides with mCenterX, mCenterY.
            canvas.drawBitmap(backgroundMinutesBitmap, canvas.getWidth()/2 - backgroundMinutesBitmap.getWidth()/2, canvas.getHeight()/2 - backgroundMinutesBitmap.getHeight()/2, backgroundBitmapPaint);
            canvas.restore();
        } else {
            setBackgroundCenterRotateDegree(sharedPrefs.getInt("animationSpeed", 2) + 5);
            canvas.save();
            canvas.rotate(backgroundCenterRotateDegree, mCenterX, mCenterY);
            canvas.drawBitmap(backgroundMinutesBitmap, canvas.getWidth()/2 - backgroundMinutesBitmap.getWidth()/2, canvas.getHeight()/2 - backgroundMinutesBitmap.getHeight()/2, backgroundBitmapPaint);
            canvas.restore();
        }

        // The centre piece is drawn last in this method and is not rotated.
        canvas.drawBitmap(backgroundCentreBitmap, canvas.getWidth() / 2 - backgroundCentreBitmap.getWidth() / 2, canvas.getHeight() / 2 - backgroundCentreBitmap.getHeight() / 2, backgroundBitmapPaint);


    }

    /**
     * Filled during setup. drawBackground rewrites drawAmbient on every frame.
     */
    private PelteraData pelteraData;
    private int screenMode;
    private int backgroundColor;
    private int secondsColor;
    private int minutesColor;
    private int hoursColor;
    private int ambientColor;
    private boolean drawAmbient;

    /**
     * Loads a third-party complication icon for slot pos from a fixed icons folder on external
     * storage. The file name joins the preferences-file prefix and the slot name, for example
     * "MysticSpinner_COMPLICATION_WEATHER_icon.png" for slot 4. Without WRITE_EXTERNAL_STORAGE
     * granted, it returns null without touching storage. For a pos outside 0 to 5, fImage stays
     * null, the decode attempt throws, and null is returned. The file is decoded on every call.
     */
    private Bitmap getIcon(int pos) {
        File fImage = null;
        Bitmap mBitmap = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File sdcardPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            File myDir = new File(sdcardPath, "FaceForge/WatchFaces/icons");
            String[] prefsNameParts = SHARED_PREF_NAME.split("_");
            String fileName = "";
            switch (pos) {
                case 0:
                    fileName = prefsNameParts[0] + "_" + "COMPLICATION_DIGITAL_icon.png";
                    fImage = new File(myDir + "/" + fileName);
                    break;
                case 1:
                    fileName = prefsNameParts[0] + "_" + "COMPLICATION_DATE_icon.png";
                    fImage = new File(myDir + "/" + fileName);
                    break;
                case 2:
                    fileName = prefsNameParts[0] + "_" + "COMPLICATION_WATCH_icon.png";
                    fImage = new File(myDir + "/" + fileName);
                    break;
                case 3:
                    fileName = prefsNameParts[0] + "_" + "COMPLICATION_PHONE_icon.png";
                    fImage = new File(myDir + "/" + fileName);
                    break;
                case 4:
                    fileName = prefsNameParts[0] + "_" + "COMPLICATION_WEATHER_icon.png";
                    fImage = new File(myDir + "/" + fileName);
                    break;
                case 5:
                    fileName = prefsNameParts[0] + "_" + "COMPLICATION_STEP_icon.png";
                    fImage = new File(myDir + "/" + fileName);
                    break;
            }

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // decodeFile returns null for a missing or unreadable file, so a missing icon
                // yields null rather than an exception.
                mBitmap = BitmapFactory.decodeFile(fImage.getAbsolutePath(), options);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return mBitmap;
    }


    /**
     * Fits the bitmap inside a maxImageSize square while keeping its aspect ratio, by using the
     * smaller of the two ratios. A 200 × 100 bitmap with maxImageSize 50 gets ratio 0.25 and
     * becomes 50 × 25. Small images are enlarged the same way. For a null bitmap, the exception is
     * printed and null is returned.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float maxImageSize, boolean filter) {
        try {
            float ratio = Math.min(maxImageSize / bitmap.getWidth(), maxImageSize / bitmap.getHeight());
            int width = Math.round(ratio * bitmap.getWidth());
            int height = Math.round(ratio * bitmap.getHeight());

            return Bitmap.createScaledBitmap(bitmap, width, height, filter);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // ticker text, string, start position, max length
    private String getTickerText(String tickerText, int position, int maxLength) {
        // Returns a window of maxLength characters starting at position, or the rest of the text
        // when the window would run past the end; text no longer than maxLength comes back whole.
        // "Hello World" with maxLength 5 gives "lo Wo" from position 3 and "rld" from position 8.
        // A position past the end makes substring throw; the exception is caught and the full text
        // is returned.
        String textToDraw = tickerText;
        if (textToDraw.length() > maxLength) {  // text longer than max length
            try {
                int length = textToDraw.length();
                if (position + maxLength < length) {
                    textToDraw = textToDraw.substring(position, maxLength + position);
                } else {
                    textToDraw = textToDraw.substring(position, length);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return textToDraw;
    }

    // ticker text, increment
    private int setStartCharacter(String tickerText, int position, int increment) {
        // Advances the ticker start by one character only when increment is 0, wrapping to 0 from
        // the last index. On an 11-character text, position 9 becomes 10 and 10 becomes 0. Any
        // other increment returns the position unchanged.
        if (increment == 0) {
            if (position < tickerText.length() - 1) {
                position = position + 1;
            } else {
                position = 0;
            }
        }
        return position;
    }


    /**
     * Lowers the paint's size one pixel at a time until text fits within maxWidth, leaves the
     * paint at that size, and returns it. It first calls setPaintTextSizes, which restores the
     * eight default sizes, including this paint's size when it is one of them. A string 60 px wide
     * at size 20 with maxWidth 45 ends near 15 px, since width grows roughly in proportion to
     * size. Empty text measures 0, so the loop exits at once.
     */
    private float resizePaintTextSize(String text, float maxWidth, Paint paint) {
        setPaintTextSizes();
        float textSize = paint.getTextSize();
        boolean formatted = false;
        while (!formatted) {
            if (paint.measureText(text) > maxWidth) { // text too wide
                textSize = textSize - 1;
                paint.setTextSize(textSize);
            } else {
                formatted = true;
            }
        }
        return textSize;
    }

    /**
     * Cycles a counter through 0, 1, 2, 3, 4 and back to 0: values up to 3 go up by one, and
     * anything above 3 resets to 0.
     */
    private int updateLongTextRefresh(int longTextRefresh) {
        if (longTextRefresh <= 3) {
            longTextRefresh++;
        } else {
            longTextRefresh = 0;
        }
        return longTextRefresh;
    }


    // location on screen, bitmap, text 1, text 2
    private void drawComplications(int location, Bitmap bitmap, String text1, String text2, Canvas canvas) {

        // Draw complication
        if (text1 == null) {
            // Null texts become empty, so the later length checks and concatenations do not see
            // null.
            text1 = "";
        }

        if (text2 == null) {
            text2 = "";
        }

        String text = text1 + " " + text2;
        float distance;
        float width;
        float padding;

        // Dispatches on the slot. Each slot draws its built-in content unless its
        // "isThirdPartyComp…" preference is on; it then draws data decoded from its
        // "COMPLICATION_…_DATA" string. For the digital, weather and step slots, the third-party
        // layouts are tried in this order: small image, icon, long text, ranged value, short text.
        // The date and watch slots have only the long-text and short-text layouts.
        switch (location) {
            case COMPLICATION_DIGITAL:
                // The built-in digital time is drawn only when "isDigitalSwitch" is on. It reads
                // the clock itself, so it follows digitalCalendar's zone.
                if (!sharedPrefs.getBoolean("isThirdPartyCompDigital", false)) {

                    // Draw digital big time
                    long now = System.currentTimeMillis();
                    digitalCalendar.setTimeInMillis(now);
                    date.setTime(now);

                    String sec = formatTwoDigitNumber(digitalCalendar.get(Calendar.SECOND));
                    // Positions are proportional. On a 450 px face the time is centred at x 216
                    // with its baseline near y 244, and AM/PM sits at x 315.
                    digital_time_yOffset = (float) (canvas.getHeight() * 0.543);
                    digital_time_xOffset = (float) (canvas.getWidth() * 0.48);

                    digital_amPm_yOffset = (float) (canvas.getHeight() * 0.543);
                    digital_amPm_xOffset = (float) (canvas.getWidth() * 0.700);

                    float digital_second_xOffset = 0;
                    float digital_second_yOffset = 0;
                    digital_second_yOffset = canvas.getHeight() / 2 + (canvas.getHeight() * 0.19f);
                    digital_second_xOffset = canvas.getWidth() / 2 + (canvas.getWidth() * 0.16f);

                    if (sharedPrefs.getBoolean("isDigitalSwitch", true)) {
                        String time;
                        // 24-hour mode pads the hour to two digits, as in 00:05. 12-hour mode
                        // leaves the hour unpadded and shows hour 0 as 12, so five past midnight
                        // reads 12:05 with AM.
                        if (sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                            time = formatTwoDigitNumber(digitalCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + formatTwoDigitNumber(digitalCalendar.get(Calendar.MINUTE));
                        } else {
                            int hour = digitalCalendar.get(Calendar.HOUR);
                            if (hour == 0) {
                                hour = 12;
                            }
                            time = String.valueOf(hour) + ":" + formatTwoDigitNumber(digitalCalendar.get(Calendar.MINUTE));
                        }
                        canvas.drawText(time, digital_time_xOffset, digital_time_yOffset, digitalHourPaint);
                        // AM/PM is drawn only in 12-hour mode.
                        if (!sharedPrefs.getBoolean("isArmyTimeSwitch", false)) {
                            canvas.drawText(getAmPmString(digitalCalendar.get(Calendar.AM_PM)), digital_amPm_xOffset, digital_amPm_yOffset, digitalAmPmPaint);
                        }
                    }
                } else {
                    /////////////////// Complications //////////////
                    digitalCenterX = canvas.getWidth() / 2;
                    // Digital slot geometry: the canvas centre, with a text width of 46.4 % and
                    // padding of 10 % of the height, about 208.8 px and 45 px on a 450 px face.
                    digitalCenterY = canvas.getHeight() / 2;
                    width = canvas.getHeight() * 0.46406250f;
                    padding = canvas.getHeight() * 0.1f;

                    // The stored string splits on "_" into seven or more fields: show-icon flag,
                    // text1, text2, value, minimum, maximum and long-text flag. With fewer fields
                    // the defaults remain: no icon, short text, and value −1, which the ranged
                    // branch treats as no value. A text containing "_" shifts every later field,
                    // and the three numeric fields must parse as floats.
                    String data = sharedPrefs.getString("COMPLICATION_DIGITAL_DATA", "");
                    String[] processedData = data.split("_");

                    boolean showIcon = false;
                    boolean longTextComplication = false;
                    float value = -1f;
                    float minValue = -1f;
                    float maxValue = -1f;

                    if (processedData.length >= 7) {
                        showIcon = Boolean.parseBoolean(processedData[0]);
                        longTextComplication = Boolean.parseBoolean(processedData[6]);
                        text1 = processedData[1];
                        text2 = processedData[2];
                        value = Float.parseFloat(processedData[3]);
                        minValue = Float.parseFloat(processedData[4]);
                        maxValue = Float.parseFloat(processedData[5]);
                    }

                    // getIcon returns null when the permission or the file is missing; the
                    // branches below that need a bitmap are then skipped.
                    if (showIcon) {
                        bitmap = getIcon(location);
                    }

                    float canvasRatio = 1;
                    float increase;

                    // A shortcut image is sized to 13.4 % of the screen width, about 60 px on a
                    // 450 px face. It is drawn at full size when text2 is "1" and at 75 %
                    // otherwise, and in grayscale while ambient.
                    if (text1.equals("TYPE-SMALL-IMAGE") && bitmap != null) { // Shortcut
                        if (bitmap != null) {
                            float tempSize = screenWidth * 0.13428357f; // Complication bitmap width
                            if (text2.equals("1")) {
                                bitmap = scaleBitmap(bitmap, tempSize, true);
                            } else {
                                bitmap = scaleBitmap(bitmap, tempSize * 0.75f, true);
                            }

                            if (drawAmbient) {
                                canvas.drawBitmap(bitmap, digitalCenterX - bitmap.getWidth() / 2, digitalCenterY - bitmap.getHeight() / 2, shortcutBWPaint);
                            } else {
                                canvas.drawBitmap(bitmap, digitalCenterX - bitmap.getWidth() / 2, digitalCenterY - bitmap.getHeight() / 2, shortcutPaint);
                            }
                        }
                    } else if (text1.equals("TYPE-ICON") && bitmap != null) { // Icon
                        if (bitmap != null) {
                            // An icon fits a square of the padding size, 45 px on a 450 px face,
                            // and takes the text colour through weatherBitmapPaint's SRC_ATOP
                            // filter.
                            float tempSize = padding * (1 * canvasRatio); // Complication bitmap width
                            bitmap = scaleBitmap(bitmap, tempSize, true);
                            canvas.drawBitmap(bitmap, digitalCenterX - bitmap.getWidth() / 2, digitalCenterY - bitmap.getHeight() / 2, weatherBitmapPaint);
                        }
                    } else if (longTextComplication) {  // Long complication

                        // Long text is wrapped by setLongText into lines of about 22 characters.
                        // With an icon, only the first line is drawn beside it; without one, a
                        // second line goes below the first when it has text.
                        if (text1.length() >= 1) {

                            // 2 lines max
                            ArrayList<String> lines = setLongText(text1, 22);

                            complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);
                            if (bitmap != null) {
                                increase = 0.8f;
                                bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);

                                // resetTextPaint sets the paint's base size, then
                                // resizePaintTextSize shrinks it until the first line fits in the
                                // width left beside the icon.
                                resetTextPaint(complicationLongTextPaint, 75, 14);
                                distance = width - bitmap.getWidth();
                                float scaledTextSize = resizePaintTextSize(lines.get(0), distance, complicationLongTextPaint);

                                // The text is centred 0.6 icon widths right of the slot centre,
                                // and the icon is placed left of it by half the text width, so the
                                // pair sits around the centre. A baseline 0.36 text sizes below
                                // centre puts the glyphs roughly on the centre line.
                                canvas.drawText(lines.get(0), digitalCenterX + (bitmap.getWidth() * 0.6f), digitalCenterY + (complicationLongTextPaint.getTextSize() * 0.36f), complicationLongTextPaint);
                                canvas.drawBitmap(bitmap, digitalCenterX - complicationLongTextPaint.measureText(lines.get(0)) / 2 - bitmap.getWidth() / 2, digitalCenterY - bitmap.getHeight() / 2, weatherBitmapPaint);
                            } else {
                                if (lines.get(1) != "") {
                                    // Draw above and below
                                    resetTextPaint(complicationLongTextPaint, 75, 14);

                                    distance = width;
                                    float size1 = resizePaintTextSize(lines.get(0), distance, complicationLongTextPaint);
                                    float size2 = resizePaintTextSize(lines.get(1), distance, complicationLongTextPaint);

                                    // Fitting the second line starts from the size the first fit
                                    // left, because setPaintTextSizes does not reset this paint,
                                    // so the final size fits both lines. The baselines sit 0.2
                                    // text sizes above and 0.8 below centre, which is 4 px above
                                    // and 16 px below at a size of 20.
                                    canvas.drawText(lines.get(0), digitalCenterX, digitalCenterY - (complicationLongTextPaint.getTextSize() * 0.20f), complicationLongTextPaint);
                                    canvas.drawText(lines.get(1), digitalCenterX, digitalCenterY + (complicationLongTextPaint.getTextSize() * 0.80f), complicationLongTextPaint);
                                } else {
                                    // Draw in middle
                                    resetTextPaint(complicationLongTextPaint, 75, 14);

                                    distance = width;
                                    float scaledTextSize = resizePaintTextSize(lines.get(0), distance, complicationLongTextPaint);

                                    canvas.drawText(lines.get(0), digitalCenterX, digitalCenterY + (complicationLongTextPaint.getTextSize() * 0.35f), complicationLongTextPaint);
                                }
                            }
                        }
                    } else if (value != -1f) { // Ranged Value
                        float complicationSize = width;
                        increase = 0.7f;
                        String fillLength;

                        // A ranged value draws a track the full slot width and a fill proportional
                        // to value over the range. Width 208.8, range 0 to 100 and value 25 give a
                        // 52.2 px fill. With a negative minimum the range is the maximum plus the
                        // minimum's magnitude, so −50 to 50 gives 100. The track is hidden in
                        // ambient. Both lines sit 0.3 paddings below centre, 13.5 px on a 450 px
                        // face.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Background complication progress line
                            distance = minValue < 0 ? maxValue + (-1 * minValue) : maxValue - minValue;
                            fillLength = ((complicationSize / distance) * (value < 0 ? value + (-1 * value) : value)) + "";
                            if (!drawAmbient) {
                                canvas.drawLine(digitalCenterX - (complicationSize / 2), digitalCenterY + (padding * 0.3f), digitalCenterX + (complicationSize / 2), digitalCenterY + (padding * 0.3f), compRangedValue1Paint);
                            }

                            // Filled complication progress line
                            canvas.drawLine(digitalCenterX - (complicationSize / 2), digitalCenterY + (padding * 0.3f), digitalCenterX - complicationSize / 2 + Float.parseFloat(fillLength), digitalCenterY + (padding * 0.3f), compRangedValue2Paint);
                        }

                        // The icon is loaded again here; when showIcon is true, it replaces the
                        // one loaded above.
                        if (showIcon) {
                            bitmap = getIcon(location);
                        }

                        if (bitmap != null) {
                            bitmap = scaleBitmap(bitmap, padding * (increase * canvasRatio), true);

                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width - bitmap.getWidth();
                            float scaledTextSize = resizePaintTextSize(text1, distance, complicationTextPaint);

                            // The ranged text sits just above the bar. Its baseline is 0.07 text
                            // sizes below centre, and the icon's top is 0.8 of its height above
                            // centre, so its bottom is 0.2 of its height below.
                            canvas.drawText(text1, digitalCenterX + (bitmap.getWidth() * 0.55f), digitalCenterY + (complicationTextPaint.getTextSize() * 0.07f), complicationTextPaint);
                            canvas.drawBitmap(bitmap, digitalCenterX - complicationTextPaint.measureText(text1) * 0.55f - bitmap.getWidth() / 2, digitalCenterY - bitmap.getHeight() * 0.80f, weatherBitmapPaint);
                        } else {
                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width;
                            float scaledTextSize = resizePaintTextSize(text1 + " " + text2, distance, complicationTextPaint);

                            canvas.drawText(text1 + " " + text2, digitalCenterX, digitalCenterY + (complicationTextPaint.getTextSize() * 0.07f), complicationTextPaint);
                        }

                    } else { // Short Text
                        // Short text uses digitalHourPaint, the big time paint, shrunk to fit.
                        // With an icon only text1 is drawn; without one, text1 and text2 are
                        // joined by a space.
                        if (text1.length() >= 1) {

                            if (bitmap != null) {
                                increase = 1f;
                                bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);

                                // Draw to the right
                                distance = width - bitmap.getWidth();
                                float scaledTextSize = resizePaintTextSize(text1, distance, digitalHourPaint);

                                canvas.drawText(text1, digitalCenterX + (bitmap.getWidth() * 0.6f), digitalCenterY + (digitalHourPaint.getTextSize() * 0.36f), digitalHourPaint);
                                canvas.drawBitmap(bitmap, digitalCenterX - digitalHourPaint.measureText(text1) / 2 - bitmap.getWidth() / 2, digitalCenterY - bitmap.getHeight() / 2, watchBitmapPaint);
                            } else {
                                distance = width;
                                float scaledTextSize = resizePaintTextSize(text1 + " " + text2, distance, digitalHourPaint);
                                canvas.drawText(text1 + " " + text2, digitalCenterX, digitalCenterY + (digitalHourPaint.getTextSize() * 0.36f), digitalHourPaint);
                            }
                        }
                    }
                }
                break;
            case COMPLICATION_DATE:
                // The date slot's centre sits at 38.9 % of the height, 175 px on a 450 px face.
                // Its text width is 40 % of the height and its padding 4.7 %.
                dateCenterX = canvas.getWidth() / 2;
                dateCenterY = canvas.getHeight() * 0.38906250f;
                width = canvas.getHeight() * 0.4f;
                padding = canvas.getHeight() * 0.046875f;

                if (!sharedPrefs.getBoolean("isThirdPartyCompDate", false)) {
                    // The plate is drawn only with the date switch on. The ambient plate uses
                    // ambientColorTintPaint, so it takes the ambient colour's filter.
                    if (sharedPrefs.getBoolean("isDateSwitch", true)) {
                        if (drawAmbient) {
                            canvas.drawBitmap(dateAmbientPlateBitmap, canvas.getWidth() / 2 - dateAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() * 0.38906250f - dateAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                        } else {
                            canvas.drawBitmap(datePlateBitmap, canvas.getWidth() / 2 - datePlateBitmap.getWidth() / 2, canvas.getHeight() * 0.38906250f - datePlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                        }

                        setDateStrings();
                        // The baseline sits at 40.9 % of the height, 184 px on a 450 px face, a
                        // little below the plate's centre.
                        date_yOffset = (float) (canvas.getHeight() * 0.409);
                        date_xOffset = canvas.getWidth() / 2;

                        // The text size is refitted only when the date string changes. datePaint
                        // keeps its fitted size in between, because setPaintTextSizes does not
                        // reset it.
                        if (!dateString1.equals(tempDate)) {
                            resetTextPaint(datePaint, 66, 15);
                            float scaledTextSize = resizePaintTextSize(dateString1, width, datePaint);
                            tempDate = dateString1;
                        }
                        canvas.drawText(dateString1, date_xOffset, date_yOffset, datePaint);
                    }
                } else {
                    // Complications
                    String data = sharedPrefs.getString("COMPLICATION_DATE_DATA", "");
                    String[] processedData = data.split("_");

                    boolean showIcon = false;
                    boolean longTextComplication = false;

                    // This slot reads only the flags and texts; the numeric fields are not parsed,
                    // so the date slot has no ranged layout.
                    if (processedData.length >= 7) {
                        showIcon = Boolean.parseBoolean(processedData[0]);
                        longTextComplication = Boolean.parseBoolean(processedData[6]);
                        text1 = processedData[1];
                        text2 = processedData[2];
                    }

                    if (showIcon) {
                        bitmap = getIcon(location);
                    }

                    // draw complications
                    float canvasRatio = 1;  // bg image
                    float increase;


                    // Long complication
                    if (longTextComplication) {

                        // Draw background plate
                        if (drawAmbient) {
                            canvas.drawBitmap(dateAmbientPlateBitmap, canvas.getWidth() / 2 - dateAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() * 0.38906250f - dateAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                        } else {
                            canvas.drawBitmap(datePlateBitmap, canvas.getWidth() / 2 - datePlateBitmap.getWidth() / 2, canvas.getHeight() * 0.38906250f - datePlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                        }

                        // Long text here is cut rather than wrapped. With an icon, text over 20
                        // characters becomes its first 18 plus "...", so a 25-character text gives
                        // 21 characters. Without an icon the limits are 22 and 20.
                        if (bitmap != null) {
                            increase = 1;
                            bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);
                            text = text1.substring(0, text1.length());

                            String tergetText = "";
                            if (text.length() > 20) {
                                tergetText = text1.substring(0, 18) + "...";
                            } else {
                                tergetText = text.substring(0, text.length());
                            }

                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width - bitmap.getWidth();
                            float scaledTextSize = resizePaintTextSize(tergetText, distance, complicationTextPaint);

                            canvas.drawText(tergetText, dateCenterX + (bitmap.getWidth() * 0.6f), dateCenterY + (complicationTextPaint.getTextSize() * 0.36f), complicationTextPaint);
                            canvas.drawBitmap(bitmap, dateCenterX - complicationTextPaint.measureText(tergetText) * 0.55f - bitmap.getWidth() / 2, dateCenterY - bitmap.getHeight() / 2, watchBitmapPaint);
                        } else {
                            text = text1.substring(0, text1.length());

                            String tergetText = "";
                            if (text.length() > 22) {
                                tergetText = text1.substring(0, 20) + "...";
                            } else {
                                tergetText = text.substring(0, text.length());
                            }

                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width;
                            float scaledTextSize = resizePaintTextSize(tergetText, distance, complicationTextPaint);

                            canvas.drawText(tergetText, dateCenterX, dateCenterY + (complicationTextPaint.getTextSize() * 0.36f), complicationTextPaint);
                        }
                    } else if (text1.length() >= 1) { // Short Text
                        // Draw background plate
                        if (drawAmbient) {
                            // In short-text mode the plate is drawn only when text1 is non-empty,
                            // so an empty slot leaves the area bare.
                            canvas.drawBitmap(dateAmbientPlateBitmap, canvas.getWidth() / 2 - dateAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() * 0.38906250f - dateAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                        } else {
                            canvas.drawBitmap(datePlateBitmap, canvas.getWidth() / 2 - datePlateBitmap.getWidth() / 2, canvas.getHeight() * 0.38906250f - datePlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                        }

                        if (bitmap != null) {
                            increase = 1;
                            bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);

                            // Draw to the right
                            distance = width - bitmap.getWidth();
                            // datePaint shrinks here and keeps that size, since setPaintTextSizes
                            // does not reset it; the built-in date resets it only when its string
                            // changes.
                            float scaledTextSize = resizePaintTextSize(text1, distance, datePaint);

                            canvas.drawText(text1, dateCenterX + (bitmap.getWidth() * 0.6f), dateCenterY + (datePaint.getTextSize() * 0.36f), datePaint);
                            canvas.drawBitmap(bitmap, dateCenterX - datePaint.measureText(text1) * 0.6f - bitmap.getWidth() / 2, dateCenterY - bitmap.getHeight() / 2, watchBitmapPaint);
                        } else {
                            // Draw in middle
                            distance = width;
                            float scaledTextSize = resizePaintTextSize(text1 + " " + text2, distance, datePaint);
                            canvas.drawText(text1 + " " + text2, dateCenterX, dateCenterY + (datePaint.getTextSize() * 0.36f), datePaint);
                        }
                    }
                }
                break;
            case COMPLICATION_WATCH:
                if (!sharedPrefs.getBoolean("isThirdPartyCompWatch", false)) {
                    // The shared battery plate appears when either battery is shown. The watch
                    // reading sits on the left and the phone reading mirrors it on the right.
                    if (sharedPrefs.getBoolean("isWatchSwitch", false) || sharedPrefs.getBoolean("isPhoneSwitch", false)) {
                        if (drawAmbient) {
                            canvas.drawBitmap(batteryAmbientPlateBitmap, canvas.getWidth() / 2 - batteryAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() * 0.60156250f - batteryAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                        } else {
                            canvas.drawBitmap(batteryPlateBitmap, canvas.getWidth() / 2 - batteryPlateBitmap.getWidth() / 2, canvas.getHeight() * 0.60156250f - batteryPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                        }
                    }

                    if (sharedPrefs.getBoolean("isWatchSwitch", false)) {
                        // The text baseline is computed from the width × 0.625; on this square
                        // canvas that equals 62.5 % of the height, about 281 px on a 450 px face.
                        watchBatteryIcon_yOffset = (float) (canvas.getHeight() * 0.600);
                        watchBatteryText_yOffset = (float) (canvas.getWidth() * 0.625);
                        batteryIcon_xOffset = (float) (canvas.getWidth() * 0.3228125);
                        batteryText_xOffset = (float) (canvas.getWidth() * 0.4253125);

                        // The battery text is the string stored under "watchBattery", drawn
                        // unchanged.
                        canvas.drawText(sharedPrefs.getString("watchBattery", "100%"), batteryText_xOffset, watchBatteryText_yOffset, watchBatteryTextPaint);
                        canvas.drawBitmap(watchIconBitmap, batteryIcon_xOffset - watchIconBitmap.getWidth() / 2, watchBatteryIcon_yOffset - watchIconBitmap.getHeight() / 2, watchBitmapPaint);
                    }

                    if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {
                        phoneBatteryIcon_yOffset = (float) (canvas.getHeight() * 0.600);
                        phoneBatteryText_yOffset = (float) (canvas.getWidth() * 0.625);
                        batteryIcon_xOffset = (float) (canvas.getWidth() * 0.6771875);
                        batteryText_xOffset = (float) (canvas.getWidth() * 0.5746875);

                        canvas.drawText(sharedPrefs.getString("phoneBattery", "100%"), batteryText_xOffset, phoneBatteryText_yOffset, phoneBatteryTextPaint);
                        canvas.drawBitmap(phoneIconBitmap, batteryIcon_xOffset - phoneIconBitmap.getWidth() / 2, phoneBatteryIcon_yOffset - phoneIconBitmap.getHeight() / 2, phoneBitmapPaint);
                    }
                } else {

                    // Complications
                    watchCenterX = canvas.getWidth() / 2;
                    // The third-party watch slot is centred at 60 % of the height, 270 px on a 450
                    // px face, with a width of 40.5 % and padding of 5.2 % of the height.
                    watchCenterY = canvas.getHeight() * 0.6f;
                    width = canvas.getHeight() * 0.40468750f;
                    padding = canvas.getHeight() * 0.0515625f;

                    String data = sharedPrefs.getString("COMPLICATION_WATCH_DATA", "");
                    String[] processedData = data.split("_");

                    boolean showIcon = false;
                    boolean longTextComplication = false;

                    if (processedData.length >= 7) {
                        showIcon = Boolean.parseBoolean(processedData[0]);
                        longTextComplication = Boolean.parseBoolean(processedData[6]);
                        text1 = processedData[1];
                        text2 = processedData[2];
                    }

                    if (showIcon) {
                        bitmap = getIcon(location);
                    }

                    // draw complications
                    float canvasRatio = 1;  // bg image
                    float increase;

                    // Long complication
                    if (longTextComplication) {

                        // Draw background plate
                        if (drawAmbient) {
                            canvas.drawBitmap(batteryAmbientPlateBitmap, canvas.getWidth() / 2 - batteryAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() * 0.60156250f - batteryAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                        } else {
                            canvas.drawBitmap(batteryPlateBitmap, canvas.getWidth() / 2 - batteryPlateBitmap.getWidth() / 2, canvas.getHeight() * 0.60156250f - batteryPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                        }

                        if (bitmap != null) {
                            increase = 1;
                            bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);
                            text = text1.substring(0, text1.length());

                            String tergetText = "";
                            if (text.length() > 20) {
                                tergetText = text1.substring(0, 18) + "...";
                            } else {
                                tergetText = text.substring(0, text.length());
                            }

                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width - bitmap.getWidth();
                            float scaledTextSize = resizePaintTextSize(tergetText, distance, complicationTextPaint);

                            canvas.drawText(tergetText, watchCenterX + (bitmap.getWidth() * 0.6f), watchCenterY + (complicationTextPaint.getTextSize() * 0.36f), complicationTextPaint);
                            canvas.drawBitmap(bitmap, watchCenterX - complicationTextPaint.measureText(tergetText) * 0.55f - bitmap.getWidth() / 2, watchCenterY - bitmap.getHeight() / 2, watchBitmapPaint);
                        } else {
                            text = text1.substring(0, text1.length());

                            String tergetText = "";
                            if (text.length() > 22) {
                                tergetText = text1.substring(0, 20) + "...";
                            } else {
                                tergetText = text.substring(0, text.length());
                            }

                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width;
                            float scaledTextSize = resizePaintTextSize(tergetText, distance, complicationTextPaint);

                            canvas.drawText(tergetText, watchCenterX, watchCenterY + (complicationTextPaint.getTextSize() * 0.36f), complicationTextPaint);
                        }
                    } else if (text1.length() >= 1) { // Short Text
                        // Draw background plate
                        if (drawAmbient) {
                            canvas.drawBitmap(batteryAmbientPlateBitmap, canvas.getWidth() / 2 - batteryAmbientPlateBitmap.getWidth() / 2, canvas.getHeight() * 0.60156250f - batteryAmbientPlateBitmap.getHeight() / 2, ambientColorTintPaint);
                        } else {
                            canvas.drawBitmap(batteryPlateBitmap, canvas.getWidth() / 2 - batteryPlateBitmap.getWidth() / 2, canvas.getHeight() * 0.60156250f - batteryPlateBitmap.getHeight() / 2, backgroundBitmapPaint);
                        }

                        if (bitmap != null) {
                            increase = 1;
                            bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);

                            // Draw to the right
                            distance = width - bitmap.getWidth();
                            // phoneBatteryTextPaint is fitted on every frame, starting from the
                            // default size that setPaintTextSizes restores at the start of each
                            // fitting call.
                            float scaledTextSize = resizePaintTextSize(text1, distance, phoneBatteryTextPaint);

                            canvas.drawText(text1, watchCenterX + (bitmap.getWidth() * 0.6f), watchCenterY + (phoneBatteryTextPaint.getTextSize() * 0.36f), phoneBatteryTextPaint);
                            canvas.drawBitmap(bitmap, watchCenterX - phoneBatteryTextPaint.measureText(text1) * 0.6f - bitmap.getWidth() / 2, watchCenterY - bitmap.getHeight() / 2, watchBitmapPaint);
                        } else {
                            // Draw in middle
                            distance = width;
                            float scaledTextSize = resizePaintTextSize(text1 + " " + text2, distance, phoneBatteryTextPaint);
                            canvas.drawText(text1 + " " + text2, watchCenterX, watchCenterY + (phoneBatteryTextPaint.getTextSize() * 0.36f), phoneBatteryTextPaint);
                        }
                    }
                }
                break;

            case COMPLICATION_WEATHER:
                if (!sharedPrefs.getBoolean("isThirdPartyCompWeather", false)) {
                    if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
                        // The icon is centred at 43.75 % across and 30.5 % down, and the
                        // temperature is centred at 58 % with its baseline at 33.5 %. On a 450 px
                        // face that puts the icon centre near (197, 137) and the text at (261,
                        // 151). weatherIconBitmap must have been loaded by setWeather.
                        mYOffset_weatherIcon = (float) (canvas.getHeight() * 0.305) - weatherIconBitmap.getHeight() / 2;
                        mYOffset_weatherText = (float) (canvas.getHeight() * 0.335);
                        mXOffset_weatherIcon = (float) (canvas.getWidth() * 0.4375) - weatherIconBitmap.getWidth() / 2;
                        mXOffset_weatherText = (float) (canvas.getWidth() * 0.580);

                        canvas.drawText(currentTemp, mXOffset_weatherText, mYOffset_weatherText, weatherTextPaint);
                        canvas.drawBitmap(weatherIconBitmap, mXOffset_weatherIcon, mYOffset_weatherIcon, weatherBitmapPaint);
                    }
                } else {

                    // complications
                    weatherCenterX = canvas.getWidth() / 2;
                    // The weather slot sits at 30.6 % of the height and is narrower: a width of
                    // 24.2 % and padding of 6 %, about 109 px and 27 px on a 450 px face.
                    // Shortcuts here use 8.1 % of the screen width and icons 1.5 paddings.
                    weatherCenterY = canvas.getHeight() * 0.30625f;
                    width = canvas.getHeight() * 0.2421875f;
                    padding = canvas.getHeight() * 0.06f;

                    String data = sharedPrefs.getString("COMPLICATION_WEATHER_DATA", "");
                    String[] processedData = data.split("_");

                    boolean showIcon = false;
                    boolean longTextComplication = false;

                    float value = -1f;
                    float minValue = -1f;
                    float maxValue = -1f;

                    if (processedData.length >= 7) {
                        showIcon = Boolean.parseBoolean(processedData[0]);
                        longTextComplication = Boolean.parseBoolean(processedData[6]);
                        text1 = processedData[1];
                        text2 = processedData[2];
                        value = Float.parseFloat(processedData[3]);
                        minValue = Float.parseFloat(processedData[4]);
                        maxValue = Float.parseFloat(processedData[5]);
                    }

                    if (showIcon) {
                        bitmap = getIcon(location);
                    }


                    // draw complications
                    float canvasRatio = 1;  // bg image
                    float increase;

                    if (text1.equals("TYPE-SMALL-IMAGE") && bitmap != null) { // Shortcut
                        if (bitmap != null) {
                            float tempSize = screenWidth * 0.08102026f; // Complication bitmap width
                            if (text2.equals("1")) {
                                bitmap = scaleBitmap(bitmap, tempSize, true);
                            } else {
                                bitmap = scaleBitmap(bitmap, tempSize * 0.75f, true);
                            }

                            if (drawAmbient) {
                                canvas.drawBitmap(bitmap, weatherCenterX - bitmap.getWidth() / 2, weatherCenterY - bitmap.getHeight() / 2, shortcutBWPaint);
                            } else {
                                canvas.drawBitmap(bitmap, weatherCenterX - bitmap.getWidth() / 2, weatherCenterY - bitmap.getHeight() / 2, shortcutPaint);
                            }
                        }
                    } else if (text1.equals("TYPE-ICON") && bitmap != null) { // Icon
                        if (bitmap != null) {
                            float tempSize = padding * (1.5f * canvasRatio); // Complication bitmap width
                            bitmap = scaleBitmap(bitmap, tempSize, true);
                            canvas.drawBitmap(bitmap, weatherCenterX - bitmap.getWidth() / 2, weatherCenterY - bitmap.getHeight() / 2, weatherBitmapPaint);
                        }
                    } else if (longTextComplication) {  // Long complication
                        // Long text wraps at 14 characters in this narrower slot. The two-line
                        // layout puts the baselines 0.1 text sizes above and 0.7 below centre.
                        if (text1.length() >= 1) {

                            // 2 lines max
                            ArrayList<String> lines = setLongText(text1, 14);

                            complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);
                            if (bitmap != null) {
                                increase = 0.8f;
                                bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);

                                resetTextPaint(complicationLongTextPaint, 75, 14);
                                distance = width;
                                float scaledTextSize = resizePaintTextSize(lines.get(0), distance, complicationLongTextPaint);

                                canvas.drawText(lines.get(0), weatherCenterX + (bitmap.getWidth() * 0.6f), weatherCenterY + (complicationLongTextPaint.getTextSize() * 0.36f), complicationLongTextPaint);
                                canvas.drawBitmap(bitmap, weatherCenterX - complicationLongTextPaint.measureText(lines.get(0)) / 2 - bitmap.getWidth() / 2, weatherCenterY - bitmap.getHeight() / 2, weatherBitmapPaint);
                            } else {

                                if (lines.get(1) != "") {
                                    // Draw above and below
                                    resetTextPaint(complicationLongTextPaint, 75, 14);

                                    distance = width;
                                    float size1 = resizePaintTextSize(lines.get(0), distance, complicationLongTextPaint);
                                    float size2 = resizePaintTextSize(lines.get(1), distance, complicationLongTextPaint);

                                    canvas.drawText(lines.get(0), weatherCenterX, weatherCenterY - (complicationLongTextPaint.getTextSize() * 0.10f), complicationLongTextPaint);
                                    canvas.drawText(lines.get(1), weatherCenterX, weatherCenterY + (complicationLongTextPaint.getTextSize() * 0.70f), complicationLongTextPaint);
                                } else {
                                    // Draw in middle
                                    resetTextPaint(complicationLongTextPaint, 75, 14);

                                    distance = width;
                                    float scaledTextSize = resizePaintTextSize(lines.get(0), distance, complicationLongTextPaint);

                                    canvas.drawText(lines.get(0), weatherCenterX, weatherCenterY + (complicationLongTextPaint.getTextSize() * 0.35f), complicationLongTextPaint);
                                }
                            }
                        }
                    } else if (value != -1f) { // Ranged Value
                        float complicationSize = width;
                        increase = 0.7f;
                        String fillLength;


                        // Same fill rule as the digital slot, with the bar 0.4 paddings below
                        // centre, 10.8 px on a 450 px face.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Background complication progress line
                            float valueRange = minValue < 0 ? maxValue + (-1 * minValue) : maxValue - minValue;
                            fillLength = Float.valueOf((complicationSize / valueRange) * (value < 0 ? value + (-1 * value) : value)).toString();
                            if (!drawAmbient) {
                                canvas.drawLine(weatherCenterX - (complicationSize / 2), weatherCenterY + (padding * 0.4f), weatherCenterX + (complicationSize / 2), weatherCenterY + (padding * 0.4f), compRangedValue1Paint);
                            }

                            // Filled complication progress line
                            canvas.drawLine(weatherCenterX - (complicationSize / 2), weatherCenterY + (padding * 0.4f), weatherCenterX - (complicationSize / 2) + Float.parseFloat(fillLength), weatherCenterY + (padding * 0.4f), compRangedValue2Paint);
                        }

                        if (showIcon) {
                            bitmap = getIcon(location);
                        }

                        if (bitmap != null) {
                            bitmap = scaleBitmap(bitmap, padding * (increase * canvasRatio), true);

                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width - bitmap.getWidth();
                            float scaledTextSize = resizePaintTextSize(text1, distance, complicationTextPaint);

                            canvas.drawText(text1, weatherCenterX + (bitmap.getWidth() * 0.55f), weatherCenterY + (complicationTextPaint.getTextSize() * 0.07f), complicationTextPaint);
                            canvas.drawBitmap(bitmap, weatherCenterX - complicationTextPaint.measureText(text1) * 0.55f - bitmap.getWidth() / 2, weatherCenterY - bitmap.getHeight() * 0.80f, weatherBitmapPaint);
                        } else {
                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width;
                            float scaledTextSize = resizePaintTextSize(text1 + " " + text2, distance, complicationTextPaint);

                            canvas.drawText(text1 + " " + text2, weatherCenterX, weatherCenterY + (complicationTextPaint.getTextSize() * 0.07f), complicationTextPaint);
                        }

                    } else { // Short Text
                        if (text1.length() >= 1) {

                            if (bitmap != null) {
                                increase = 1f;
                                bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);

                                // Draw to the right
                                distance = width - bitmap.getWidth();
                                float scaledTextSize = resizePaintTextSize(text1, distance, weatherTextPaint);

                                canvas.drawText(text1, weatherCenterX + (bitmap.getWidth() * 0.6f), weatherCenterY + (weatherTextPaint.getTextSize() * 0.36f), weatherTextPaint);
                                canvas.drawBitmap(bitmap, weatherCenterX - weatherTextPaint.measureText(text1) * 0.6f - bitmap.getWidth() / 2, weatherCenterY - bitmap.getHeight() / 2, watchBitmapPaint);
                            } else {
                                // Draw in middle
                                distance = width;
                                float scaledTextSize = resizePaintTextSize(text1 + " " + text2, distance, weatherTextPaint);
                                canvas.drawText(text1 + " " + text2, weatherCenterX, weatherCenterY + (weatherTextPaint.getTextSize() * 0.36f), weatherTextPaint);
                            }
                        }
                    }
                }
                break;
            case COMPLICATION_STEP:
                if (!sharedPrefs.getBoolean("isThirdPartyCompStep", false)) {
                    if (sharedPrefs.getBoolean("isStepSwitch", false)) {
                        // The step icon is centred at 39 % across and 69 % down; the count is
                        // centred at 52.5 % with its baseline at 71.8 %.
                        mYOffset_weatherIcon = (float) (canvas.getHeight() * 0.690) - stepCounterBitmap.getHeight() / 2;
                        mYOffset_weatherText = (float) (canvas.getHeight() * 0.718);
                        mXOffset_weatherIcon = (float) (canvas.getWidth() * 0.390) - stepCounterBitmap.getWidth() / 2;
                        mXOffset_weatherText = (float) (canvas.getWidth() * 0.525);

                        stepsTotal = sharedPrefs.getInt("stepsTotal", 0);
                        // The count is formatted with the default locale's digit grouping, so
                        // 12345 becomes "12,345" in English.
                        String stepsText = NumberFormat.getNumberInstance(Locale.getDefault()).format(stepsTotal);
                        float width2 = canvas.getHeight() * 0.2546875f;
                        // The size is refitted only when the count text changes. The width
                        // available is the slot width minus the icon, 114.6 px less the icon's
                        // width on a 450 px face.
                        if (!stepsText.equals(tempSteps)) {
                            resetTextPaint(stepTextPaint, 70, 16);
                            float scaledTextSize = resizePaintTextSize(stepsText, width2 - stepCounterBitmap.getWidth(), stepTextPaint);
                            tempSteps = stepsText;
                        }
                        canvas.drawText(stepsText, mXOffset_weatherText, mYOffset_weatherText, stepTextPaint);
                        // The icon is drawn with stepTextPaint, whose SRC_ATOP filter tints it in
                        // the text colour.
                        canvas.drawBitmap(stepCounterBitmap, mXOffset_weatherIcon, mYOffset_weatherIcon, stepTextPaint);
                    }
                } else {

                    // complications
                    stepCenterX = canvas.getWidth() / 2;
                    // The step slot is centred at 68.75 % of the height, about 309 px on a 450 px
                    // face, with a width of 25.5 % and padding of 5.2 %.
                    stepCenterY = canvas.getHeight() * 0.68750f;
                    width = canvas.getHeight() * 0.2546875f;
                    padding = canvas.getHeight() * 0.0515625f;

                    String data = sharedPrefs.getString("COMPLICATION_STEP_DATA", "");
                    String[] processedData = data.split("_");

                    boolean showIcon = false;
                    boolean longTextComplication = false;

                    float value = -1f;
                    float minValue = -1f;
                    float maxValue = -1f;

                    if (processedData.length >= 7) {
                        showIcon = Boolean.parseBoolean(processedData[0]);
                        longTextComplication = Boolean.parseBoolean(processedData[6]);
                        text1 = processedData[1];
                        text2 = processedData[2];
                        value = Float.parseFloat(processedData[3]);
                        minValue = Float.parseFloat(processedData[4]);
                        maxValue = Float.parseFloat(processedData[5]);
                    }

                    if (showIcon) {
                        bitmap = getIcon(location);
                    }


                    // draw complications
                    float canvasRatio = 1;  // bg image
                    float increase;

                    if (text1.equals("TYPE-SMALL-IMAGE") && bitmap != null) { // Shortcut
                        if (bitmap != null) {
                            float tempSize = screenWidth * 0.11252813f;
                            if (text2.equals("1")) {
                                bitmap = scaleBitmap(bitmap, tempSize, true);
                            } else {
                                bitmap = scaleBitmap(bitmap, tempSize * 0.75f, true);
                            }

                            if (drawAmbient) {
                                canvas.drawBitmap(bitmap, stepCenterX - bitmap.getWidth() / 2, stepCenterY - bitmap.getHeight() / 2, shortcutBWPaint);
                            } else {
                                canvas.drawBitmap(bitmap, stepCenterX - bitmap.getWidth() / 2, stepCenterY - bitmap.getHeight() / 2, shortcutPaint);
                            }
                        }
                    } else if (text1.equals("TYPE-ICON") && bitmap != null) { // Icon
                        if (bitmap != null) {
                            float tempSize = padding * (1.5f * canvasRatio); // Complication bitmap width
                            bitmap = scaleBitmap(bitmap, tempSize, true);
                            canvas.drawBitmap(bitmap, stepCenterX - bitmap.getWidth() / 2, stepCenterY - bitmap.getHeight() / 2, weatherBitmapPaint);
                        }
                    } else if (longTextComplication) {  // Long complication
                        if (text1.length() >= 1) {

                            // 2 lines max
                            ArrayList<String> lines = setLongText(text1, 14);

                            complicationLongTextPaint.setTextAlign(Paint.Align.CENTER);
                            if (bitmap != null) {
                                increase = 0.8f;
                                bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);

                                resetTextPaint(complicationLongTextPaint, 75, 14);
                                distance = width;
                                float scaledTextSize = resizePaintTextSize(lines.get(0), distance, complicationLongTextPaint);

                                canvas.drawText(lines.get(0), stepCenterX + (bitmap.getWidth() * 0.6f), stepCenterY + (complicationLongTextPaint.getTextSize() * 0.36f), complicationLongTextPaint);
                                canvas.drawBitmap(bitmap, stepCenterX - complicationLongTextPaint.measureText(lines.get(0)) / 2 - bitmap.getWidth() / 2, stepCenterY - bitmap.getHeight() / 2, weatherBitmapPaint);
                            } else {

                                if (lines.get(1) != "") {
                                    // Draw above and below
                                    resetTextPaint(complicationLongTextPaint, 75, 14);

                                    distance = width;
                                    float size1 = resizePaintTextSize(lines.get(0), distance, complicationLongTextPaint);
                                    float size2 = resizePaintTextSize(lines.get(1), distance, complicationLongTextPaint);

                                    canvas.drawText(lines.get(0), stepCenterX, stepCenterY - (complicationLongTextPaint.getTextSize() * 0.10f), complicationLongTextPaint);
                                    canvas.drawText(lines.get(1), stepCenterX, stepCenterY + (complicationLongTextPaint.getTextSize() * 0.70f), complicationLongTextPaint);
                                } else {
                                    // Draw in middle
                                    resetTextPaint(complicationLongTextPaint, 75, 14);

                                    distance = width;
                                    float scaledTextSize = resizePaintTextSize(lines.get(0), distance, complicationLongTextPaint);

                                    canvas.drawText(lines.get(0), stepCenterX, stepCenterY + (complicationLongTextPaint.getTextSize() * 0.35f), complicationLongTextPaint);
                                }
                            }
                        }
                    } else if (value != -1f) { // Ranged Value
                        float complicationSize = width;
                        increase = 0.7f;
                        String fillLength;


                        // Unlike the other slots, the bar here sits 0.33 paddings above centre and
                        // the text goes below it, with its baseline 0.8 text sizes below centre
                        // with an icon and 0.7 without.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Background complication progress line
                            float valueRange = minValue < 0 ? maxValue + (-1 * minValue) : maxValue - minValue;
                            fillLength = Float.valueOf((complicationSize / valueRange) * (value < 0 ? value + (-1 * value) : value)).toString();
                            if (!drawAmbient) {
                                canvas.drawLine(stepCenterX - (complicationSize / 2), stepCenterY - (padding * 0.33f), stepCenterX + (complicationSize / 2), stepCenterY - (padding * 0.33f), compRangedValue1Paint);
                            }

                            // Filled complication progress line
                            canvas.drawLine(stepCenterX - (complicationSize / 2), stepCenterY - (padding * 0.33f), stepCenterX - (complicationSize / 2) + Float.parseFloat(fillLength), stepCenterY - (padding * 0.33f), compRangedValue2Paint);
                        }

                        if (showIcon) {
                            bitmap = getIcon(location);
                        }

                        if (bitmap != null) {
                            bitmap = scaleBitmap(bitmap, padding * (increase * canvasRatio), true);

                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width - bitmap.getWidth();
                            float scaledTextSize = resizePaintTextSize(text1, distance, complicationTextPaint);

                            canvas.drawText(text1, stepCenterX + (bitmap.getWidth() * 0.55f), stepCenterY + (complicationTextPaint.getTextSize() * 0.80f), complicationTextPaint);
                            canvas.drawBitmap(bitmap, stepCenterX - complicationTextPaint.measureText(text1) * 0.55f - bitmap.getWidth() / 2, stepCenterY - bitmap.getHeight() * 0.06f, weatherBitmapPaint);
                        } else {
                            resetTextPaint(complicationTextPaint, 75, 14);
                            distance = width;
                            float scaledTextSize = resizePaintTextSize(text1 + " " + text2, distance, complicationTextPaint);

                            canvas.drawText(text1 + " " + text2, stepCenterX, stepCenterY + (complicationTextPaint.getTextSize() * 0.70f), complicationTextPaint);
                        }

                    } else { // Short Text
                        if (text1.length() >= 1) {

                            if (bitmap != null) {
                                increase = 1f;
                                bitmap = scaleBitmap(bitmap, (padding * (increase * canvasRatio)), true);

                                // Draw to the right
                                distance = width - bitmap.getWidth();
                                float scaledTextSize = resizePaintTextSize(text1, distance, stepTextPaint);

                                canvas.drawText(text1, stepCenterX + (bitmap.getWidth() * 0.6f), stepCenterY + (stepTextPaint.getTextSize() * 0.36f), stepTextPaint);
                                canvas.drawBitmap(bitmap, stepCenterX - stepTextPaint.measureText(text1) * 0.6f - bitmap.getWidth() / 2, stepCenterY - bitmap.getHeight() / 2, watchBitmapPaint);
                            } else {
                                // Draw in middle
                                distance = width;
                                float scaledTextSize = resizePaintTextSize(text1 + " " + text2, distance, stepTextPaint);
                                canvas.drawText(text1 + " " + text2, stepCenterX, stepCenterY + (stepTextPaint.getTextSize() * 0.36f), stepTextPaint);
                            }
                        }
                    }
                }

                break;
        }
    }

    private int digitalStartValue = 0;
    private int digitalLongTextRefresh = 0;
    /**
     * Last date string whose size was fitted. resetEverything clears it, so the next frame refits.
     */
    private String tempDate = "";
    private int dateStartValue = 0;
    private int dateLongTextRefresh = 0;
    private int watchStartValue = 0;
    private int watchLongTextRefresh = 0;
    private int phoneStartValue = 0;
    private int phoneLongTextRefresh = 0;
    private int weatherStartValue = 0;
    private int weatherLongTextRefresh = 0;
    private int stepStartValue = 0;
    private int stepLongTextRefresh = 0;
    /**
     * Copied from the "stepsTotal" preference each time the built-in step slot draws.
     */
    private int stepsTotal = 0;
    /**
     * Last step text whose size was fitted. resetEverything clears it, so the next frame refits.
     */
    private String tempSteps = "";

    /**
     * Sets the size to size × screenWidth / 300, so sizes are written for a 300 px face; 14
     * becomes 21 px on a 450 px face. Only the third argument affects the result.
     */
    private synchronized void resetTextPaint(Paint paint, int textSize, int size) {
        paint.setTextSize(size * (screenWidth / 300f));
    }

    /**
     * Picks Celsius or Fahrenheit by "isCelciusRadio", defaulting to Celsius. It stores the text
     * under "temp" with commit, which writes synchronously, and keeps it in currentTemp for the
     * weather slot.
     */
    public void setTemp() {
        if (sharedPrefs.getBoolean("isCelciusRadio", true)) {
            currentTemp = tempInCelcius + "°";
            prefEditor.putString("temp", currentTemp).commit();
        } else {
            currentTemp = tempInFahrenheit + "°";
            prefEditor.putString("temp", currentTemp).commit();
        }
    }

    // line 1, line 2, line 3
    private ArrayList<String> setLongText(String string, int textLimit) {
        // Greedy word wrap that returns exactly three entries, empty when unused, for any
        // non-empty string; an empty string gives an empty list, so callers check the length
        // first. A line's first word is always taken, even if it is longer than textLimit. More
        // words are added while the line length plus the word length stays within the limit, with
        // the joining space not counted. The first word that fails closes the line. With limit 14,
        // "Meeting with team at noon" gives "Meeting with", "team at noon" and "".
        int numberOfLines = 3; // maximum
        ArrayList<String> textFromString;
        textFromString = new ArrayList<String>(Arrays.asList(string.split(" ")));
        ArrayList<String> lines = new ArrayList<String>();
        if (string.length() >= 1) {
            for (int i = 0; i < numberOfLines; i++) {
                StringBuilder currentLine = new StringBuilder();
                ArrayList<Integer> deleteWord = new ArrayList<Integer>();
                if (textFromString.size() >= 1) {
                    boolean addWord = true;
                    for (int k = 0; k < textFromString.size(); k++) {
                        if (currentLine.length() == 0) {
                            currentLine.append(textFromString.get(k));
                            deleteWord.add(k);
                        } else {
                            if ((currentLine.length() + textFromString.get(k).length() <= textLimit) && addWord) {
                                currentLine.append(" ");
                                currentLine.append(textFromString.get(k));
                                deleteWord.add(k);
                            } else {
                                addWord = false;
                            }
                        }
                    }
                    if (deleteWord.size() >= 1) {
                        // Indices are removed highest first, so each removal leaves the remaining
                        // indices pointing at the right words.
                        Collections.reverse(deleteWord);
                        for (Integer index : deleteWord) {
                            textFromString.remove(index.intValue());
                        }
                    }
                }
                if (currentLine.length() >= 1) {
                    lines.add(currentLine.toString());
                } else {
                    lines.add("");
                }
            }
        }
        return lines;
    }

    /**
     * Asks DateFormatter for the date lines using the "dateFormat" preference, 2 by default. A
     * null first entry keeps the previous dateString1.
     */
    public void setDateStrings() {
        DateFormatter dateFormatter = new DateFormatter(dateLines, sharedPrefs.getInt("dateFormat", 2), isAbrev);
        String[] dateStringArray = dateFormatter.getDateStringArray();
        if (dateStringArray[0] != null) {
            dateString1 = dateStringArray[0];
        }
    }

    /**
     * Reads the stored "currentTemp" as Fahrenheit, converts it for Celsius display, updates
     * currentTemp through setTemp, and rescales the condition icon, passing −1 when no condition
     * is stored. It clears drawClock while the icon is replaced and sets it true on return,
     * whatever its value was before.
     */
    public void setWeather() {
        drawClock = false;
        tempInCelcius = ConverterUtil.convertFahrenheitToCelsius(pelteraData.getInt("currentTemp", 0));
        tempInFahrenheit = pelteraData.getInt("currentTemp", 0);
        setTemp(); // temperature
        weatherIconBitmap = scaleImage(WeatherIcons.getWeatherIcon(pelteraData.getInt("weatherCondition", -1), context), screenWidth, false);
        drawClock = true;
    }


    /**
     * Draws the date, watch, weather and step slots in that order, each reading its own
     * preferences. onDraw decides through drawComps() whether this runs.
     */
    private void drawDigital(Canvas canvas, long now) {
        drawComplications(COMPLICATION_DATE, null, null, null, canvas);
        drawComplications(COMPLICATION_WATCH, null, null, null, canvas);
        drawComplications(COMPLICATION_WEATHER, null, null, null, canvas);
        drawComplications(COMPLICATION_STEP, null, null, null, canvas);
    }


    /**
     * Reads the time from analogCalendar at the current instant, so the hands follow the analog
     * zone. Smooth mode adds milliseconds to the second angle, so 15.5 s gives 93°; stepped mode
     * uses whole seconds at 6° each. The angles are negated, so the hands turn counterclockwise as
     * time advances. Nothing is drawn when "isAnalogSwitch" is off.
     */
    private void drawAnalog(Canvas canvas, Time time) {

        float secRot;
        int seconds;

        long now = System.currentTimeMillis();
        analogCalendar.setTimeInMillis(now);

        if (sharedPrefs.getBoolean("isSmoothSwitch", false)) {
            seconds = analogCalendar.get(Calendar.SECOND);

            float ms = analogCalendar.get(Calendar.MILLISECOND) / 1000f;
            int sec = analogCalendar.get(Calendar.SECOND);
            float secs = sec + ms;
            secRot = secs * 6f * -1;

        } else {
            seconds = analogCalendar.get(Calendar.SECOND);
            secRot = analogCalendar.get(Calendar.SECOND) * 6f * -1;
        }
        float minutes = analogCalendar.get(Calendar.MINUTE);
        minutes = analogCalendar.get(Calendar.MINUTE);
        int hours = analogCalendar.get(Calendar.HOUR);

        if (sharedPrefs.getBoolean("isAnalogSwitch", true)) {
            // Draw Analog Time

            int hour = analogCalendar.get(Calendar.HOUR);
            int minute = analogCalendar.get(Calendar.MINUTE);
            int second = analogCalendar.get(Calendar.SECOND);

            // The hour angle adds half a degree per minute and is truncated to whole degrees: 3:30
            // gives 90 + 15 = 105, stored as −105. The minute angle is 6° per minute, so 30
            // minutes gives −180.
            int hours_rotation = (int) ((hour * 30) + (minute * 0.5f)) * -1;  // default hour value
            int minutes_rotation = (minute * 6) * -1;

            // Same state choice as drawBackground: outline mode under ambient or always-ambient
            // gets the ambient hands, without a second hand.
            if (sharedPrefs.getBoolean("inAmbientMode", false)) {
                if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                    analogAmbient(canvas, hours_rotation, minutes_rotation);
                } else {
                    analogNonAmbient(canvas, hours_rotation, minutes_rotation, secRot);
                }
            } else if (sharedPrefs.getBoolean("isAlwaysAmbient", false)) {
                if (sharedPrefs.getInt("screenMode", OUTLINE_MODE) == OUTLINE_MODE) {
                    analogAmbient(canvas, hours_rotation, minutes_rotation);
                } else {
                    analogNonAmbient(canvas, hours_rotation, minutes_rotation, secRot);
                }
            } else {
                analogNonAmbient(canvas, hours_rotation, minutes_rotation, secRot);
            }
        }

    }

    /**
     * Each matrix is built from the normal hand bitmap's size but draws the ambient bitmap, so the
     * two must share dimensions for the ambient hand to pivot at the centre. setRotate turns about
     * the bitmap's middle, and postTranslate moves that middle onto mCenterX, mCenterY. The
     * selector is drawn last, centred at 50.625 % across and touching the top edge.
     */
    private void analogAmbient(Canvas canvas, int hours_rotation, int minutes_rotation) {
        handHourMatrix.reset();
        handHourMatrix.setRotate(hours_rotation, hourHandBitmap.getWidth() / 2, hourHandBitmap.getHeight() / 2);
        handHourMatrix.postTranslate(mCenterX - hourHandBitmap.getWidth() / 2, mCenterY - hourHandBitmap.getHeight() / 2);
        canvas.drawBitmap(hourHandAmbientBitmap, handHourMatrix, clockHandBitmapPaint);

        // draw minute hand
        handMinuteMatrix.reset();
        handMinuteMatrix.setRotate(minutes_rotation, minuteHandBitmap.getWidth() / 2, minuteHandBitmap.getHeight() / 2);
        handMinuteMatrix.postTranslate(mCenterX - minuteHandBitmap.getWidth() / 2, mCenterY - minuteHandBitmap.getHeight() / 2);
        canvas.drawBitmap(minuteHandAmbientBitmap, handMinuteMatrix, clockHandBitmapPaint);

        // selector bitmap
        canvas.drawBitmap(selectorAmbientBitmap, canvas.getWidth() * 0.50625f - selectorAmbientBitmap.getWidth() / 2, 0, clockHandBitmapPaint);
    }

    /**
     * Draws the hour hand twice, the base art unfiltered and then the colour layer with the hours
     * tint, then the minute hand with its tint. The seconds ring and hand are skipped when
     * "inAmbientMode" is set or for widgets, so an always-ambient face that is not in outline mode
     * still shows seconds. The selector is drawn last, on top of the hands.
     */
    private void analogNonAmbient(Canvas canvas, int hours_rotation, int minutes_rotation, float secRot) {
        // draw hour hand
        handHourMatrix.reset();
        handHourMatrix.setRotate(hours_rotation, hourHandBitmap.getWidth() / 2, hourHandBitmap.getHeight() / 2);
        handHourMatrix.postTranslate(mCenterX - hourHandBitmap.getWidth() / 2, mCenterY - hourHandBitmap.getHeight() / 2);
        canvas.drawBitmap(hourHandBitmap, handHourMatrix, clockHandBitmapPaint);
        canvas.drawBitmap(hourHandColorBitmap, handHourMatrix, colorHoursTintBitmapPaint);

        // draw minute hand
        handMinuteMatrix.reset();
        handMinuteMatrix.setRotate(minutes_rotation, minuteHandBitmap.getWidth() / 2, minuteHandBitmap.getHeight() / 2);
        handMinuteMatrix.postTranslate(mCenterX - minuteHandBitmap.getWidth() / 2, mCenterY - minuteHandBitmap.getHeight() / 2);
        canvas.drawBitmap(minuteHandBitmap, handMinuteMatrix, colorMinutesTintBitmapPaint);

        // seconds background
        if (!sharedPrefs.getBoolean("inAmbientMode", false) && !isWidget) {
            canvas.drawBitmap(backgroundSecondsBitmap, canvas.getWidth() / 2 - backgroundSecondsBitmap.getWidth() / 2, canvas.getHeight() / 2 - backgroundSecondsBitmap.getHeight() / 2, backgroundBitmapPaint);
            handSecondMatrixShadow.reset();
            handSecondMatrix.reset();
            handSecondMatrix.setRotate(secRot, secondHandBitmap.getWidth() / 2, secondHandBitmap.getHeight() / 2);
            handSecondMatrix.postTranslate(mCenterX - secondHandBitmap.getWidth() / 2, mCenterY - secondHandBitmap.getHeight() / 2);
            canvas.drawBitmap(secondHandBitmap, handSecondMatrix, colorSecondsTintBitmapPaint);
        }

        // selector bitmap
        canvas.drawBitmap(selectorBitmap, canvas.getWidth() * 0.50625f - selectorBitmap.getWidth() / 2, 0, clockHandBitmapPaint);
    }


    /**
     * When the face is shown, rebuilds the date formats; for non-widget faces it also calls
     * registerReceiver when shown and unregisterReceiver when hidden. It marks the face ready in
     * both cases, so onDraw draws after either call.
     */
    public void onVisibilityChanged(boolean visible) {
        if (visible) {
            // settings receiver
            if (!isWidget) {
                registerReceiver();
            }
            initFormats();

        } else {
            if (!isWidget) {
                unregisterReceiver();
            }
        }

        isWatchfaceReady = true;
    }


    /**
     * When triggered, sets each calendar back to the device zone only when its preference is
     * "default", so a chosen zone is kept. A "time-zone" extra is applied to time, time is set to
     * now, and the date formats are rebuilt on the calendars.
     */
    final BroadcastReceiver digitalTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default")) {
                digitalCalendar.setTimeZone(TimeZone.getDefault());
            }
            if (sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default")) {
                analogCalendar.setTimeZone(TimeZone.getDefault());
            }

            if (intent.getStringExtra("time-zone") != null) {
                time.clear(intent.getStringExtra("time-zone"));
            }
            time.setToNow();

            initFormats();

        }
    };

    /**
     * Initializes Format properties.
     */
    private void initFormats() {

        // Both formats are bound to digitalCalendar, so they format in the digital zone. The
        // patterns give the full weekday name with the short month and day, or only the short
        // month and day, in the default locale.
        dayOfWeekFormat = new SimpleDateFormat("EEEE MMM, d", Locale.getDefault());
        dayOfWeekFormat.setCalendar(digitalCalendar);
        dateFormat = new SimpleDateFormat("MMM, d", Locale.getDefault());
        dateFormat.setCalendar(digitalCalendar);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "connected GoogleAPI");
        // Clearing stepsRequested is the only state change made by these callbacks.
        stepsRequested = false;
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "suspended GoogleAPI");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "connectionFailed GoogleAPI");
    }

    public boolean isWatchfaceReady() {
        return isWatchfaceReady;
    }

    /**
     * Recycles the background, hand, plate, frame and complication icon bitmaps. A recycled bitmap
     * can no longer be drawn, so scaleAllImages must run again before the next frame, as
     * resetEverything arranges. The fields still refer to the recycled objects afterwards.
     */
    public void recycleAllBitmaps() {
        Log.d(TAG, "recycleAllBitmaps()");

        if (backgroundBitmap != null) {
            recycleBitmap(backgroundBitmap);
        }

        if (backgroundCentreBitmap != null) {
            recycleBitmap(backgroundCentreBitmap);
        }

        if (hourHandBitmap != null) {
            recycleBitmap(hourHandBitmap);
        }

        if (hourHandColorBitmap != null) {
            recycleBitmap(hourHandColorBitmap);
        }

        if (hourHandAmbientBitmap != null) {
            recycleBitmap(hourHandAmbientBitmap);
        }

        if (minuteHandBitmap != null) {
            recycleBitmap(minuteHandBitmap);
        }

        if (minuteHandAmbientBitmap != null) {
            recycleBitmap(minuteHandAmbientBitmap);
        }

        if (backgroundMinutesBitmap != null) {
            recycleBitmap(backgroundMinutesBitmap);
        }

        if (secondHandBitmap != null) {
            recycleBitmap(secondHandBitmap);
        }

        if (backgroundSecondsBitmap != null) {
            recycleBitmap(backgroundSecondsBitmap);
        }

        if (datePlateBitmap != null) {
            recycleBitmap(datePlateBitmap);
        }
        if (dateAmbientPlateBitmap != null) {
            recycleBitmap(dateAmbientPlateBitmap);
        }
        if (batteryPlateBitmap != null) {
            recycleBitmap(batteryPlateBitmap);
        }
        if (batteryAmbientPlateBitmap != null) {
            recycleBitmap(batteryAmbientPlateBitmap);
        }

        // widget
        if (emptyWatch != null) {
            recycleBitmap(emptyWatch);
        }

        if (watchIconBitmap != null) {
            recycleBitmap(watchIconBitmap);
        }
        if (phoneIconBitmap != null) {
            recycleBitmap(phoneIconBitmap);
        }
        if (weatherIconBitmap != null) {
            recycleBitmap(weatherIconBitmap);
        }
        if (stepCounterBitmap != null) {
            recycleBitmap(stepCounterBitmap);
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Sends MSG_UPDATE_TIME after the "updateTime" delay, 20 ms by default, once mHandler exists.
     * Before SetupTask finishes, or for widgets, it does nothing.
     */
    public void updateSeconds() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, sharedPrefs.getInt("updateTime", 20));
        }
    }

    private static final int MSG_UPDATE_TIME = 0;
    private Runnable refreshWatchRunnable;
    private String dateString1;
    private String dateString2;

    /**
     * Removes pending runs of the refresh runnable, which stops the loop until start is called.
     */
    public void endWatchRefresh() {
        if (mHandler != null) {
            mHandler.removeCallbacks(refreshWatchRunnable);
        }
    }

    /**
     * Applies the stored analog and digital zone ids, where "default" means the device zone.
     * TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown stored id
     * shows GMT rather than failing.
     */
    public void setTimeZones() {
        if (!sharedPrefs.getString("analogTimeZoneSelectedId", "default").equals("default")) {
            analogCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("analogTimeZoneSelectedId", "default")));
        } else {
            analogCalendar.setTimeZone(TimeZone.getDefault());
        }

        if (!sharedPrefs.getString("digitalTimeZoneSelectedId", "default").equals("default")) {
            digitalCalendar.setTimeZone(TimeZone.getTimeZone(sharedPrefs.getString("digitalTimeZoneSelectedId", "default")));
        } else {
            digitalCalendar.setTimeZone(TimeZone.getDefault());
        }
    }

    public void registerReceiver() {

    }

    public void unregisterReceiver() {

    }

    public boolean isWidget() {
        return isWidget;
    }

    /**
     * Changes which branches onDraw, scaleAllImages and the drawing code take. Stroke widths
     * chosen in setupEverything keep the values set for the flag at that time.
     */
    public void setWidget(boolean isWidget) {
        this.isWidget = isWidget;
    }

    public boolean isLiveWallpaper() {
        return isLiveWallpaper;
    }

    public void setLiveWallpaper(boolean isLiveWallpaper) {
        this.isLiveWallpaper = isLiveWallpaper;
    }

    // complications are hidden in ambient mode unless the draw-comps switch is on
    private boolean drawComps() {
        if (sharedPrefs.getBoolean("inAmbientMode", false) && !sharedPrefs.getBoolean("isDrawCompsSwitch", true)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Setup Watch AsyncTask
     */
    private class SetupTask extends AsyncTask<Void, Void, Void> {

        /**
         * Runs the same three setup steps as createWatchWidget, off the main thread. Errors,
         * including running out of memory, are logged and swallowed, so onPostExecute still runs.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                setupEverything();
                scaleAllImages();
                setPaintTextSizes();
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "OutOfMemoryError");
                e.printStackTrace();
            } catch (Exception e) {
                Log.d(TAG, "Exception");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            // onPostExecute runs on the main thread, so the Handler created below is bound to the
            // main looper and every refresh frame runs there.
            onVisibilityChanged(true);
            prefEditor.putBoolean("drawWatchfaceSetup", true).commit();
            // A widget gets no handler or runnable, so it is drawn once.
            if (!isWidget) {
                mHandler = new Handler();
                // The runnable draws a frame and reposts itself after "updateTime" ms. The delay
                // is read on every run, so a changed rate applies from the next frame.
                refreshWatchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        onDraw();
                        mHandler.postDelayed(this, sharedPrefs.getInt("updateTime", 20));
                    }
                };
            }

            setTimeZones();
            // One frame is drawn here. For faces with a runnable, run() then draws another at once
            // and starts the repost chain.
            onDraw();
            if (refreshWatchRunnable != null) {
                refreshWatchRunnable.run();
            }
        }
    }
}
