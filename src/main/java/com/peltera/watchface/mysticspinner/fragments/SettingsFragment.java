/*
 * Builds the settings screen of the companion app. Each control reads its starting value from
 * SharedPreferences, writes changes back with commit, and redraws an in-app preview through
 * DrawWatchFace once one is ready. onCreateView runs setupBooleans (preferences into fields), then
 * setupVariables (find views, attach listeners), then setPremiumOptions (push fields into widgets,
 * set everythingSetup, send a sync). Settings reach the watch as PutDataRequests on the path
 * /watch_face_config. sendData connects a GoogleApiClient only when there is something to send,
 * and a delayed task disconnects it afterwards. Color themes are kept as comma-separated lines in
 * a file under Utils.THEMES_FILE_PATH.
 */
package com.peltera.watchface.mysticspinner.fragments;
import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.activities.PreviewDialog;
import com.peltera.watchface.mysticspinner.adapters.ColorThemeAdapter;
import com.peltera.watchface.mysticspinner.data.WatchFace;
import com.peltera.watchface.mysticspinner.services.AlarmService;
import com.peltera.watchface.mysticspinner.services.LiveWallpaperService;
import com.peltera.watchface.mysticspinner.utils.DateFormatter;
import com.peltera.watchface.mysticspinner.utils.Fab;
import com.peltera.watchface.mysticspinner.utils.HapticListner;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.TopFadeScrollView;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.grantland.widget.AutofitTextView;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Settings screen of the watch face companion app. Holds the widgets,
 * preference values and state flags used by the settings screen.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener,
	GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
	CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Built in onCreateView but not connected there. sendData connects it when a request is
	 * waiting, onConnected performs the put, and mTaskDisconnect closes it two seconds after the
	 * last put result. onResume and onDestroy also close it if it is still connected.
	 */
	private GoogleApiClient                         googleApiClient;
	/**
	 * Static, so every instance of this fragment shares one editor. Most puts below are followed
	 * by commit, which writes synchronously. A put without its own commit stays pending in this
	 * shared editor until any later commit on it writes everything at once.
	 */
	private static SharedPreferences.Editor         prefEditor;
	/**
	 * Static preferences file named by SHARED_PREF_NAME. It is assigned in onCreateView before any
	 * other method of this class touches it, so code that runs earlier would meet a null
	 * reference.
	 */
	private static SharedPreferences                sharedPrefs;
	
	/**
	 * Both file fields are reassigned by setupThemeFiles, which every theme read or write calls
	 * first. No method relies on a value left over from an earlier call.
	 */
	private File                                    themesFilePath;
	private File                                    colorThemes;
	
	/**
	 * Holds the newest request passed to sendData, and onConnected puts whatever this field holds
	 * when the connection is ready. If a newer request replaces an older one before the connection
	 * completes, the older one is never sent.
	 */
	private PutDataRequest                          requestToSend;

	/**
	 * Set only when loadFeatureWatchface receives a non-null face. The download and screenshot
	 * click listeners read it later through SettingsFragment.this, so they always act on the
	 * newest face passed in.
	 */
	private WatchFace                               featureWatchFace;
	/**
	 * The inline preview surface. setupVariables hands it to DrawWatchFace, and tapping it sets
	 * previewActive and opens PreviewDialog.
	 */
	private ImageView                               canvasImageView;
	/**
	 * Built by loadTimesZones as the sorted display names, with a default label inserted at index
	 * 0. Both time zone spinners wrap this same list, so a stored position names the same zone for
	 * either clock. Position 0 is stored as the id "default" rather than as its label.
	 */
	private ArrayList<String>                       timeZoneArrayList;
	/**
	 * The eight widget frame buttons in a fixed order. Position i in this list is the button
	 * toggleWidgetButtons marks as selected when it receives index i.
	 */
	private ArrayList<ImageButton>                  widgetButtonsArrayList;
	
	/**
	 * Attention animations inside the two reward panels. Both are started once in setupVariables;
	 * displayRewards changes only the visibility of the surrounding panels.
	 */
	private PulsatorLayout                          widgetPulsatorLayout;
	private PulsatorLayout                          colorsPulsatorLayout;
	
	/**
	 * Store that supplies weatherLastChecked, weatherCondition and currentTemp. These feed the
	 * last-checked label, the refresh throttle and the weather values sent to the watch.
	 */
	private PelteraData                              pelteraData;
	
	//Layouts
	private ViewGroup                               container;
	private LayoutInflater                          inflater;
	/**
	 * The inflated settings layout. Every findViewById in this class goes through it, so any
	 * method that looks up views must run after onCreateView assigns it.
	 */
	private View                                    rootview;
	
	/**
	 * Created in setupVariables only when the drawWatchFaceReady preference is false. Every use
	 * checks for null and isWatchfaceReady first. The exception is the previewActive branch of the
	 * preference listener, whose NullPointerException is caught there.
	 */
	private DrawWatchFace                           drawWatchFace;
	//Fab
	private Fab                                     syncButton;
	
	/**
	 * Holds the most recent permission dialog. Each new rationale or denial dialog replaces the
	 * reference.
	 */
	private AlertDialog                             dialog;
	/**
	 * A new instance is created on each tap of the preview. onPause and onResume forward their
	 * calls to the last one created.
	 */
	private PreviewDialog previewDialog;
	
	private Button refreshButton;
	private Button unlockButton;
	private Button loadColorsButton, saveColorsButton;

	private Spinner weatherSpinner;
	private Spinner analogTimeZoneSpinner;
	private Spinner digitalTimeZoneSpinner;
	private Spinner digitalActionSpinner;
	/**
	 * setWeatherProviders replaces this with an adapter over only the configured providers.
	 * Spinner positions can therefore differ from indices in weatherProviderArray.
	 */
	ArrayAdapter<String> weatherProviderAdapter;
	private Spinner awakeTimeSpinner;
	private Spinner animationSpeedSpinner;
	private Spinner dateFormatSpinner;

	private LinearLayout analogSwitchLayout;
	private LinearLayout analogTimeZoneLayout;
	private LinearLayout digitalActionLayout;
	private LinearLayout digitalTimeZoneLayout;
	private TextView analogTimeZoneTextView, digitalTimeZoneTextView, digitalActionTextView;
	private Switch analogSwitch;
	private LinearLayout themeLayout;
	private LinearLayout animationSpeedLayout;
	private LinearLayout dateFormatLayout;
	private LinearLayout dateSwitchLayout;
	private TextView dateTextView, dateFormatTextView;
	private Switch dateSwitch;

	private LinearLayout armyTimeSwitchLayout, animateSwitchLayout;
	private LinearLayout interactiveOptionsLayout;
	private Switch armyTimeSwitch, animateSwitch, interactiveOptionsSwitch;
	private TextView animateTextView, animationSpeedTextView, interactiveOptionsTextView;

	private Switch backgroundSwitch, background2Switch, background1Switch, glowSwitch, glow2Switch, glow1Switch,
		phoneSwitch, watchSwitch, weatherSwitch, stepSwitch;
	private TextView backgroundTextView, background2TextView, background1TextView, glowTextView, glow2TextView, glow1TextView,
		phoneTextView, watchTextView, weatherTextView, stepTextView, frameTextView;
	private RadioGroup numbersRadioGroup, peekCardRadioGroup, ambientModeRadioGroup, tempRadioGroup;
	private TextView numbersTextView, peekCardTextView, ambientModeTextView;
	private TextView awakeTimeTextView, placementTextView;
	private RadioButton romanRadio, numbersRadio, celciusRadio, farenheitRadio, fullColorRadio, grayscaleRadio, outlineRadio,
		peekCardLargeRadio, peekCardSmallRadio;
	private Switch alwaysAmbientSwitch, drawCompsSwitch;
	private TextView alwaysAmbientTextView, drawCompsTextView;
	private Switch numbersSwitch, unreadNotificationsSwitch;
	private TextView unreadNotificationsTextView;
	private LinearLayout numbersRadioGroupLayout, peekCardRadioGroupLayout, ambientModeRadioGroupLayout;
	private LinearLayout peekCardTextLayout, ambientModeTextLayout;
	private LinearLayout alwaysAmbientSwitchLayout, drawCompsSwitchLayout;
	private LinearLayout numbersSwitchLayout, unreadNotificationsLayout;
	
	private LinearLayout digitalSwitchLayout, backgroundSwitchLayout, background1SwitchLayout, background2SwitchLayout,
		glowSwitchLayout, glow1SwitchLayout, glow2SwitchLayout,
		phoneSwitchLayout, watchSwitchLayout, weatherSwitchLayout, stepSwitchLayout, weatherRadioLayout;
	private Switch digitalSwitch;
	private ImageButton backgroundColorImageButton, background1ColorImageButton, background2ColorImageButton;
	private ImageButton glowColorImageButton, glow1ColorImageButton, glow2ColorImageButton, numberColorImageButton;
	private ImageButton bottomWallpaperButton, middleWallpaperButton, largeWallpaperButton;
	private LinearLayout smoothLayout, numbersColorLayout;
	private LinearLayout backgroundColorLayout, background1ColorLayout, background2ColorLayout;
	private LinearLayout glowColorLayout, glow1ColorLayout, glow2ColorLayout;
	private TextView backgroundColorTextView, background1ColorTextView, background2ColorTextView;
	private TextView glowColorTextView, glow1ColorTextView, glow2ColorTextView, numbersColorTextView;
	private ImageView wallpaperImageView;
	private TextView wallpaperTextView;
	private ImageButton smallWallpaperButton, topWallpaperButton;
	private ImageButton setLiveWallpaperButton;
	private Switch smoothSwitch, hourlyVibrtateSwitch;
	private Switch wallpaperTintSwitch;
	private Switch batterySaverSwitch;
	private TextView hourlyVibrtateTextView, weatherLastCheckedTextView;
	private TextView weatherLastCheckedInfoTextView;
	private TextView wallpaperTintTextView;
	private RelativeLayout colorsRewardsRelativeLayout, widgetRewardsRelativeLayout, saleRelativeLayout;
	
	private ImageButton highlightColorImageButton, highlight1ColorImageButton, highlight2ColorImageButton;
	private ImageButton textColorImageButton, text1ColorImageButton, text2ColorImageButton;
	private ImageButton clockHandsColorImageButton, secondsColorImageButton, minutesColorImageButton, hoursColorImageButton;
	private ImageButton ambientColorImageButton;

	private ImageButton widgetUnlockButton, colorsUnlockButton;
	private ImageButton widgetButton1, widgetButton2, widgetButton3, widgetButton4, widgetButton5, widgetButton6, widgetButton7, widgetButton8;
	
	//Color Variables
	private int highlightColorPicker;
	/**
	 * The color fields hold packed ARGB ints, the form setColorFilter takes. Apart from the seven
	 * that setColors reloads, these are read only as fallbacks when setupVariables fetches a
	 * swatch's preference.
	 */
	private int highlight1ColorPicker;
	private int highlight2ColorPicker;
	private int ambientColorPicker;
	private int textColorPicker;
	private int text1ColorPicker;
	private int text2ColorPicker;
	private int clockHandsColorPicker;
	private int secondsColorPicker;
	private int minutesColorPicker;
	private int hoursColorPicker;

	/**
	 * setColors reloads this with its own current value as the fallback. Until a value is saved it
	 * stays 0, which as ARGB is fully transparent.
	 */
	private int numberColorPicker;
	/**
	 * One of the six theme colors that setColors reloads, saveColors writes and changeColorTheme
	 * replaces. It also tints the wallpaper preview while tinting is on and sets the FAB ripple
	 * color.
	 */
	private int backgroundColorPicker;
	private int background1ColorPicker;
	private int background2ColorPicker;
	private int glowColorPicker;
	private int glow1ColorPicker;
	private int glow2ColorPicker;

	private TextView premiumTitle, basicTitle;
	private LinearLayout ambientColorLayout;
	private LinearLayout highlightColorLayout, highlight1ColorLayout, highlight2ColorLayout;
	private LinearLayout textColorLayout, text1ColorLayout, text2ColorLayout;
	private LinearLayout clockHandsColorLayout, secondsColorLayout, minutesColorLayout, hoursColorLayout;
	private TextView clockHandsColorTextView;
	private TextView secondsColorTextView, minutesColorTextView, hoursColorTextView;
	private TextView textColorTextView, text1ColorTextView, text2ColorTextView;
	private TextView ambientColorTextView;

	private TextView highlightColorTextView, highlight1ColorTextView, highlight2ColorTextView;
	private TextView themeTextView;

	/**
	 * Arrays behind three of the spinners. weatherProviderArray is the full provider list, and its
	 * indices are what weatherProvider stores.
	 */
	private String[] weatherProviderArray, digitalActionArray, dateFormatArray;

	//Preference Values
	private int analogTimeZoneSelected, digitalTimeZoneSelected;
	/**
	 * Either "default" for spinner position 0 or the chosen display name taken from
	 * timeZoneArrayList. syncData sends these strings to the watch.
	 */
	private String analogTimeZoneSelectedId, digitalTimeZoneSelectedId;
	/**
	 * Stored speed, one of 1, 2, 4, 6 or 8, matching spinner positions 0 to 4. setPremiumOptions
	 * maps it back to a position; any other value leaves the spinner where it was.
	 */
	private int animationSpeed;
	/**
	 * Interactive awake time in milliseconds. Spinner positions 0 to 4 map to 5000, 7000, 10000,
	 * 15000 and 20000.
	 */
	private int awakeTime;
	/**
	 * One-based value: the date format spinner stores its position plus one, so the default 2
	 * selects the second entry.
	 */
	private int dateFormat;
	/**
	 * Ambient screen mode: 0 is outline, 1 is full color and 2 is grayscale, matching the *_MODE
	 * constants below.
	 */
	private int screenMode;
	/**
	 * Index into the full weatherProviderArray, not into the possibly shorter list the spinner
	 * shows.
	 */
	private int weatherProvider;
	/**
	 * Incremented before every send and written as "id". Two requests with otherwise identical
	 * contents therefore still differ.
	 */
	private int messageIncrement;
	/**
	 * Passed to DateFormatter when the date format list is built. It keeps its default false in
	 * this class.
	 */
	private boolean isAbrev;
	/**
	 * Saved across recreation through onSaveInstanceState. setPremiumOptions(true) also sets it.
	 */
	private boolean premiumVersion;

	/**
	 * Each of these flags mirrors the preference of the same name. setupBooleans loads them, and
	 * the change handlers update the field and its preference together.
	 */
	private boolean isAlwaysAmbient, isAnalogSwitch, isAnimated, isArmyTimeSwitch;
	private boolean isBackground1Switch, isBackground2Switch, isBackgroundSwitch;
	private boolean isBatterySaver, isCelciusRadio, isColorsUnlocked, isDateSwitch, isDigitalSwitch, isDrawCompsSwitch;
	private boolean isFarenheitRadio, isGlow1Switch, isGlow2Switch, isGlowSwitch, isHourlyVibrateSwitch;
	/**
	 * isPremium comes from MainActivity.isPremiumVersion in onCreateView or from
	 * setPremiumVersion. It decides which extra values syncSettings and syncData include.
	 */
	private boolean isInteractiveOptionsSwitch, isLargePeek, isNumbersSwitch, isPhoneSwitch, isPremium, isRomanRadio;
	private boolean isSmoothSwitch, isStepSwitch, isUnreadNotificationsSwitch, isWallpaperTintSwitch, isWatchSwitch;
	private boolean isWeatherSwitch, isWidgetUnlocked;
	/**
	 * 0, 1 or 2, equal to DIGITAL_STOPWATCH, DIGITAL_TIMER and DIGITAL_ALARM. The spinner position
	 * and the stored value are the same number.
	 */
	private int touchDigitalAction;

	/**
	 * False while setup pushes stored values into the widgets. onCheckedChanged sets
	 * isUpdateWidget only once this is true, so the setChecked calls made during the first setup
	 * pass do not request a widget update.
	 */
	private boolean everythingSetup;

	// Tag for logging
	private final String TAG = "SettingsFragment";

	/**
	 * Values written as screenMode. setPremiumOptions treats any value other than FULL_COLOR_MODE
	 * or GRAYSCALE_MODE as outline.
	 */
	private final int OUTLINE_MODE = 0;
	private final int FULL_COLOR_MODE = 1;
	private final int GRAYSCALE_MODE = 2;
	/**
	 * Labels shown for positions 0 to 4. The speeds actually stored are 1, 2, 4, 6 and 8, not
	 * these labels.
	 */
	private String[] animationSpeedArray = {"1", "2", "3", "4", "5"};

	// Variables for digital clock
    private final int DIGITAL_STOPWATCH = 0;
    private final int DIGITAL_TIMER = 1;
    private final int DIGITAL_ALARM = 2;

	// Variables for ambient mode
	private final int FIVE_SECONDS = 5000;
	/**
	 * Awake times in milliseconds. awakeTimeArray below shows the same values in seconds, in the
	 * same order.
	 */
	private final int SEVEN_SECONDS = 7000;
	private final int TEN_SECONDS = 10000;
	private final int FIFTEEN_SECONDS = 15000;
	private final int TWENTY_SECONDS = 20000;

	/**
	 * Labels in seconds. Each position matches the millisecond constant of the same rank; for
	 * example, position 2 shows "10" and stores TEN_SECONDS, 10000.
	 */
	private String[] awakeTimeArray = {"5", "7","10","15","20"};

    // Variables for what settings to display based on watch face version or features
    private boolean basicTitle_display = true;
    /**
     * Per-build display switches. setupVariables passes each one to setVisibility, which shows a
     * row when its flag is true and sets it to GONE when false. No method in this class changes
     * these flags at run time.
     */
    private boolean premiumTitle_display = true;
    private boolean armyTime_display = true;
    private boolean analogClock_display = true;
    private boolean smoothSecondHand_display = true;
    private boolean digitalClock_display = true;
    private boolean date_display = true;
    private boolean animate_display = true;
    private boolean interactiveOptions_display = true;
    private boolean unreadNotifications_display = true;
    private boolean backgroundSwitch_display = true;
    private boolean background1Switch_display = false;
    private boolean background2Switch_display = false;
    private boolean backgroundColor_display = true;
    private boolean background1Color_display = false;
    private boolean background2Color_display = false;
    private boolean glowSwitch_display = false;
    private boolean glow1Switch_display = false;
    private boolean glow2Switch_display = false;
    private boolean glowColor_display = false;
    private boolean glow1Color_display = false;
    private boolean glow2Color_display = false;
    private boolean clockNumbers_display = true;
    private boolean numbersType_display = false;
    private boolean peekCards_display = true;
    private boolean ambientMode_display = true;
    private boolean alwaysAmbient_display = true;
    private boolean drawComps_display = true;
    private boolean awakeTime_display = true;
    private boolean highlightColor_display = false;
    private boolean highlight1Color_display = false;
    private boolean highlight2Color_display = false;
    private boolean ambientColor_display = true;
    private boolean numbersColor_display = false;
    private boolean textColor_display = true;
    private boolean text1Color_display = false;
    private boolean text2Color_display = false;
    private boolean clockHandsColor_display = false;
    private boolean secondsColor_display = true;
    private boolean minutesColor_display = true;
    private boolean hoursColor_display = true;
    private boolean theme_display = true;
    private boolean watchBattery_display = true, phoneBattery_display = true, stepCounter_display = true, weather_display = true;

	// Shared preferences name
	private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";

	// Keeps the switches and preview in sync with preference changes
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		// Fires for every committed key, including commits made by this fragment's own handlers.
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			Log.d(TAG, "onSharedPreferenceChanged: " + key);
			try {
				// A switch on a String throws NullPointerException when the key is null. Both
				// catch blocks below log and absorb any exception, so one failing key does not
				// stop later notifications.
				switch (key) {
					case "isDigitalSwitch":
						// Defaults here match setupBooleans. When the change came from this
						// screen, the switch already shows the value, and setChecked with an
						// unchanged state does not call onCheckedChanged again. Only a change
						// written elsewhere flips the switch and reruns that handler.
						isDigitalSwitch = preferences.getBoolean(key, true);
						if (digitalSwitch != null) {
							digitalSwitch.setChecked(isDigitalSwitch);
							if (isDigitalSwitch) {
								// setTextAppearance restyles the label: PlainText marks an active
								// row and DisabledText an inactive one, as throughout this class.
								digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
							} else {
								digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
							}
						}
						break;
					case "isHourlyVibrateSwitch":
						isHourlyVibrateSwitch = preferences.getBoolean(key, false);
						if (hourlyVibrtateSwitch != null) {
							hourlyVibrtateSwitch.setChecked(isHourlyVibrateSwitch);
						}
						break;
					case "isUnreadNotificationsSwitch":
						isUnreadNotificationsSwitch = preferences.getBoolean(key, true);
						if (unreadNotificationsSwitch != null) {
							unreadNotificationsSwitch.setChecked(isUnreadNotificationsSwitch);
						}
						break;
					case "isDateSwitch":
						isDateSwitch = preferences.getBoolean(key, true);
						if (dateSwitch != null) {
							dateSwitch.setChecked(isDateSwitch);
							if (isDateSwitch) {
								dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
							} else {
								dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
							}
						}
						break;
					// The complication switches below follow the same mirroring rule, and their
					// defaults are all false, as in setupBooleans.
					case "isWatchSwitch":
						isWatchSwitch = preferences.getBoolean(key, false);
						if (watchSwitch != null) {
							watchSwitch.setChecked(isWatchSwitch);
						}
						break;
					case "isPhoneSwitch":
						isPhoneSwitch = preferences.getBoolean(key, false);
						if (phoneSwitch != null) {
							phoneSwitch.setChecked(isPhoneSwitch);
						}
						break;
					case "isStepSwitch":
						isStepSwitch = preferences.getBoolean(key, false);
						if (stepSwitch != null) {
							stepSwitch.setChecked(isStepSwitch);
						}
						break;
					case "isWeatherSwitch":
						isWeatherSwitch = preferences.getBoolean(key, false);
						if (weatherSwitch != null) {
							weatherSwitch.setChecked(isWeatherSwitch);
						}
						break;
					// The stored value itself is read inside displayRewards, which also checks
					// isPremium.
					case "displayRewardsVideo":
						displayRewards();
						break;
					// Keeps the wallpaper preview tint in step with a newly saved background
					// color. The field fallback matters only if the key was removed. OVERLAY
					// blends the color into the image instead of replacing its pixels.
					case "backgroundColorPicker":
						if (isWallpaperTintSwitch) {
							wallpaperImageView.setColorFilter(sharedPrefs.getInt("backgroundColorPicker", backgroundColorPicker),
									PorterDuff.Mode.OVERLAY);
						} else {
							wallpaperImageView.setColorFilter(null);
						}
						break;
					// The preview canvas sets previewActive to true before opening PreviewDialog,
					// so only one preview refreshes at a time; false restarts this one.
					// drawWatchFace can be null here, and the resulting exception is caught below.
					case "previewActive":
						// Pause the preview while it is active elsewhere
						if (preferences.getBoolean(key, false)) {
							drawWatchFace.endWatchRefresh();
						} else {
							drawWatchFace.start();
						}
						break;
					default:
						break;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The Handler is created with the constructing thread's Looper, normally the main thread, so
	 * the disconnect task runs on that thread too.
	 */
	private Handler mHandlerDisconnect = new Handler();

	// Disconnects the Google API client
	private Runnable mTaskDisconnect = new Runnable() {
		@Override
		public void run() {
			// Drops any other pending copy of this task before disconnecting, so only one
			// disconnect happens.
			mHandlerDisconnect.removeCallbacks(this);
			// After this, the next sendData finds the client disconnected and calls connect again.
			googleApiClient.disconnect();
		}
	};



	/**
	 * Builds the view and runs the setup sequence, and the order matters. The preferences and
	 * editor come first. setupBooleans then fills the fields with stored values. setupVariables
	 * needs those fields and rootview. setPremiumOptions applies the fields to the widgets and
	 * finally syncs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView()");

        this.inflater = inflater;
        this.container = container;

		// Retain this fragment
		this.setRetainInstance(true);

		// Inflate the correct xml file
		rootview = inflater.inflate(R.layout.fragment_settings_tab, container, false);

		// Get shared preferences for this watch face
		sharedPrefs = getContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
		// A new editor is created each time the view is built and stored in the static field.
		prefEditor = sharedPrefs.edit();
		// SharedPreferences keeps registered listeners only weakly. Holding preferenceListener in
		// a field keeps it reachable for as long as this fragment exists.
		sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);
		// Opens the store that holds the weather values. It must exist before setupVariables runs,
		// because that method reads weatherLastChecked from it.
		pelteraData = new PelteraData(getContext(), "data", "DiaMoND!ThrIlLeR");
		// Connection results go to onConnected, onConnectionSuspended and onConnectionFailed on
		// this fragment. Only the Wearable API is added.
		googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Wearable.API)
				.build();

		// Get saved instance sate bundle
		if(savedInstanceState != null) {
			// Was the premium version purchased?
			premiumVersion = savedInstanceState.getBoolean("premiumVersion", false);
		} else {
			// No saved state, so premium version defaults to false
			premiumVersion = false;
		}
        // Reset the widget update flag
        prefEditor.putBoolean("isUpdateWidget", false).commit();
        // Must run before setupVariables. numbersSwitch.setChecked, the date formatter and the
        // swatch fallbacks there read fields that this call fills, including the colors loaded by
        // setColors.
        setupBooleans();
		setupVariables();
            // Set whether the settings should be premium or full based on purchase
            isPremium = MainActivity.isPremiumVersion();
            // premiumVersion from the saved bundle is kept separately. Only isPremium decides here
            // which controls are enabled.
            setPremiumOptions(isPremium);

		// Make default color themes if we have file storage permission
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			// saveDefaultColorTheme writes the theme file on external storage, so it runs only
			// with write permission. Without permission the theme file keeps whatever it already
			// held.
			saveDefaultColorTheme();
		}
		return rootview;
	}



	// Fragment saves its state
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Only this flag is saved. Everything else is rebuilt from preferences on the next
		// onCreateView.
		bundle.putBoolean("premiumVersion", premiumVersion);
		super.onSaveInstanceState(bundle);
	}



	/**
	 * The sale panel shows only when MainActivity reports no premium purchase and isSale is true.
	 * A null isSale throws NullPointerException when it is unboxed in the condition.
	 */
	public void displaySale(Boolean isSale) {
		// If this is not the premium version and there is a sale
		if(!MainActivity.isPremiumVersion() && isSale) {
			// Make the sale visible
			saleRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			saleRelativeLayout.setVisibility(View.GONE);
		}
	}

    /**
     * Looks up and wires every settings control in rootview. rootview must already be inflated,
     * and sharedPrefs, prefEditor and pelteraData must already be set, because many lines
     * dereference them with no null check. A missing view id throws here, since only animateSwitch
     * is null-checked.
     */
    public void setupVariables() {
        // Rows hidden by their *_display flag still get their listeners, so their stored values
        // and sync behave the same whether the row is visible or not.
        Log.d("SettingsFragment", "setupVariables()");

        basicTitle = (TextView) rootview.findViewById(R.id.basicTitle_textView);
        setVisibility(basicTitle, basicTitle_display);
        premiumTitle = (TextView) rootview.findViewById(R.id.premiumTitle_textView);
        setVisibility(premiumTitle, premiumTitle_display);
        saleRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.sale_relativeLayout);

        armyTimeSwitchLayout = (LinearLayout) rootview.findViewById(R.id.armyTime_linearLayout);
        setVisibility(armyTimeSwitchLayout, armyTime_display);
        armyTimeSwitch = null;
        armyTimeSwitch = (Switch) rootview.findViewById(R.id.armyTime_switch);
        // All switches and radio buttons share this fragment as their checked-change listener, and
        // onCheckedChanged tells them apart by view id. HapticListner handles touches separately
        // from the checked-change logic.
        armyTimeSwitch.setOnCheckedChangeListener(this);
        armyTimeSwitch.setHapticFeedbackEnabled(true);
        armyTimeSwitch.setOnTouchListener(new HapticListner());

        analogSwitchLayout = (LinearLayout) rootview.findViewById(R.id.analog_linearLayout);
        setVisibility(analogSwitchLayout, analogClock_display);
        analogTimeZoneLayout = (LinearLayout) rootview.findViewById(R.id.analogTimeZone_linearLayout);
        setVisibility(analogTimeZoneLayout, analogClock_display);
        analogSwitch = null;
        analogSwitch = (Switch) rootview.findViewById(R.id.analog_switch);
        analogSwitch.setOnCheckedChangeListener(this);
        analogSwitch.setHapticFeedbackEnabled(true);
        analogSwitch.setOnTouchListener(new HapticListner());

        hourlyVibrtateSwitch = null;
        hourlyVibrtateSwitch = (Switch) rootview.findViewById(R.id.hourlyVibrate_switch);
        hourlyVibrtateSwitch.setOnCheckedChangeListener(this);
        hourlyVibrtateSwitch.setHapticFeedbackEnabled(true);
        hourlyVibrtateSwitch.setOnTouchListener(new HapticListner());

        hourlyVibrtateTextView = (TextView) rootview.findViewById(R.id.hourlyVibrate_textView);

        analogTimeZoneSpinner = (Spinner) rootview.findViewById(R.id.analog_timezone_spinner);
        try {
            // Limit the height of the spinner's drop-down popup
            Field field = Spinner.class.getDeclaredField("mPopup");
            // Reaches Spinner's private mPopup field by reflection to cap the drop-down list at
            // 500 pixels. If the field is missing, or the spinner is in dialog mode so the popup
            // is not a ListPopupWindow, the catch leaves the default height.
            field.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) field.get(analogTimeZoneSpinner);
            popup.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        analogTimeZoneTextView = (TextView) rootview.findViewById(R.id.analog_timezone_textView);
        // Must run before either time zone adapter is built, because both adapters wrap
        // timeZoneArrayList.
        loadTimesZones();
        ArrayAdapter analogTimeZoneAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        analogTimeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        analogTimeZoneSpinner.setAdapter(analogTimeZoneAdapter);
        analogTimeZoneSpinner.setHapticFeedbackEnabled(true);
        analogTimeZoneSpinner.setOnTouchListener(new HapticListner());
        // A Spinner also reports its initial selection, so this runs once after setPremiumOptions
        // restores the stored position and rewrites the same value. For example, position 0 stores
        // the id "default", while position 3 stores timeZoneArrayList.get(3), a display name.
        analogTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "Analog Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));

                prefEditor.putInt("analogTimeZoneSelected", position).commit();
                analogTimeZoneSelected = position;
                if (position == 0) {
                    analogTimeZoneSelectedId = "default";
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                } else {
                    analogTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                }
                // The preview is stopped, told to reload its time zones and restarted, so its next
                // frame already uses the new zone. When no preview is ready, only the preferences
                // change.
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setTimeZones();
                    drawWatchFace.start();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        smoothLayout = (LinearLayout) rootview.findViewById(R.id.smooth_linearLayout);
        setVisibility(smoothLayout, smoothSecondHand_display);
        smoothSwitch = (Switch) rootview.findViewById(R.id.smooth_switch);
        smoothSwitch.setOnCheckedChangeListener(this);
        smoothSwitch.setHapticFeedbackEnabled(true);
        smoothSwitch.setOnTouchListener(new HapticListner());

        digitalSwitchLayout = (LinearLayout) rootview.findViewById(R.id.digital_linearLayout);
        setVisibility(digitalSwitchLayout, digitalClock_display);
        digitalSwitch = (Switch) rootview.findViewById(R.id.digital_switch);
        digitalSwitch.setOnCheckedChangeListener(this);
        digitalSwitch.setHapticFeedbackEnabled(true);
        digitalSwitch.setOnTouchListener(new HapticListner());
        digitalTimeZoneSpinner = (Spinner) rootview.findViewById(R.id.digital_timezone_spinner);
        try {
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) field.get(digitalTimeZoneSpinner);
            popup.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        digitalTimeZoneTextView = (TextView) rootview.findViewById(R.id.digital_timezone_textView);
        ArrayAdapter digitalTimeZoneAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        digitalTimeZoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        digitalTimeZoneSpinner.setAdapter(digitalTimeZoneAdapter);
        digitalTimeZoneSpinner.setHapticFeedbackEnabled(true);
        digitalTimeZoneSpinner.setOnTouchListener(new HapticListner());
        // Same scheme as the analog spinner, but under the digital keys. Because both spinners use
        // one shared list, the same position names the same zone.
        digitalTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "**-** Digital Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));

                prefEditor.putInt("digitalTimeZoneSelected", position).commit();
                digitalTimeZoneSelected = position;
                if (position == 0) {
                    digitalTimeZoneSelectedId = "default";
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                } else {
                    digitalTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId).commit();
                }
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setTimeZones();
                    drawWatchFace.start();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        digitalActionLayout = (LinearLayout) rootview.findViewById(R.id.digitalInteractiveAction_linearLayout);
        setVisibility(digitalActionLayout, digitalClock_display);
        digitalActionTextView = (TextView) rootview.findViewById(R.id.digital_action_textView);
        // Labels come from a resource array. The handler below maps position 0 to
        // DIGITAL_STOPWATCH, position 1 to DIGITAL_TIMER and any other position to DIGITAL_ALARM.
        digitalActionArray = getResources().getStringArray(R.array.digital_action_array);
        ArrayAdapter digitalActionAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, digitalActionArray);
        digitalActionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        digitalActionSpinner = (Spinner) rootview.findViewById(R.id.digital_action_spinner);
        digitalActionSpinner.setAdapter(digitalActionAdapter);
        digitalActionSpinner.setHapticFeedbackEnabled(true);
        digitalActionSpinner.setOnTouchListener(new HapticListner());
        digitalActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "DigitalAction: " + parent.getAdapter().getItem(position).toString());
                if (position == 0) {
                    touchDigitalAction = DIGITAL_STOPWATCH;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                } else if (position == 1) {
                    touchDigitalAction = DIGITAL_TIMER;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                } else {
                    touchDigitalAction = DIGITAL_ALARM;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Battery saver changes are handled by batterySaverMode, reached through onCheckedChanged.
        batterySaverSwitch = (Switch) rootview.findViewById(R.id.batterySaver_switch);
        batterySaverSwitch.setHapticFeedbackEnabled(true);
        batterySaverSwitch.setOnTouchListener(new HapticListner());
        batterySaverSwitch.setOnCheckedChangeListener(this);

        dateSwitchLayout = (LinearLayout) rootview.findViewById(R.id.date_linearLayout);
        setVisibility(dateSwitchLayout, date_display);
        dateSwitch = (Switch) rootview.findViewById(R.id.date_switch);
        dateSwitch.setOnCheckedChangeListener(this);
        dateSwitch.setHapticFeedbackEnabled(true);
        dateSwitch.setOnTouchListener(new HapticListner());
        dateTextView = (TextView) rootview.findViewById(R.id.date_textView);

        // The spinner lists the strings that getDateFormats returns. Only the position is stored,
        // as dateFormat, never the string itself.
        dateFormatArray = new DateFormatter(1, 1, isAbrev).getDateFormats();
        dateFormatTextView = (TextView) rootview.findViewById(R.id.dateFormat_textView);

        ArrayAdapter dateFormatAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, dateFormatArray);
        dateFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        dateFormatSpinner = (Spinner) rootview.findViewById(R.id.dateFormat_spinner);
        try {
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) field.get(dateFormatSpinner);
            popup.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        dateFormatSpinner.setAdapter(dateFormatAdapter);
        dateFormatSpinner.setHapticFeedbackEnabled(true);
        dateFormatSpinner.setOnTouchListener(new HapticListner());
        dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "Date Format: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);
                // For example, position 0 stores 1 and position 1 stores 2, the default that
                // setupBooleans uses.
                dateFormat = position + 1;
                prefEditor.putInt("dateFormat", dateFormat).commit();
                // Set on every pick, including the initial selection report, without the
                // everythingSetup check that the switch handlers apply.
                prefEditor.putBoolean("isUpdateWidget", true).commit();
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    // Refreshes only the preview's date text. The watch receives dateFormat on the
                    // next syncData.
                    drawWatchFace.setDateStrings();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        animateSwitchLayout = (LinearLayout) rootview.findViewById(R.id.animateSwitch_linearLayout);
        setVisibility(animateSwitchLayout, animate_display);
        animationSpeedLayout = (LinearLayout) rootview.findViewById(R.id.animationSpeed_linearLayout);
        setVisibility(animationSpeedLayout, animate_display);
        animateSwitch = (Switch) rootview.findViewById(R.id.animate_switch);

        // This is the only lookup in this method that is null-checked; every other control is
        // dereferenced directly.
        if (animateSwitch != null) {
            animateSwitch.setOnCheckedChangeListener(this);
            animateSwitch.setHapticFeedbackEnabled(true);
            animateSwitch.setOnTouchListener(new HapticListner());
        }
        animateTextView = (TextView) rootview.findViewById(R.id.animateSwitch_textView);
        animationSpeedTextView = (TextView) rootview.findViewById(R.id.animationSpeed_textView);
        ArrayAdapter animationSpeedAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, animationSpeedArray);
        animationSpeedAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
        animationSpeedSpinner = (Spinner) rootview.findViewById(R.id.animationSpeed_spinner);
        animationSpeedSpinner.setAdapter(animationSpeedAdapter);
        animationSpeedSpinner.setHapticFeedbackEnabled(true);
        animationSpeedSpinner.setOnTouchListener(new HapticListner());
        animationSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "Animation Speed: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);
                // okToGetSpeed is false while animationSpeed is being rewritten, and the line
                // after the switch sets it back to true.
                prefEditor.putBoolean("okToGetSpeed", false).commit();
                // Position 0 gives 1, 1 gives 2, 2 gives 4, 3 gives 6 and 4 gives 8; an unexpected
                // position falls back to 2. For example, picking the label "4" at position 3
                // stores 6.
                switch (position) {
                    case 0:
                        animationSpeed = 1;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    case 1:
                        animationSpeed = 2;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    case 2:
                        animationSpeed = 4;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    case 3:
                        animationSpeed = 6;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    case 4:
                        animationSpeed = 8;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                    default:
                        animationSpeed = 2;
                        prefEditor.putInt("animationSpeed", animationSpeed).commit();
                        break;
                }
                prefEditor.putBoolean("okToGetSpeed", true).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        interactiveOptionsLayout = (LinearLayout) rootview.findViewById(R.id.interactiveOptions_linearLayout);
        setVisibility(interactiveOptionsLayout, interactiveOptions_display);
        interactiveOptionsSwitch = (Switch) rootview.findViewById(R.id.interactiveOptions_switch);
        interactiveOptionsSwitch.setOnCheckedChangeListener(this);
        interactiveOptionsSwitch.setHapticFeedbackEnabled(true);
        interactiveOptionsSwitch.setOnTouchListener(new HapticListner());
        interactiveOptionsTextView = (TextView) rootview.findViewById(R.id.interactiveOptions_textView);

        unreadNotificationsLayout = (LinearLayout) rootview.findViewById(R.id.unreadNotifications_linearLayout);
        setVisibility(unreadNotificationsLayout, unreadNotifications_display);
        unreadNotificationsSwitch = (Switch) rootview.findViewById(R.id.unreadNotifications_switch);
        unreadNotificationsSwitch.setOnCheckedChangeListener(this);
        unreadNotificationsSwitch.setHapticFeedbackEnabled(true);
        unreadNotificationsSwitch.setOnTouchListener(new HapticListner());
        unreadNotificationsTextView = (TextView) rootview.findViewById(R.id.unreadNotifications_textView);

        backgroundSwitchLayout = (LinearLayout) rootview.findViewById(R.id.backgroundSwitch_linearLayout);
        setVisibility(backgroundSwitchLayout, backgroundSwitch_display);
        backgroundSwitch = (Switch) rootview.findViewById(R.id.background_switch);
        backgroundSwitch.setOnCheckedChangeListener(this);
        backgroundSwitch.setHapticFeedbackEnabled(true);
        backgroundSwitch.setOnTouchListener(new HapticListner());
        backgroundTextView = (TextView) rootview.findViewById(R.id.background_textView);

        background1SwitchLayout = (LinearLayout) rootview.findViewById(R.id.background1Switch_linearLayout);
        setVisibility(background1SwitchLayout, background1Switch_display);
        background1Switch = (Switch) rootview.findViewById(R.id.background1_switch);
        background1Switch.setOnCheckedChangeListener(this);
        background1Switch.setHapticFeedbackEnabled(true);
        background1Switch.setOnTouchListener(new HapticListner());
        background1TextView = (TextView) rootview.findViewById(R.id.background1_textView);

        background2SwitchLayout = (LinearLayout) rootview.findViewById(R.id.background2Switch_linearLayout);
        setVisibility(background2SwitchLayout, background2Switch_display);
        background2Switch = (Switch) rootview.findViewById(R.id.background2_switch);
        background2Switch.setOnCheckedChangeListener(this);
        background2Switch.setHapticFeedbackEnabled(true);
        background2Switch.setOnTouchListener(new HapticListner());
        background2TextView = (TextView) rootview.findViewById(R.id.background2_textView);

        glowSwitchLayout = (LinearLayout) rootview.findViewById(R.id.glowSwitch_linearLayout);
        setVisibility(glowSwitchLayout, glowSwitch_display);
        glowSwitch = (Switch) rootview.findViewById(R.id.glow_switch);
        glowSwitch.setOnCheckedChangeListener(this);
        glowSwitch.setHapticFeedbackEnabled(true);
        glowSwitch.setOnTouchListener(new HapticListner());
        glowTextView = (TextView) rootview.findViewById(R.id.glow_textView);

        glow1SwitchLayout = (LinearLayout) rootview.findViewById(R.id.glow1Switch_linearLayout);
        setVisibility(glow1SwitchLayout, glow1Switch_display);
        glow1Switch = (Switch) rootview.findViewById(R.id.glow1_switch);
        glow1Switch.setOnCheckedChangeListener(this);
        glow1Switch.setHapticFeedbackEnabled(true);
        glow1Switch.setOnTouchListener(new HapticListner());
        glow1TextView = (TextView) rootview.findViewById(R.id.glow1_textView);

        glow2SwitchLayout = (LinearLayout) rootview.findViewById(R.id.glow2Switch_linearLayout);
        setVisibility(glow2SwitchLayout, glow2Switch_display);
        glow2Switch = (Switch) rootview.findViewById(R.id.glow2_switch);
        glow2Switch.setOnCheckedChangeListener(this);
        glow2Switch.setHapticFeedbackEnabled(true);
        glow2Switch.setOnTouchListener(new HapticListner());
        glow2TextView = (TextView) rootview.findViewById(R.id.glow2_textView);

        numbersSwitchLayout = (LinearLayout) rootview.findViewById(R.id.numbersSwitch_linearLayout);
        setVisibility(numbersSwitchLayout, clockNumbers_display);
        numbersSwitch = (Switch) rootview.findViewById(R.id.numbers_switch);
        numbersSwitch.setOnCheckedChangeListener(this);
        numbersSwitch.setHapticFeedbackEnabled(true);
        numbersSwitch.setOnTouchListener(new HapticListner());
        numbersTextView = (TextView) rootview.findViewById(R.id.numbers_textView);

        // The same row is looked up again just below, and the later setVisibility call with
        // numbersType_display decides whether it shows.
        numbersRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.numbersType_linearLayout);
        setVisibility(numbersRadioGroupLayout, clockNumbers_display);

        numbersRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.numbersType_linearLayout);
        setVisibility(numbersRadioGroupLayout, numbersType_display);
        numbersRadioGroup = (RadioGroup) rootview.findViewById(R.id.numbers_radioGroup);
        numbersRadio = (RadioButton) rootview.findViewById(R.id.numbers_radioButton);
        numbersRadio.setOnCheckedChangeListener(this);
        numbersRadio.setHapticFeedbackEnabled(true);
        numbersRadio.setOnTouchListener(new HapticListner());
        romanRadio = (RadioButton) rootview.findViewById(R.id.roman_radioButton);
        romanRadio.setOnCheckedChangeListener(this);
        romanRadio.setHapticFeedbackEnabled(true);
        romanRadio.setOnTouchListener(new HapticListner());
        // Runs after numbersRadio and romanRadio are found. A state change here reaches
        // onCheckedChanged, which enables or disables both radios.
        numbersSwitch.setChecked(isNumbersSwitch);


        peekCardTextLayout = (LinearLayout) rootview.findViewById(R.id.peekCardText_linearLayout);
        // showPeekCard hides both peek card rows when hasAndroidWear2 is true. setPeekCards
        // re-evaluates the same rule later.
        setVisibility(peekCardTextLayout, showPeekCard());
        peekCardRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.peekCardRadio_linearLayout);
        setVisibility(peekCardRadioGroupLayout, showPeekCard());
        peekCardTextView = (TextView) rootview.findViewById(R.id.peekCard_textView);
        peekCardRadioGroup = (RadioGroup) rootview.findViewById(R.id.peekCard_radioGroup);
        peekCardSmallRadio = (RadioButton) rootview.findViewById(R.id.peekCard_small_radioButton);
        peekCardSmallRadio.setOnCheckedChangeListener(this);
        peekCardSmallRadio.setHapticFeedbackEnabled(true);
        peekCardSmallRadio.setOnTouchListener(new HapticListner());
        peekCardLargeRadio = (RadioButton) rootview.findViewById(R.id.peekCard_large_radioButton);
        peekCardLargeRadio.setOnCheckedChangeListener(this);
        peekCardLargeRadio.setHapticFeedbackEnabled(true);
        peekCardLargeRadio.setOnTouchListener(new HapticListner());

        ambientModeTextLayout = (LinearLayout) rootview.findViewById(R.id.screenMode_linearLayout);
        setVisibility(ambientModeTextLayout, ambientMode_display);
        ambientModeRadioGroupLayout = (LinearLayout) rootview.findViewById(R.id.ambientModeRadio_linearLayout);
        setVisibility(ambientModeRadioGroupLayout, ambientMode_display);
        ambientModeTextView = (TextView) rootview.findViewById(R.id.screenMode_textView);
        ambientModeTextView.setText(R.string.screen_mode);
        ambientModeRadioGroup = (RadioGroup) rootview.findViewById(R.id.ambientMode_radioGroup);
        outlineRadio = (RadioButton) rootview.findViewById(R.id.screenMode_outline_radioButton);
        outlineRadio.setOnCheckedChangeListener(this);
        outlineRadio.setHapticFeedbackEnabled(true);
        outlineRadio.setOnTouchListener(new HapticListner());
        grayscaleRadio = (RadioButton) rootview.findViewById(R.id.screenMode_grayscale_radioButton);
        grayscaleRadio.setOnCheckedChangeListener(this);
        grayscaleRadio.setHapticFeedbackEnabled(true);
        grayscaleRadio.setOnTouchListener(new HapticListner());
        fullColorRadio = (RadioButton) rootview.findViewById(R.id.screenMode_fullColor_radioButton);
        fullColorRadio.setOnCheckedChangeListener(this);
        fullColorRadio.setHapticFeedbackEnabled(true);
        fullColorRadio.setOnTouchListener(new HapticListner());

        alwaysAmbientSwitchLayout = (LinearLayout) rootview.findViewById(R.id.alwaysAmbientSwitch_linearLayout);
        setVisibility(alwaysAmbientSwitchLayout, alwaysAmbient_display);
        alwaysAmbientSwitch = (Switch) rootview.findViewById(R.id.alwaysAmbient_switch);
        alwaysAmbientSwitch.setOnCheckedChangeListener(this);
        alwaysAmbientSwitch.setHapticFeedbackEnabled(true);
        alwaysAmbientSwitch.setOnTouchListener(new HapticListner());
        alwaysAmbientTextView = (TextView) rootview.findViewById(R.id.alwaysAmbient_textView);

        drawCompsSwitchLayout = (LinearLayout) rootview.findViewById(R.id.drawCompsSwitch_linearLayout);
        setVisibility(drawCompsSwitchLayout, drawComps_display);
        drawCompsSwitch = (Switch) rootview.findViewById(R.id.drawComps_switch);
        drawCompsSwitch.setOnCheckedChangeListener(this);
        drawCompsSwitch.setHapticFeedbackEnabled(true);
        drawCompsSwitch.setOnTouchListener(new HapticListner());
        drawCompsTextView = (TextView) rootview.findViewById(R.id.drawComps_textView);

        awakeTimeTextView = (TextView) rootview.findViewById(R.id.awakeTime_textView);
        ArrayAdapter awakeTimeAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, awakeTimeArray);
        awakeTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        awakeTimeSpinner = (Spinner) rootview.findViewById(R.id.awakeTime_spinner);
        awakeTimeSpinner.setAdapter(awakeTimeAdapter);
        awakeTimeSpinner.setHapticFeedbackEnabled(true);
        awakeTimeSpinner.setOnTouchListener(new HapticListner());
        awakeTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "DigitalAction: " + parent.getAdapter().getItem(position).toString());
                // Any awake time longer than the minimum cancels battery saver. Position 0, which
                // batterySaverMode itself selects, leaves battery saver on.
                if (position != 0) {
                    // Turn off battery saver mode
                    batterySaverMode(false);
                }
                // For example, position 3 stores FIFTEEN_SECONDS, 15000. A position outside 0 to 4
                // stores 5000.
                if (position == 0) {
                    awakeTime = FIVE_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else if (position == 1) {
                    awakeTime = SEVEN_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else if (position == 2) {
                    awakeTime = TEN_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else if (position == 3) {
                    awakeTime = FIFTEEN_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else if (position == 4) {
                    awakeTime = TWENTY_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else {
                    awakeTime = FIVE_SECONDS;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        backgroundColorLayout = (LinearLayout) rootview.findViewById(R.id.backgroundColor_linearLayout);
        setVisibility(backgroundColorLayout, backgroundColor_display);
        backgroundColorTextView = (TextView) rootview.findViewById(R.id.backgroundColor_textView);
        backgroundColorImageButton = (ImageButton) rootview.findViewById(R.id.backgroundColor_imageButton);
        backgroundColorImageButton.setOnClickListener(this);
        backgroundColorImageButton.setHapticFeedbackEnabled(true);
        backgroundColorImageButton.setOnTouchListener(new HapticListner());
        // Each swatch shows its saved color and falls back to the field's current value when the
        // key is missing. For the six theme colors, that fallback is the resource default already
        // loaded by setColors.
        backgroundColorImageButton.setColorFilter(sharedPrefs.getInt("backgroundColorPicker", backgroundColorPicker));

        background1ColorLayout = (LinearLayout) rootview.findViewById(R.id.background1Color_linearLayout);
        setVisibility(background1ColorLayout, background1Color_display);
        background1ColorTextView = (TextView) rootview.findViewById(R.id.background1Color_textView);
        background1ColorImageButton = (ImageButton) rootview.findViewById(R.id.background1Color_imageButton);
        background1ColorImageButton.setOnClickListener(this);
        background1ColorImageButton.setHapticFeedbackEnabled(true);
        background1ColorImageButton.setOnTouchListener(new HapticListner());
        background1ColorImageButton.setColorFilter(sharedPrefs.getInt("background1ColorPicker", background1ColorPicker));

        background2ColorLayout = (LinearLayout) rootview.findViewById(R.id.background2Color_linearLayout);
        setVisibility(background2ColorLayout, background2Color_display);
        background2ColorTextView = (TextView) rootview.findViewById(R.id.background2Color_textView);
        background2ColorImageButton = (ImageButton) rootview.findViewById(R.id.background2Color_imageButton);
        background2ColorImageButton.setOnClickListener(this);
        background2ColorImageButton.setHapticFeedbackEnabled(true);
        background2ColorImageButton.setOnTouchListener(new HapticListner());
        background2ColorImageButton.setColorFilter(sharedPrefs.getInt("background2ColorPicker", background2ColorPicker));

        highlightColorLayout = (LinearLayout) rootview.findViewById(R.id.highlightColor_linearLayout);
        setVisibility(highlightColorLayout, highlightColor_display);
        highlightColorTextView = (TextView) rootview.findViewById(R.id.highlightColor_textView);
        highlightColorImageButton = (ImageButton) rootview.findViewById(R.id.highlightColor_imageButton);
        highlightColorImageButton.setOnClickListener(this);
        highlightColorImageButton.setHapticFeedbackEnabled(true);
        highlightColorImageButton.setOnTouchListener(new HapticListner());
        highlightColorImageButton.setColorFilter(sharedPrefs.getInt("highlightColorPicker", highlightColorPicker));

        highlight1ColorLayout = (LinearLayout) rootview.findViewById(R.id.highlight1Color_linearLayout);
        setVisibility(highlight1ColorLayout, highlight1Color_display);
        highlight1ColorTextView = (TextView) rootview.findViewById(R.id.highlight1Color_textView);
        highlight1ColorImageButton = (ImageButton) rootview.findViewById(R.id.highlight1Color_imageButton);
        highlight1ColorImageButton.setOnClickListener(this);
        highlight1ColorImageButton.setHapticFeedbackEnabled(true);
        highlight1ColorImageButton.setOnTouchListener(new HapticListner());
        highlight1ColorImageButton.setColorFilter(sharedPrefs.getInt("highlight1ColorPicker", highlight1ColorPicker));

        highlight2ColorLayout = (LinearLayout) rootview.findViewById(R.id.highlight2Color_linearLayout);
        setVisibility(highlight2ColorLayout, highlight2Color_display);
        highlight2ColorTextView = (TextView) rootview.findViewById(R.id.highlight2Color_textView);
        highlight2ColorImageButton = (ImageButton) rootview.findViewById(R.id.highlight2Color_imageButton);
        highlight2ColorImageButton.setOnClickListener(this);
        highlight2ColorImageButton.setHapticFeedbackEnabled(true);
        highlight2ColorImageButton.setOnTouchListener(new HapticListner());
        highlight2ColorImageButton.setColorFilter(sharedPrefs.getInt("highlight2ColorPicker", highlight2ColorPicker));

        glowColorLayout = (LinearLayout) rootview.findViewById(R.id.glowColor_linearLayout);
        setVisibility(glowColorLayout, glowColor_display);
        glowColorTextView = (TextView) rootview.findViewById(R.id.glowColor_textView);
        glowColorImageButton = (ImageButton) rootview.findViewById(R.id.glowColor_imageButton);
        glowColorImageButton.setOnClickListener(this);
        glowColorImageButton.setHapticFeedbackEnabled(true);
        glowColorImageButton.setOnTouchListener(new HapticListner());
        glowColorImageButton.setColorFilter(sharedPrefs.getInt("glowColorPicker", glowColorPicker));

        glow1ColorLayout = (LinearLayout) rootview.findViewById(R.id.glow1Color_linearLayout);
        setVisibility(glow1ColorLayout, glow1Color_display);
        glow1ColorTextView = (TextView) rootview.findViewById(R.id.glow1Color_textView);
        glow1ColorImageButton = (ImageButton) rootview.findViewById(R.id.glow1Color_imageButton);
        glow1ColorImageButton.setOnClickListener(this);
        glow1ColorImageButton.setHapticFeedbackEnabled(true);
        glow1ColorImageButton.setOnTouchListener(new HapticListner());
        glow1ColorImageButton.setColorFilter(sharedPrefs.getInt("glow1ColorPicker", glow1ColorPicker));

        glow2ColorLayout = (LinearLayout) rootview.findViewById(R.id.glow2Color_linearLayout);
        setVisibility(glow2ColorLayout, glow2Color_display);
        glow2ColorTextView = (TextView) rootview.findViewById(R.id.glow2Color_textView);
        glow2ColorImageButton = (ImageButton) rootview.findViewById(R.id.glow2Color_imageButton);
        glow2ColorImageButton.setOnClickListener(this);
        glow2ColorImageButton.setHapticFeedbackEnabled(true);
        glow2ColorImageButton.setOnTouchListener(new HapticListner());
        glow2ColorImageButton.setColorFilter(sharedPrefs.getInt("glow2ColorPicker", glow2ColorPicker));

        ambientColorLayout = (LinearLayout) rootview.findViewById(R.id.ambientOutlineColor_linearLayout);
        setVisibility(ambientColorLayout, ambientColor_display);
        ambientColorTextView = (TextView) rootview.findViewById(R.id.ambientOutlineColor_textView);
        ambientColorImageButton = (ImageButton) rootview.findViewById(R.id.ambientOutlineColor_imageButton);
        ambientColorImageButton.setOnClickListener(this);
        ambientColorImageButton.setHapticFeedbackEnabled(true);
        ambientColorImageButton.setOnTouchListener(new HapticListner());
        ambientColorImageButton.setColorFilter(sharedPrefs.getInt("ambientColorPicker", ambientColorPicker));

        numbersColorLayout = (LinearLayout) rootview.findViewById(R.id.numbersColor_linearLayout);
        setVisibility(numbersColorLayout, numbersColor_display);
        numbersColorTextView = (TextView) rootview.findViewById(R.id.numbersColor_textView);
        numberColorImageButton = (ImageButton) rootview.findViewById(R.id.numbersColor_imageButton);
        numberColorImageButton.setOnClickListener(this);
        numberColorImageButton.setHapticFeedbackEnabled(true);
        numberColorImageButton.setOnTouchListener(new HapticListner());
        numberColorImageButton.setColorFilter(sharedPrefs.getInt("numberColorPicker", numberColorPicker));

        clockHandsColorLayout = (LinearLayout) rootview.findViewById(R.id.clockHandsColor_linearLayout);
        setVisibility(clockHandsColorLayout, clockHandsColor_display);
        clockHandsColorTextView = (TextView) rootview.findViewById(R.id.handsColor_textView);
        clockHandsColorImageButton = (ImageButton) rootview.findViewById(R.id.handsColor_imageButton);
        clockHandsColorImageButton.setOnClickListener(this);
        clockHandsColorImageButton.setHapticFeedbackEnabled(true);
        clockHandsColorImageButton.setOnTouchListener(new HapticListner());
        clockHandsColorImageButton.setColorFilter(sharedPrefs.getInt("clockHandsColorPicker", clockHandsColorPicker));

        secondsColorLayout = (LinearLayout) rootview.findViewById(R.id.secondsColor_linearLayout);
        setVisibility(secondsColorLayout, secondsColor_display);
        secondsColorTextView = (TextView) rootview.findViewById(R.id.secondsColor_textView);
        secondsColorImageButton = (ImageButton) rootview.findViewById(R.id.secondsColor_imageButton);
        secondsColorImageButton.setOnClickListener(this);
        secondsColorImageButton.setHapticFeedbackEnabled(true);
        secondsColorImageButton.setOnTouchListener(new HapticListner());
        secondsColorImageButton.setColorFilter(sharedPrefs.getInt("secondsColorPicker", secondsColorPicker));

        minutesColorLayout = (LinearLayout) rootview.findViewById(R.id.minutesColor_linearLayout);
        setVisibility(minutesColorLayout, minutesColor_display);
        minutesColorTextView = (TextView) rootview.findViewById(R.id.minutesColor_textView);
        minutesColorImageButton = (ImageButton) rootview.findViewById(R.id.minutesColor_imageButton);
        minutesColorImageButton.setOnClickListener(this);
        minutesColorImageButton.setHapticFeedbackEnabled(true);
        minutesColorImageButton.setOnTouchListener(new HapticListner());
        minutesColorImageButton.setColorFilter(sharedPrefs.getInt("minutesColorPicker", minutesColorPicker));

        hoursColorLayout = (LinearLayout) rootview.findViewById(R.id.hoursColor_linearLayout);
        setVisibility(hoursColorLayout, hoursColor_display);
        hoursColorTextView = (TextView) rootview.findViewById(R.id.hoursColor_textView);
        hoursColorImageButton = (ImageButton) rootview.findViewById(R.id.hoursColor_imageButton);
        hoursColorImageButton.setOnClickListener(this);
        hoursColorImageButton.setHapticFeedbackEnabled(true);
        hoursColorImageButton.setOnTouchListener(new HapticListner());
        hoursColorImageButton.setColorFilter(sharedPrefs.getInt("hoursColorPicker", hoursColorPicker));

        textColorLayout = (LinearLayout) rootview.findViewById(R.id.textColor_linearLayout);
        setVisibility(textColorLayout, textColor_display);
        textColorTextView = (TextView) rootview.findViewById(R.id.textColor_textView);
        textColorImageButton = (ImageButton) rootview.findViewById(R.id.textColor_imageButton);
        textColorImageButton.setOnClickListener(this);
        textColorImageButton.setHapticFeedbackEnabled(true);
        textColorImageButton.setOnTouchListener(new HapticListner());
        textColorImageButton.setColorFilter(sharedPrefs.getInt("textColorPicker", textColorPicker));

        text1ColorLayout = (LinearLayout) rootview.findViewById(R.id.text1Color_linearLayout);
        setVisibility(text1ColorLayout, text1Color_display);
        text1ColorTextView = (TextView) rootview.findViewById(R.id.text1Color_textView);
        text1ColorImageButton = (ImageButton) rootview.findViewById(R.id.text1Color_imageButton);
        text1ColorImageButton.setOnClickListener(this);
        text1ColorImageButton.setHapticFeedbackEnabled(true);
        text1ColorImageButton.setOnTouchListener(new HapticListner());
        text1ColorImageButton.setColorFilter(sharedPrefs.getInt("text1ColorPicker", text1ColorPicker));

        text2ColorLayout = (LinearLayout) rootview.findViewById(R.id.text2Color_linearLayout);
        setVisibility(text2ColorLayout, text2Color_display);
        text2ColorTextView = (TextView) rootview.findViewById(R.id.text2Color_textView);
        text2ColorImageButton = (ImageButton) rootview.findViewById(R.id.text2Color_imageButton);
        text2ColorImageButton.setOnClickListener(this);
        text2ColorImageButton.setHapticFeedbackEnabled(true);
        text2ColorImageButton.setOnTouchListener(new HapticListner());
        text2ColorImageButton.setColorFilter(sharedPrefs.getInt("text2ColorPicker", text2ColorPicker));

        themeLayout = (LinearLayout) rootview.findViewById(R.id.colorTheme_linearLayout);
        setVisibility(themeLayout, theme_display);
        themeTextView = (TextView) rootview.findViewById(R.id.colorTheme_textView);
        loadColorsButton = (Button) rootview.findViewById(R.id.load_colors_button);
        loadColorsButton.setOnClickListener(this);
        loadColorsButton.setHapticFeedbackEnabled(true);
        loadColorsButton.setOnTouchListener(new HapticListner());
        // A view keeps only one click listener, so this replaces the one set three lines above: a
        // tap runs loadColors, not onClick.
        loadColorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadColors();
            }
        });
        saveColorsButton = (Button) rootview.findViewById(R.id.save_colors_button);
        saveColorsButton.setOnClickListener(this);
        saveColorsButton.setHapticFeedbackEnabled(true);
        saveColorsButton.setOnTouchListener(new HapticListner());
        // Likewise replaced: a tap opens the theme-name dialog in setColorsName.
        saveColorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setColorsName();
            }
        });

        watchSwitchLayout = (LinearLayout) rootview.findViewById(R.id.watchSwitch_linearLayout);
        setVisibility(watchSwitchLayout, watchBattery_display);
        watchSwitch = (Switch) rootview.findViewById(R.id.watch_switch);
        watchSwitch.setOnCheckedChangeListener(this);
        watchSwitch.setHapticFeedbackEnabled(true);
        watchSwitch.setOnTouchListener(new HapticListner());
        watchTextView = (TextView) rootview.findViewById(R.id.watch_textView);

        phoneSwitchLayout = (LinearLayout) rootview.findViewById(R.id.phoneSwitch_linearLayout);
        setVisibility(phoneSwitchLayout, phoneBattery_display);
        phoneSwitch = (Switch) rootview.findViewById(R.id.phone_switch);
        phoneSwitch.setOnCheckedChangeListener(this);
        phoneSwitch.setHapticFeedbackEnabled(true);
        phoneSwitch.setOnTouchListener(new HapticListner());
        phoneTextView = (TextView) rootview.findViewById(R.id.phone_textView);

        stepSwitchLayout = (LinearLayout) rootview.findViewById(R.id.stepSwitch_linearLayout);
        setVisibility(stepSwitchLayout, stepCounter_display);
        stepSwitch = (Switch) rootview.findViewById(R.id.step_switch);
        stepSwitch.setOnCheckedChangeListener(this);
        stepSwitch.setHapticFeedbackEnabled(true);
        stepSwitch.setOnTouchListener(new HapticListner());
        stepTextView = (TextView) rootview.findViewById(R.id.step_textView);

        weatherSwitchLayout = (LinearLayout) rootview.findViewById(R.id.weatherSwitch_linearLayout);
        setVisibility(weatherSwitchLayout, weather_display);
        // The unit and provider row uses the same weather_display flag as the weather switch row.
        weatherRadioLayout = (LinearLayout) rootview.findViewById(R.id.weatherRadio_linearLayout);
        setVisibility(weatherRadioLayout, weather_display);
        weatherSwitch = (Switch) rootview.findViewById(R.id.weather_switch);
        weatherSwitch.setOnCheckedChangeListener(this);
        weatherSwitch.setHapticFeedbackEnabled(true);
        weatherSwitch.setOnTouchListener(new HapticListner());
        weatherTextView = (TextView) rootview.findViewById(R.id.weather_textView);
        tempRadioGroup = (RadioGroup) rootview.findViewById(R.id.temp_radioGroup);
        celciusRadio = (RadioButton) rootview.findViewById(R.id.celsius_radioButton);
        celciusRadio.setOnCheckedChangeListener(this);
        celciusRadio.setHapticFeedbackEnabled(true);
        celciusRadio.setOnTouchListener(new HapticListner());
        farenheitRadio = (RadioButton) rootview.findViewById(R.id.fahrenheit_radioButton);
        farenheitRadio.setOnCheckedChangeListener(this);
        farenheitRadio.setHapticFeedbackEnabled(true);
        farenheitRadio.setOnTouchListener(new HapticListner());
        weatherProviderArray = getResources().getStringArray(R.array.weather_array);
        weatherProviderAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, weatherProviderArray);
        weatherProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weatherSpinner = (Spinner) rootview.findViewById(R.id.weather_spinner);
        weatherSpinner.setAdapter(weatherProviderAdapter);
        weatherSpinner.setHapticFeedbackEnabled(true);
        weatherSpinner.setOnTouchListener(new HapticListner());
        weatherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter may list only some providers (see setWeatherProviders), so the
                // position is not the provider index. The loop maps the shown name back to its
                // index in the full array. For example, with providers "2-0", picking position 0
                // stores 2. If no name matches, weatherProvider keeps its old value.
                String providerName = parent.getAdapter().getItem(position).toString();
                Log.d("SettingsFragment", "Weather Provider: " + providerName);
                for (int i = 0; i < weatherProviderArray.length; i++) {
                    if (providerName.equals(weatherProviderArray[i])) {
                        weatherProvider = i;
                    }
                }
                prefEditor.putInt("weatherProvider", weatherProvider).commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        weatherLastCheckedTextView = (TextView) rootview.findViewById(R.id.weatherLastChecked_textView);
        weatherLastCheckedInfoTextView = (TextView) rootview.findViewById(R.id.weatherLastCheckedInfo_textView);
        // The last weather check time comes from pelteraData under "weatherLastChecked" and is
        // formatted for display.
        weatherLastCheckedInfoTextView.setText(Utils.getDateForWeather(pelteraData.getLong("weatherLastChecked")));

        // The floating sync button belongs to MainActivity and is fetched through a static
        // accessor. This fragment attaches its own listeners: a tap reaches onClick and a long
        // press calls toggleFace.
        syncButton = MainActivity.getFab();
        syncButton.setOnClickListener(this);
        // The colors come from the background and seconds fields, which setupBooleans already
        // loaded through setColors.
        setFabColors();
        syncButton.setHapticFeedbackEnabled(true);
        syncButton.setOnTouchListener(new HapticListner());
        syncButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                toggleFace();
                return true;
            }
        });

        unlockButton = (Button) rootview.findViewById(R.id.unlock_button);
        unlockButton.setOnClickListener(this);
        unlockButton.setHapticFeedbackEnabled(true);
        unlockButton.setOnTouchListener(new HapticListner());

        refreshButton = (Button) rootview.findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(this);
        refreshButton.setHapticFeedbackEnabled(true);
        refreshButton.setOnTouchListener(new HapticListner());


        frameTextView = (TextView) rootview.findViewById(R.id.widgetFrameTitle_textView);
        wallpaperTextView = (TextView) rootview.findViewById(R.id.wallpaperTitle_textView);
        wallpaperTintTextView = (TextView) rootview.findViewById(R.id.wallpaperTint_textView);
        placementTextView = (TextView) rootview.findViewById(R.id.wallpaperPlacementTitle_textView);

        // Each widget button passes its Utils.WIDGET_IMAGE_ constant, and toggleWidgetButtons
        // treats that value as a position in widgetButtonsArrayList. The constants must match the
        // list order built below for the tapped button to be the one highlighted.
        widgetButton1 = (ImageButton) rootview.findViewById(R.id.widget_button1);
        widgetButton1.setHapticFeedbackEnabled(true);
        widgetButton1.setOnTouchListener(new HapticListner());
        widgetButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(Utils.WIDGET_IMAGE_1);
            }
        });

        widgetButton2 = (ImageButton) rootview.findViewById(R.id.widget_button2);
        widgetButton2.setHapticFeedbackEnabled(true);
        widgetButton2.setOnTouchListener(new HapticListner());
        widgetButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(Utils.WIDGET_IMAGE_2);
            }
        });

        widgetButton3 = (ImageButton) rootview.findViewById(R.id.widget_button3);
        widgetButton3.setHapticFeedbackEnabled(true);
        widgetButton3.setOnTouchListener(new HapticListner());
        widgetButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(Utils.WIDGET_IMAGE_3);
            }
        });

        widgetButton4 = (ImageButton) rootview.findViewById(R.id.widget_button4);
        widgetButton4.setHapticFeedbackEnabled(true);
        widgetButton4.setOnTouchListener(new HapticListner());
        widgetButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(Utils.WIDGET_IMAGE_4);
            }
        });

        widgetButton5 = (ImageButton) rootview.findViewById(R.id.widget_button5);
        widgetButton5.setHapticFeedbackEnabled(true);
        widgetButton5.setOnTouchListener(new HapticListner());
        widgetButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(Utils.WIDGET_IMAGE_5);
            }
        });

        widgetButton6 = (ImageButton) rootview.findViewById(R.id.widget_button6);
        widgetButton6.setHapticFeedbackEnabled(true);
        widgetButton6.setOnTouchListener(new HapticListner());
        widgetButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(Utils.WIDGET_IMAGE_6);
            }
        });

        widgetButton7 = (ImageButton) rootview.findViewById(R.id.widget_button7);
        widgetButton7.setHapticFeedbackEnabled(true);
        widgetButton7.setOnTouchListener(new HapticListner());
        widgetButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(Utils.WIDGET_IMAGE_7);
            }
        });

        widgetButton8 = (ImageButton) rootview.findViewById(R.id.widget_button8);
        widgetButton8.setHapticFeedbackEnabled(true);
        widgetButton8.setOnTouchListener(new HapticListner());
        widgetButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(Utils.WIDGET_IMAGE_8);
            }
        });
        // The order here defines the positions that toggleWidgetButtons compares against.
        widgetButtonsArrayList = new ArrayList<>();
        widgetButtonsArrayList.add(widgetButton1);
        widgetButtonsArrayList.add(widgetButton2);
        widgetButtonsArrayList.add(widgetButton3);
        widgetButtonsArrayList.add(widgetButton4);
        widgetButtonsArrayList.add(widgetButton5);
        widgetButtonsArrayList.add(widgetButton6);
        widgetButtonsArrayList.add(widgetButton7);
        widgetButtonsArrayList.add(widgetButton8);

        // The size buttons store the size, recolor the buttons and open the wallpaper picker
        // dialog, all through selectWallpaper.
        largeWallpaperButton = (ImageButton) rootview.findViewById(R.id.largeWallpaper_button);
        largeWallpaperButton.setHapticFeedbackEnabled(true);
        largeWallpaperButton.setOnTouchListener(new HapticListner());
        largeWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWallpaper(Utils.WALLPAPER_LARGE);
            }
        });
        smallWallpaperButton = (ImageButton) rootview.findViewById(R.id.smallWallpaper_button);
        smallWallpaperButton.setHapticFeedbackEnabled(true);
        smallWallpaperButton.setOnTouchListener(new HapticListner());
        smallWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWallpaper(Utils.WALLPAPER_SMALL);
            }
        });

        wallpaperImageView = (ImageView) rootview.findViewById(R.id.wallpaper_imageView);
        wallpaperImageView.setHapticFeedbackEnabled(true);
        wallpaperImageView.setOnTouchListener(new HapticListner());
        wallpaperImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -101 is passed when tinting is off; otherwise the current background color goes
                // along to the full-size view.
                int color = -101;
                if (isWallpaperTintSwitch) {
                    color = backgroundColorPicker;
                }
                // The default wallpaper is named by its drawable id with an "integer_" prefix; a
                // custom one is named by the wallpaper.jpg path under THEMES_FILE_PATH.
                if (sharedPrefs.getInt("wallpaperImage", Utils.WALLPAPER_DEFAULT) == Utils.WALLPAPER_DEFAULT) {
                    Utils.displayImage(getContext(), "integer_" + String.valueOf(R.drawable.wallpaper), color);
                } else {
                    Utils.displayImage(getContext(), Utils.THEMES_FILE_PATH + "/images" + "/wallpaper.jpg", color);
                }
            }
        });
        // Runs before the tint switch is looked up. The tint filter itself is applied by
        // onCheckedChanged and by the preference listener.
        setWallpaperPreview();
        // The tint switch gets its stored state later, from setPremiumOptions in the premium
        // branch or from unlockWidget.
        wallpaperTintSwitch = (Switch) rootview.findViewById(R.id.wallpaperTint_switch);
        wallpaperTintSwitch.setOnCheckedChangeListener(this);
        wallpaperTintSwitch.setHapticFeedbackEnabled(true);
        wallpaperTintSwitch.setOnTouchListener(new HapticListner());

        topWallpaperButton = (ImageButton) rootview.findViewById(R.id.wallpaperPlacementTop_button);
        topWallpaperButton.setHapticFeedbackEnabled(true);
        topWallpaperButton.setOnTouchListener(new HapticListner());
        topWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The placement is committed at once, then setWallpaperButtons recolors all three
                // placement buttons from the stored value.
                prefEditor.putInt("wallpaperPlacement", Utils.WALLPAPER_TOP).commit();
                setWallpaperButtons();
            }
        });
        middleWallpaperButton = (ImageButton) rootview.findViewById(R.id.wallpaperPlacementMiddle_button);
        middleWallpaperButton.setHapticFeedbackEnabled(true);
        middleWallpaperButton.setOnTouchListener(new HapticListner());
        middleWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefEditor.putInt("wallpaperPlacement", Utils.WALLPAPER_MIDDLE).commit();
                setWallpaperButtons();
            }
        });
        bottomWallpaperButton = (ImageButton) rootview.findViewById(R.id.wallpaperPlacementBottom_button);
        bottomWallpaperButton.setHapticFeedbackEnabled(true);
        bottomWallpaperButton.setOnTouchListener(new HapticListner());
        bottomWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefEditor.putInt("wallpaperPlacement", Utils.WALLPAPER_BOTTOM).commit();
                setWallpaperButtons();
            }
        });
        setLiveWallpaperButton = (ImageButton) rootview.findViewById(R.id.setWallpaper_button);
        setLiveWallpaperButton.setHapticFeedbackEnabled(true);
        setLiveWallpaperButton.setOnTouchListener(new HapticListner());
        setLiveWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the system live wallpaper chooser with LiveWallpaperService preselected
                // through EXTRA_LIVE_WALLPAPER_COMPONENT.
                Intent live = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                live.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getContext(), LiveWallpaperService.class));
                startActivity(live);
            }
        });

        setWallpaperButtons();

        widgetRewardsRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.widgetRewards_relativeLayout);
        widgetPulsatorLayout = (PulsatorLayout) rootview.findViewById(R.id.widgetAttention_pulsatorLayout);
        widgetPulsatorLayout.start();
        colorsRewardsRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.colorsRewards_relativeLayout);
        colorsPulsatorLayout = (PulsatorLayout) rootview.findViewById(R.id.colorsAttention_pulsatorLayout);
        colorsPulsatorLayout.start();
        widgetUnlockButton = (ImageButton) rootview.findViewById(R.id.widgetUnlock_imageButton);
        widgetUnlockButton.setHapticFeedbackEnabled(true);
        widgetUnlockButton.setOnTouchListener(new HapticListner());
        widgetUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Argument 0 asks MainActivity for the widget reward and 1 for the colors reward.
                // The analytics event is logged after the activity has been started.
                displayRewardsVideo(0);
                FirebaseAnalytics.getInstance(getContext()).logEvent("rewards_widget_start", new Bundle());
            }
        });
        colorsUnlockButton = (ImageButton) rootview.findViewById(R.id.colorsUnlock_imageButton);
        colorsUnlockButton.setHapticFeedbackEnabled(true);
        colorsUnlockButton.setOnTouchListener(new HapticListner());
        colorsUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayRewardsVideo(1);
                FirebaseAnalytics.getInstance(getContext()).logEvent("rewards_colors_start", new Bundle());
            }
        });

        canvasImageView = (ImageView) rootview.findViewById(R.id.watch_canvas_imageView);
        canvasImageView.setHapticFeedbackEnabled(true);
        canvasImageView.setOnTouchListener(new HapticListner());
        canvasImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing previewActive makes the preference listener pause the inline preview
                // while PreviewDialog shows its own.
                prefEditor.putBoolean("previewActive", true).commit();
                previewDialog = new PreviewDialog(getContext(), R.style.DarkPickerDialogTheme);
                previewDialog.show();
            }
        });

        // onPause and onDestroy reset drawWatchFaceReady to false, so a view rebuilt after them
        // gets a fresh DrawWatchFace. While the flag is still true, the existing field value,
        // possibly null, is kept. The constructor receives the canvas, false and 300.
        if (!sharedPrefs.getBoolean("drawWatchFaceReady", false)) {
            drawWatchFace = new DrawWatchFace(getContext(), canvasImageView, false, 300);
            drawWatchFace.createWatch();
            prefEditor.putBoolean("drawWatchFaceReady", true).commit();
        }
    }

    /**
     * Rebuilds the provider spinner from weatherProvidersString, which holds dash-separated
     * indices into weatherProviderArray; the default "0-1" lists the first two providers. For
     * example, "2-0" with weatherProvider 0 lists array[2] and then array[0], and selects position
     * 1. If the stored provider is not listed, position 0 stays selected.
     */
    public void setWeatherProviders(){
        //set weather providers spinner
        String providersString = sharedPrefs.getString("weatherProvidersString", "0-1");
        String[] selectedProviders = providersString.split("-");
        String[] spinnerProviders = new String[selectedProviders.length];
        int selectedPosition = 0;
        int listed = 0;

        // A non-numeric or out-of-range entry stops the loop partway; the spinner lists only the
        // entries before it.
        try{
            for (int i = 0; i < selectedProviders.length; i++) {
                spinnerProviders[i] = weatherProviderArray[Integer.parseInt(selectedProviders[i])];
                if (weatherProvider == Integer.parseInt(selectedProviders[i])) {
                    selectedPosition = i;
                }
                listed = i + 1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Trims the array to the entries filled before any failure, so the adapter never holds
        // null slots.
        spinnerProviders = Arrays.copyOf(spinnerProviders, listed);
        weatherProviderAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, spinnerProviders);
        weatherProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weatherSpinner.setAdapter(weatherProviderAdapter);
        // The spinner then reports this item, and its listener stores that item's provider index.
        // When the stored provider was not listed, this changes weatherProvider to the first
        // listed one.
        weatherSpinner.setSelection(selectedPosition);
    }

    /**
     * The size is committed and the buttons recolored before the dialog opens, so cancelling the
     * dialog still keeps the new size.
     */
    private void selectWallpaper(int selected){
        prefEditor.putInt("wallpaperSize", selected).commit();
        setWallpaperButtons();
        //start live wallpaper picker
        displayWallpaperPickerDialog();
    }

    /**
     * Highlights the chosen size and placement with the theme accent color and paints the other
     * buttons white. The defaults are small and top. A placement value other than the three
     * constants leaves the placement buttons as they were.
     */
    private void setWallpaperButtons(){
        //set button color based on selection and color
        //set live wallpaper buttons
        if(sharedPrefs.getInt("wallpaperSize", Utils.WALLPAPER_SMALL) == Utils.WALLPAPER_LARGE){
            setButtonColorOverlay(largeWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(smallWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else {
            setButtonColorOverlay(largeWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(smallWallpaperButton, getThemeAccentColor());
        }
        //set time placement buttons
        if(sharedPrefs.getInt("wallpaperPlacement", Utils.WALLPAPER_TOP) == Utils.WALLPAPER_TOP){
            setButtonColorOverlay(topWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(middleWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(bottomWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else if (sharedPrefs.getInt("wallpaperPlacement", Utils.WALLPAPER_TOP) == Utils.WALLPAPER_MIDDLE){
            setButtonColorOverlay(topWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(middleWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(bottomWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else if (sharedPrefs.getInt("wallpaperPlacement", Utils.WALLPAPER_TOP) == Utils.WALLPAPER_BOTTOM){
            setButtonColorOverlay(topWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(middleWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(bottomWallpaperButton, getThemeAccentColor());
        }
    }

    /**
     * Resolves colorAccent from the current theme. Before Lollipop the platform attribute does not
     * exist, so the app's own attribute is looked up by name. If the attribute does not resolve,
     * the TypedValue keeps its initial data of 0.
     */
    private int getThemeAccentColor(){
        int colorAttr;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            colorAttr = android.R.attr.colorAccent;
        } else {
            //Get colorAccent defined for AppCompat
            colorAttr = getContext().getResources().getIdentifier("colorAccent", "attr", getContext().getPackageName());
        }
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(colorAttr, outValue, true);
        return outValue.data;
    }

    /**
     * Lets the user choose between the bundled wallpaper and a custom image. The neutral button
     * only closes the dialog.
     */
    private void displayWallpaperPickerDialog(){
        android.app.AlertDialog.Builder wallpaperPickerDialogBuilder = new android.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        //inflate the picker layout used as dialog content
        final LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View pickerView = li.inflate(R.layout.wallpaper_picker_layout, null);
        // set dialog message
        wallpaperPickerDialogBuilder
                .setTitle(R.string.live_wallpaper)
                .setMessage(R.string.select_own_wallpaper_desc);

        //show preview and allow select
        ImageView preview = (ImageView) pickerView.findViewById(R.id.wallpaperPreview_imageView);
        //set preview image
        preview.setImageResource(R.drawable.wallpaper);

        wallpaperPickerDialogBuilder.setView(pickerView);
        // set dialog button
        wallpaperPickerDialogBuilder.setPositiveButton(R.string.default_word, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //set wallpaper prefs
                prefEditor.putInt("wallpaperImage", Utils.WALLPAPER_DEFAULT).commit();
                // The preview switches back to the bundled small wallpaper drawable.
                setWallpaperPreview();
            }
        });
        // The custom choice is committed here, before MainActivity has received the
        // "selectWallpaper" action.
        wallpaperPickerDialogBuilder.setNegativeButton(R.string.custom, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //set wallpaper prefs
                prefEditor.putInt("wallpaperImage", Utils.WALLPAPER_CUSTOM).commit();

                //open file selector and save as wallpaper.jpg
                Intent openGal = new Intent(getContext(), MainActivity.class);
                openGal.setAction("selectWallpaper");
                openGal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityForResult(openGal, Utils.WALLPAPER_PHOTO_RESULT);
            }
        });
        wallpaperPickerDialogBuilder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //cancel button pressed
            }
        });
        // setLayout comes after show, once the dialog window exists, and sizes the window to its
        // content.
        android.app.AlertDialog dialog = wallpaperPickerDialogBuilder.create();
        dialog.show();
        // Wrap the dialog to its content

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the bundled image for the default choice. Otherwise Glide loads wallpaper.jpg and
     * falls back to the small drawable on error.
     */
    public void setWallpaperPreview(){
        //set preview image
        if (sharedPrefs.getInt("wallpaperImage", Utils.WALLPAPER_DEFAULT) == Utils.WALLPAPER_DEFAULT){
            wallpaperImageView.setImageResource(R.drawable.wallpaper_small);
        } else {
            File imageFile = new File(Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg");
            try {
                // The cache signature is "length@lastModified" of the file. For example, a
                // 2048-byte file gives "2048@" followed by its modification time, so a replaced
                // file gets a new key and Glide does not serve the old cached image. A missing
                // file reports 0 for both values and gives "0@0".
                Glide.with(getContext()).load(Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg")
                        .error(R.drawable.wallpaper_small)
                        .signature(new StringSignature(imageFile.length() + "@" + imageFile.lastModified()))
                        .into(wallpaperImageView);
            } catch (IllegalArgumentException e) {
                // Glide.with throws IllegalArgumentException when, for example, the activity
                // behind the context is already destroyed; the preview then keeps its current
                // image.
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks only the button whose list position equals index. An index outside 0 to 7 selects none
     * but is still stored as widgetImage. After storing, widgets are updated and
     * resetLiveWallpaper is set.
     */
    private void toggleWidgetButtons(int index) {
        for (int i = 0; i < widgetButtonsArrayList.size(); i++) {
            if (i == index){
                widgetButtonsArrayList.get(i).setSelected(true);
            } else {
                widgetButtonsArrayList.get(i).setSelected(false);
            }
        }
        //save prefs
        prefEditor.putInt("widgetImage", index).commit();

        //update widget live wallpaper selection
        Utils.updateWidgets(getContext(), sharedPrefs);

        prefEditor.putBoolean("resetLiveWallpaper", true).commit();
    }

    private void setButtonColorOverlay(ImageButton button, int color) {
       // ImageView.setColorFilter(int) tints with SRC_ATOP, so the icon keeps its shape and takes
       // on the given color.
       button.setColorFilter(color);
    }

    /**
     * Fills the featured watch face card. With a null face or no view yet it hides the card
     * instead. When rootview itself is null, the lookup throws and the catch absorbs it, so the
     * call does nothing.
     */
    public void loadFeatureWatchface(WatchFace featureWatchFace) {
        if (featureWatchFace == null || rootview == null) {
            try {
                LinearLayout feature = (LinearLayout) rootview.findViewById(R.id.featureMain_layout);
                if (feature != null) {
                    feature.setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        this.featureWatchFace = featureWatchFace;

        ((AutofitTextView) rootview.findViewById(R.id.featureTitle_textView)).setText(this.featureWatchFace.getName());

        Button download = (Button) rootview.findViewById(R.id.featureDownload_button);
            download.setHapticFeedbackEnabled(true);
        download.setOnTouchListener(new HapticListner());
            download.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Open the app if installed, otherwise its store page
                    if (appInstalled(SettingsFragment.this.featureWatchFace.getPlayUrl().replace("market://details?id=", ""))) {
                        try {

                            Intent intent = getContext().getPackageManager()
                                    .getLaunchIntentForPackage(SettingsFragment.this.featureWatchFace.getPlayUrl().replace("market://details?id=", ""));
                            // getLaunchIntentForPackage returns null for a package without a
                            // launcher activity; startActivity then throws, and the catch logs the
                            // exception.
                            getContext().startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            getContext().startActivity( new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(SettingsFragment.this.featureWatchFace.getPlayUrl()) ) );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        // The label is chosen once, when the card is filled. It changes only when this method runs
        // again.
        if (appInstalled(this.featureWatchFace.getPlayUrl().replace("market://details?id=", ""))) {
            download.setText(R.string.open);
        } else {
            download.setText(R.string.download_button);
        }

        ImageView screenshot = (ImageView) rootview.findViewById(R.id.featureGif_imageView);

        // DiskCacheStrategy.SOURCE keeps the downloaded GIF, so the popup below can load the same
        // file from the disk cache.
        Glide.with(getContext()).load(this.featureWatchFace.getAnimatedGif())
                .asGif()
                .error(R.drawable.watchface_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(screenshot);
            screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the screenshot opens a dialog without a title showing the same GIF;
                    // tapping the image closes it.
                    final Dialog alertImageDialog = new Dialog(getContext());
                    alertImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertImageDialog.setContentView(R.layout.screenshot_gif_popup_layout);
                    //Image Popup
                    ImageView image = (ImageView) alertImageDialog.findViewById(R.id.screenshot_popup_imageview);

                    Glide.with(getContext()).load(SettingsFragment.this.featureWatchFace.getAnimatedGif())
                            .asGif()
                            .error(R.drawable.watchface_default)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(image);
                    //Image can be clicked to close the popup
                    image.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            alertImageDialog.dismiss();
                        }
                    });
                    // A null background drawable removes the dialog window's default frame behind
                    // the image.
                    alertImageDialog.getWindow().setBackgroundDrawable(null);
                    alertImageDialog.show();
                }
            });
    }

    /**
     * The argument is a package name. getPackageInfo throws NameNotFoundException when the package
     * is not installed, which maps to false; a fragment without a context also gives false.
     */
    private boolean appInstalled(String uri) {
        if (getContext() != null) {
            try {
                getContext().getPackageManager().getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Peek card options show only when hasAndroidWear2 is not set; the default false shows them.
     */
    private boolean showPeekCard(){
        if (sharedPrefs.getBoolean("hasAndroidWear2", false)){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Re-reads hasAndroidWear2 and shows or hides both peek card rows to match.
     */
    public void setPeekCards() {
        setVisibility(peekCardTextLayout, showPeekCard());
        setVisibility(peekCardRadioGroupLayout, showPeekCard());
    }

    /**
     * Loads every setting flag and value from preferences into fields. These defaults must agree
     * with those in the preference listener and in setPremiumOptions, so that a missing key looks
     * the same everywhere. The last step reloads the colors through setColors.
     */
    public void setupBooleans() {
        isArmyTimeSwitch = sharedPrefs.getBoolean("isArmyTimeSwitch", false);
        isAnalogSwitch = sharedPrefs.getBoolean("isAnalogSwitch", true);
        isHourlyVibrateSwitch = sharedPrefs.getBoolean("isHourlyVibrateSwitch", false);
        analogTimeZoneSelected = sharedPrefs.getInt("analogTimeZoneSelected", 0);
        analogTimeZoneSelectedId = sharedPrefs.getString("analogTimeZoneSelectedId", "default");
        isDigitalSwitch = sharedPrefs.getBoolean("isDigitalSwitch", true);
        digitalTimeZoneSelected = sharedPrefs.getInt("digitalTimeZoneSelected", 0);
        digitalTimeZoneSelectedId = sharedPrefs.getString("digitalTimeZoneSelectedId", "default");
        isSmoothSwitch = sharedPrefs.getBoolean("isSmoothSwitch", false);
        isWatchSwitch = sharedPrefs.getBoolean("isWatchSwitch", false);
        isPhoneSwitch = sharedPrefs.getBoolean("isPhoneSwitch", false);
        isDateSwitch = sharedPrefs.getBoolean("isDateSwitch", true);
        isStepSwitch = sharedPrefs.getBoolean("isStepSwitch", false);
        isWeatherSwitch = sharedPrefs.getBoolean("isWeatherSwitch", false);
        isCelciusRadio = sharedPrefs.getBoolean("isCelciusRadio", true);
        isFarenheitRadio = sharedPrefs.getBoolean("isFarenheitRadio", false);
        isRomanRadio = sharedPrefs.getBoolean("isRomanRadio", true);
        isInteractiveOptionsSwitch = sharedPrefs.getBoolean("isInteractiveOptionsSwitch", true);
        isWallpaperTintSwitch = sharedPrefs.getBoolean("isWallpaperTintSwitch", false);
        isBackgroundSwitch = sharedPrefs.getBoolean("isBackgroundSwitch", false);
        isBackground1Switch = sharedPrefs.getBoolean("isBackground1Switch", false);
        isBackground2Switch = sharedPrefs.getBoolean("isBackground2Switch", false);
        isGlowSwitch = sharedPrefs.getBoolean("isGlowSwitch", true);
        isGlow1Switch = sharedPrefs.getBoolean("isGlow1Switch", true);
        isGlow2Switch = sharedPrefs.getBoolean("isGlow2Switch", true);
        isNumbersSwitch = sharedPrefs.getBoolean("isNumbersSwitch", true);
        isAlwaysAmbient = sharedPrefs.getBoolean("isAlwaysAmbient", false);
        screenMode = sharedPrefs.getInt("screenMode", 0);
        weatherProvider = sharedPrefs.getInt("weatherProvider", 0);
        isLargePeek = sharedPrefs.getBoolean("isLargePeek", false);
        touchDigitalAction = sharedPrefs.getInt("touchDigitalAction", 0);
        awakeTime = sharedPrefs.getInt("awakeTime", 5000);
        isDrawCompsSwitch = sharedPrefs.getBoolean("isDrawCompsSwitch", true);
        isBatterySaver = sharedPrefs.getBoolean("isBatterySaver", false);
        dateFormat = sharedPrefs.getInt("dateFormat", 2);
        isAnimated = sharedPrefs.getBoolean("isAnimated", false);
        animationSpeed = sharedPrefs.getInt("animationSpeed", 2);
        setColors();
    }

    /**
     * Turning the mode on drives each power-hungry control to its lowest state through setChecked
     * and setSelection. Each control that changes runs its own handler, which writes its
     * preference. These states are ones whose handlers do not call batterySaverMode(false), so
     * entering the mode does not cancel itself.
     */
    private void batterySaverMode(boolean isChecked){
        Log.d("SettingsFragment", "batterySaverMode: "+ isChecked);
        if (isChecked) {
            isBatterySaver = true;
            // There is no commit here. The shared editor writes this value on its next commit,
            // such as one made by the handlers triggered below.
            prefEditor.putBoolean("isBatterySaver", true);
            //turn off smooth transitions
            smoothSwitch.setChecked(false);
            //turn off interactive mode
            interactiveOptionsSwitch.setChecked(false);
            //select outline glow
            outlineRadio.setChecked(true);
            grayscaleRadio.setChecked(false);
            fullColorRadio.setChecked(false);
            //set interactive awake time to min
            awakeTimeSpinner.setSelection(0);
            //turn off complications and animation
            drawCompsSwitch.setChecked(false);
            animateSwitch.setChecked(false);
        } else {
            //turn off toggle
            isBatterySaver = false;
            prefEditor.putBoolean("isBatterySaver", false);
            // If the switch was on, this fires onCheckedChanged, which calls this method with
            // false again. That inner setChecked(false) finds the switch already off and fires
            // nothing, so the recursion ends after one step.
            batterySaverSwitch.setChecked(false);
        }
    }

    /**
     * Null views are skipped, so a row missing from the layout does not throw here.
     */
    private void setVisibility(View view, boolean showView){
        if (view != null){
            if(showView){
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pushes the loaded fields into every control, then enables the premium controls or greys them
     * out. Everything runs inside one try, so any exception skips the remaining steps, including
     * everythingSetup and the final sync. On the first pass everythingSetup is still false, so
     * handlers fired by setChecked write preferences but do not set isUpdateWidget.
     */
    @SuppressWarnings("ResourceType")
    public void setPremiumOptions(boolean premiumSetting){
        try {
            armyTimeSwitch.setEnabled(true);
            armyTimeSwitch.setChecked(isArmyTimeSwitch);
            analogSwitch.setEnabled(true);
            analogSwitch.setChecked(isAnalogSwitch);
            if (isAnalogSwitch) {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.PlainText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            hourlyVibrtateSwitch.setEnabled(isAnalogSwitch);
            hourlyVibrtateSwitch.setChecked(isHourlyVibrateSwitch);
            // The enabled state follows the analog switch before the stored selection is restored.
            analogTimeZoneSpinner.setEnabled(isAnalogSwitch);
            analogTimeZoneSpinner.setSelection(analogTimeZoneSelected);
            analogTimeZoneSpinner.setEnabled(isAnalogSwitch);
            analogTimeZoneSpinner.setSelection(analogTimeZoneSelected);
            digitalSwitch.setEnabled(true);
            digitalSwitch.setChecked(isDigitalSwitch);
            if (isDigitalSwitch) {
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            digitalTimeZoneSpinner.setEnabled(isDigitalSwitch);
            digitalTimeZoneSpinner.setSelection(digitalTimeZoneSelected);
            // setDigitalAction reads isDigitalSwitch, so it runs after the digital switch has been
            // set just above.
            setDigitalAction();
            // Maps the stored action back to its spinner position; any other value leaves the
            // spinner as it is.
            switch (touchDigitalAction) {
                case DIGITAL_STOPWATCH:
                    digitalActionSpinner.setSelection(0);
                    break;
                case DIGITAL_TIMER:
                    digitalActionSpinner.setSelection(1);
                    break;
                case DIGITAL_ALARM:
                    digitalActionSpinner.setSelection(2);
                    break;
            }
            dateSwitch.setEnabled(true);
            dateSwitch.setChecked(isDateSwitch);
            if (isDateSwitch) {
                dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            dateFormatSpinner.setEnabled(isDateSwitch);
            if ((dateFormat - 1) <= dateFormatArray.length) {
                dateFormatSpinner.setSelection(dateFormat - 1);
            }
            // When the stored flag is true and the switch was off, this fires
            // batterySaverMode(true) through onCheckedChanged. That call switches off smooth,
            // interactive, complication and animation controls and rewrites the fields of those
            // that change, before the lines below read those fields.
            batterySaverSwitch.setChecked(isBatterySaver);
            smoothSwitch.setEnabled(true);
            smoothSwitch.setChecked(isSmoothSwitch);
            // Rebuilds the provider spinner; weatherProviderArray must already have been loaded by
            // setupVariables.
            setWeatherProviders();
            // Premium branch: every premium control is enabled and set from its field, and the
            // plain text style replaces the greyed style.
            if (premiumSetting) {
                premiumVersion = true;
                displaySale(false);
                unlockButton.setEnabled(false);
                unlockButton.setVisibility(View.GONE);
                TopFadeScrollView scrollView = (TopFadeScrollView) rootview.findViewById(R.id.settings_topFadeScrollView);
                if (scrollView != null) {
                    scrollView.setShowbottomFade(false);
                }
                //Set unlocked items for premium
                animateSwitch.setEnabled(true);
                animateTextView.setTextAppearance(getContext(), R.style.PlainText);
                animateSwitch.setChecked(isAnimated);
                animationSpeedSpinner.setEnabled(isAnimated);
                // Maps 1, 2, 4, 6 and 8 back to positions 0 to 4; any other stored value leaves
                // the spinner alone.
                switch (animationSpeed) {
                    case 1:
                        animationSpeedSpinner.setSelection(0);
                        break;
                    case 2:
                        animationSpeedSpinner.setSelection(1);
                        break;
                    case 4:
                        animationSpeedSpinner.setSelection(2);
                        break;
                    case 6:
                        animationSpeedSpinner.setSelection(3);
                        break;
                    case 8:
                        animationSpeedSpinner.setSelection(4);
                        break;
                }
                if (isAnimated) {
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }
                interactiveOptionsSwitch.setEnabled(true);
                interactiveOptionsSwitch.setChecked(isInteractiveOptionsSwitch);
                interactiveOptionsTextView.setTextAppearance(getContext(), R.style.PlainText);
                unreadNotificationsSwitch.setEnabled(true);
                unreadNotificationsSwitch.setChecked(sharedPrefs.getBoolean("isUnreadNotificationsSwitch", true));
                unreadNotificationsTextView.setTextAppearance(getContext(), R.style.PlainText);
                frameTextView.setTextAppearance(getContext(), R.style.PlainText);
                wallpaperTextView.setTextAppearance(getContext(), R.style.PlainText);
                wallpaperTintTextView.setTextAppearance(getContext(), R.style.PlainText);
                placementTextView.setTextAppearance(getContext(), R.style.PlainText);
                for(int x = 0; x < widgetButtonsArrayList.size(); x++) {
                    widgetButtonsArrayList.get(x).setEnabled(true);
                    widgetButtonsArrayList.get(x).setAlpha(1.0f);
                }
                // Reselects the stored widget frame. As a side effect, it rewrites widgetImage,
                // updates widgets and sets resetLiveWallpaper on every premium pass.
                toggleWidgetButtons(sharedPrefs.getInt("widgetImage", 0));
                largeWallpaperButton.setEnabled(true);
                smallWallpaperButton.setEnabled(true);
                wallpaperImageView.setEnabled(true);
                wallpaperImageView.setAlpha(1.0f);
                topWallpaperButton.setEnabled(true);
                middleWallpaperButton.setEnabled(true);
                bottomWallpaperButton.setEnabled(true);
                setLiveWallpaperButton.setEnabled(true);
                setWallpaperButtons();
                setButtonColorOverlay(setLiveWallpaperButton, getContext().getResources().getColor( R.color.white ));
                wallpaperTintSwitch.setEnabled(true);
                wallpaperTintSwitch.setChecked(isWallpaperTintSwitch);
                wallpaperTintSwitch.setTextAppearance(getContext(), R.style.PlainText);
                // displayRewards checks the isPremium field, not premiumSetting, so it matches
                // this branch only when both hold the same value.
                displayRewards();
                backgroundSwitch.setEnabled(true);
                backgroundSwitch.setChecked(isBackgroundSwitch);
                backgroundTextView.setTextAppearance(getContext(), R.style.PlainText);
                background1Switch.setEnabled(true);
                background1Switch.setChecked(isBackground1Switch);
                background1TextView.setTextAppearance(getContext(), R.style.PlainText);
                background2Switch.setEnabled(true);
                background2Switch.setChecked(isBackground2Switch);
                background2TextView.setTextAppearance(getContext(), R.style.PlainText);
                glowSwitch.setEnabled(true);
                glowSwitch.setChecked(isGlowSwitch);
                glowTextView.setTextAppearance(getContext(), R.style.PlainText);
                glow1Switch.setEnabled(true);
                glow1Switch.setChecked(isGlow1Switch);
                glow1TextView.setTextAppearance(getContext(), R.style.PlainText);
                glow2Switch.setEnabled(true);
                glow2Switch.setChecked(isGlow2Switch);
                glow2TextView.setTextAppearance(getContext(), R.style.PlainText);
                numbersSwitch.setEnabled(true);
                numbersTextView.setTextAppearance(getContext(), R.style.PlainText);
                // The numeral radios mirror isRomanRadio in both branches; the numbers switch only
                // decides whether they can be changed.
                if(isNumbersSwitch) {
                    numbersRadioGroup.setEnabled(true);
                    numbersRadio.setEnabled(true);
                    numbersRadio.setTextAppearance(getContext(), R.style.PlainText);
                    numbersRadio.setChecked(!isRomanRadio);
                    romanRadio.setEnabled(true);
                    romanRadio.setTextAppearance(getContext(), R.style.PlainText);
                    romanRadio.setChecked(isRomanRadio);
                    refreshButton.setEnabled(true);
                } else {
                    numbersRadioGroup.setEnabled(false);
                    numbersRadio.setEnabled(false);
                    numbersRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    numbersRadio.setChecked(!isRomanRadio);
                    romanRadio.setEnabled(false);
                    romanRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    romanRadio.setChecked(isRomanRadio);
                }
                peekCardTextView.setTextAppearance(getContext(), R.style.PlainText);
                peekCardRadioGroup.setEnabled(true);
                peekCardSmallRadio.setEnabled(true);
                peekCardSmallRadio.setTextAppearance(getContext(), R.style.PlainText);
                peekCardLargeRadio.setEnabled(true);
                peekCardLargeRadio.setTextAppearance(getContext(), R.style.PlainText);
                // Exactly one peek card radio is checked, chosen by isLargePeek; checking small
                // fires the handler that stores isLargePeek false.
                if (!isLargePeek) {
                    peekCardSmallRadio.setChecked(true);
                    peekCardLargeRadio.setChecked(false);
                } else {
                    peekCardSmallRadio.setChecked(false);
                    peekCardLargeRadio.setChecked(true);
                }
                ambientModeTextView.setTextAppearance(getContext(), R.style.PlainText);
                ambientModeRadioGroup.setEnabled(true);
                outlineRadio.setEnabled(true);
                outlineRadio.setTextAppearance(getContext(), R.style.PlainText);
                grayscaleRadio.setEnabled(true);
                grayscaleRadio.setTextAppearance(getContext(), R.style.PlainText);
                fullColorRadio.setEnabled(true);
                fullColorRadio.setTextAppearance(getContext(), R.style.PlainText);
                // Any screenMode other than grayscale or full color checks the outline radio. If
                // that changes its state, its handler stores OUTLINE_MODE.
                if(screenMode == GRAYSCALE_MODE) {
                    outlineRadio.setChecked(false);
                    grayscaleRadio.setChecked(true);
                    fullColorRadio.setChecked(false);
                } else if (screenMode == FULL_COLOR_MODE) {
                    outlineRadio.setChecked(false);
                    grayscaleRadio.setChecked(false);
                    fullColorRadio.setChecked(true);
                } else {
                    outlineRadio.setChecked(true);
                    grayscaleRadio.setChecked(false);
                    fullColorRadio.setChecked(false);
                }
                alwaysAmbientSwitch.setEnabled(true);
                alwaysAmbientSwitch.setChecked(isAlwaysAmbient);
                alwaysAmbientTextView.setTextAppearance(getContext(), R.style.PlainText);
                drawCompsSwitch.setEnabled(true);
                drawCompsSwitch.setChecked(isDrawCompsSwitch);
                drawCompsTextView.setTextAppearance(getContext(), R.style.PlainText);
                awakeTimeTextView.setTextAppearance(getContext(), R.style.PlainText);
                awakeTimeSpinner.setEnabled(true);
                // The reverse of the awake time spinner mapping. An unknown value selects position
                // 0, whose listener then stores 5000.
                switch (awakeTime) {
                    case FIVE_SECONDS:
                        awakeTimeSpinner.setSelection(0);
                        break;
                    case SEVEN_SECONDS:
                        awakeTimeSpinner.setSelection(1);
                        break;
                    case TEN_SECONDS:
                        awakeTimeSpinner.setSelection(2);
                        break;
                    case FIFTEEN_SECONDS:
                        awakeTimeSpinner.setSelection(3);
                        break;
                    case TWENTY_SECONDS:
                        awakeTimeSpinner.setSelection(4);
                        break;
                    default:
                        awakeTimeSpinner.setSelection(0);
                        break;
                }
                backgroundColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                background1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                background2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                highlightColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                highlight1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                highlight2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                glowColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                glow1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                glow2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                ambientColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                numbersColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                textColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                text1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                text2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                clockHandsColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                secondsColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                minutesColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                hoursColorTextView.setTextAppearance(getContext(), R.style.PlainText);
                backgroundColorImageButton.setEnabled(true);
                background1ColorImageButton.setEnabled(true);
                background2ColorImageButton.setEnabled(true);
                highlightColorImageButton.setEnabled(true);
                highlight1ColorImageButton.setEnabled(true);
                highlight2ColorImageButton.setEnabled(true);
                glowColorImageButton.setEnabled(true);
                glow1ColorImageButton.setEnabled(true);
                glow2ColorImageButton.setEnabled(true);
                ambientColorImageButton.setEnabled(true);
                numberColorImageButton.setEnabled(true);
                textColorImageButton.setEnabled(true);
                text1ColorImageButton.setEnabled(true);
                text2ColorImageButton.setEnabled(true);
                clockHandsColorImageButton.setEnabled(true);
                secondsColorImageButton.setEnabled(true);
                minutesColorImageButton.setEnabled(true);
                hoursColorImageButton.setEnabled(true);
                backgroundColorImageButton.setAlpha(1.0f);
                background1ColorImageButton.setAlpha(1.0f);
                background2ColorImageButton.setAlpha(1.0f);
                highlightColorImageButton.setAlpha(1.0f);
                highlight1ColorImageButton.setAlpha(1.0f);
                highlight2ColorImageButton.setAlpha(1.0f);
                glowColorImageButton.setAlpha(1.0f);
                glow1ColorImageButton.setAlpha(1.0f);
                glow2ColorImageButton.setAlpha(1.0f);
                ambientColorImageButton.setAlpha(1.0f);
                numberColorImageButton.setAlpha(1.0f);
                textColorImageButton.setAlpha(1.0f);
                text1ColorImageButton.setAlpha(1.0f);
                text2ColorImageButton.setAlpha(1.0f);
                clockHandsColorImageButton.setAlpha(1.0f);
                secondsColorImageButton.setAlpha(1.0f);
                minutesColorImageButton.setAlpha(1.0f);
                hoursColorImageButton.setAlpha(1.0f);
                themeTextView.setTextAppearance(getContext(), R.style.PlainText);
                loadColorsButton.setEnabled(true);
                saveColorsButton.setEnabled(true);
                watchSwitch.setEnabled(true);
                watchSwitch.setChecked(isWatchSwitch);
                watchTextView.setTextAppearance(getContext(), R.style.PlainText);
                phoneSwitch.setEnabled(true);
                phoneSwitch.setChecked(isPhoneSwitch);
                phoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                stepSwitch.setEnabled(true);
                stepSwitch.setChecked(isStepSwitch);
                stepTextView.setTextAppearance(getContext(), R.style.PlainText);
                weatherSwitch.setEnabled(true);
                weatherSwitch.setChecked(isWeatherSwitch);
                weatherTextView.setTextAppearance(getContext(), R.style.PlainText);
                // The unit radios, refresh button and provider spinner are usable only while
                // weather is on; their checked states are restored either way.
                if (isWeatherSwitch) {
                    tempRadioGroup.setEnabled(true);
                    celciusRadio.setEnabled(true);
                    celciusRadio.setTextAppearance(getContext(), R.style.PlainText);
                    celciusRadio.setChecked(isCelciusRadio);
                    farenheitRadio.setEnabled(true);
                    farenheitRadio.setTextAppearance(getContext(), R.style.PlainText);
                    farenheitRadio.setChecked(isFarenheitRadio);
                    refreshButton.setEnabled(true);
                    weatherSpinner.setEnabled(true);
                } else {
                    tempRadioGroup.setEnabled(false);
                    celciusRadio.setEnabled(false);
                    celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    celciusRadio.setChecked(isCelciusRadio);
                    farenheitRadio.setEnabled(false);
                    farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    farenheitRadio.setChecked(isFarenheitRadio);
                    refreshButton.setEnabled(false);
                    weatherSpinner.setEnabled(false);
                }
                weatherLastCheckedTextView.setTextAppearance(getContext(), R.style.PlainText);
                weatherLastCheckedInfoTextView.setTextAppearance(getContext(), R.style.PlainTextColored);
            } else {
                //Disable premium items
                interactiveOptionsSwitch.setEnabled(false);
                // Non-premium branch: premium controls are disabled and greyed. Unlike the premium
                // branch, their checked states are not restored from the fields here.
                interactiveOptionsTextView.setTextAppearance(getContext(), R.style.DisabledText);
                unreadNotificationsSwitch.setEnabled(false);
                unreadNotificationsTextView.setTextAppearance(getContext(), R.style.DisabledText);
                animateSwitch.setEnabled(false);
                animateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                animationSpeedSpinner.setEnabled(false);
                animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                frameTextView.setTextAppearance(getContext(), R.style.DisabledText);
                wallpaperTextView.setTextAppearance(getContext(), R.style.DisabledText);
                wallpaperTintTextView.setTextAppearance(getContext(), R.style.DisabledText);
                placementTextView.setTextAppearance(getContext(), R.style.DisabledText);
                // Widget buttons are deselected on screen only; the stored widgetImage is left
                // unchanged.
                for(int x = 0; x < widgetButtonsArrayList.size(); x++) {
                    widgetButtonsArrayList.get(x).setSelected(false);
                    widgetButtonsArrayList.get(x).setEnabled(false);
                    widgetButtonsArrayList.get(x).setAlpha(0.5f);
                }
                setButtonColorOverlay(largeWallpaperButton, getContext().getResources().getColor( R.color.mediumdarkgrey ));
                setButtonColorOverlay(smallWallpaperButton, getContext().getResources().getColor( R.color.mediumdarkgrey ));
                setButtonColorOverlay(topWallpaperButton, getContext().getResources().getColor( R.color.mediumdarkgrey ));
                setButtonColorOverlay(middleWallpaperButton, getContext().getResources().getColor( R.color.mediumdarkgrey ));
                setButtonColorOverlay(bottomWallpaperButton, getContext().getResources().getColor( R.color.mediumdarkgrey ));
                setButtonColorOverlay(setLiveWallpaperButton, getContext().getResources().getColor( R.color.mediumdarkgrey ));
                largeWallpaperButton.setEnabled(false);
                smallWallpaperButton.setEnabled(false);
                wallpaperImageView.setEnabled(false);
                wallpaperImageView.setAlpha(0.5f);
                topWallpaperButton.setEnabled(false);
                middleWallpaperButton.setEnabled(false);
                bottomWallpaperButton.setEnabled(false);
                setLiveWallpaperButton.setEnabled(false);
                wallpaperTintSwitch.setEnabled(false);
                wallpaperTintSwitch.setTextAppearance(getContext(), R.style.DisabledText);
                displayRewards();
                backgroundSwitch.setEnabled(false);
                backgroundTextView.setTextAppearance(getContext(), R.style.DisabledText);
                background1Switch.setEnabled(false);
                background1TextView.setTextAppearance(getContext(), R.style.DisabledText);
                background2Switch.setEnabled(false);
                background2TextView.setTextAppearance(getContext(), R.style.DisabledText);
                glowSwitch.setEnabled(false);
                glowTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow1Switch.setEnabled(false);
                glow1TextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow2Switch.setEnabled(false);
                glow2TextView.setTextAppearance(getContext(), R.style.DisabledText);
                numbersSwitch.setEnabled(false);
                numbersTextView.setTextAppearance(getContext(), R.style.DisabledText);
                numbersRadioGroup.setEnabled(false);
                numbersRadio.setEnabled(false);
                numbersRadio.setTextAppearance(getContext(), R.style.DisabledText);
                romanRadio.setEnabled(false);
                romanRadio.setTextAppearance(getContext(), R.style.DisabledText);
                refreshButton.setEnabled(false);
                peekCardTextView.setTextAppearance(getContext(), R.style.DisabledText);
                peekCardRadioGroup.setEnabled(false);
                peekCardSmallRadio.setEnabled(false);
                peekCardSmallRadio.setTextAppearance(getContext(), R.style.DisabledText);
                peekCardLargeRadio.setEnabled(false);
                peekCardLargeRadio.setTextAppearance(getContext(), R.style.DisabledText);
                ambientModeTextView.setTextAppearance(getContext(), R.style.DisabledText);
                ambientModeRadioGroup.setEnabled(false);
                outlineRadio.setEnabled(false);
                outlineRadio.setTextAppearance(getContext(), R.style.DisabledText);
                grayscaleRadio.setEnabled(false);
                grayscaleRadio.setTextAppearance(getContext(), R.style.DisabledText);
                fullColorRadio.setEnabled(false);
                fullColorRadio.setTextAppearance(getContext(), R.style.DisabledText);
                alwaysAmbientSwitch.setEnabled(false);
                alwaysAmbientTextView.setTextAppearance(getContext(), R.style.DisabledText);
                drawCompsSwitch.setEnabled(false);
                drawCompsTextView.setTextAppearance(getContext(), R.style.DisabledText);
                awakeTimeTextView.setTextAppearance(getContext(), R.style.DisabledText);
                awakeTimeSpinner.setEnabled(false);
                backgroundColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                background1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                background2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                highlightColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                highlight1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                highlight2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glowColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                glow2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                ambientColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                numbersColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                textColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                text1ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                text2ColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                clockHandsColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                secondsColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                minutesColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                hoursColorTextView.setTextAppearance(getContext(), R.style.DisabledText);
                backgroundColorImageButton.setEnabled(false);
                background1ColorImageButton.setEnabled(false);
                background2ColorImageButton.setEnabled(false);
                highlightColorImageButton.setEnabled(false);
                highlight1ColorImageButton.setEnabled(false);
                highlight2ColorImageButton.setEnabled(false);
                glowColorImageButton.setEnabled(false);
                glow1ColorImageButton.setEnabled(false);
                glow2ColorImageButton.setEnabled(false);
                ambientColorImageButton.setEnabled(false);
                numberColorImageButton.setEnabled(false);
                textColorImageButton.setEnabled(false);
                text1ColorImageButton.setEnabled(false);
                text2ColorImageButton.setEnabled(false);
                clockHandsColorImageButton.setEnabled(false);
                secondsColorImageButton.setEnabled(false);
                minutesColorImageButton.setEnabled(false);
                hoursColorImageButton.setEnabled(false);
                backgroundColorImageButton.setAlpha(0.5f);
                background1ColorImageButton.setAlpha(0.5f);
                background2ColorImageButton.setAlpha(0.5f);
                highlightColorImageButton.setAlpha(0.5f);
                highlight1ColorImageButton.setAlpha(0.5f);
                highlight2ColorImageButton.setAlpha(0.5f);
                glowColorImageButton.setAlpha(0.5f);
                glow1ColorImageButton.setAlpha(0.5f);
                glow2ColorImageButton.setAlpha(0.5f);
                ambientColorImageButton.setAlpha(0.5f);
                numberColorImageButton.setAlpha(0.5f);
                textColorImageButton.setAlpha(0.5f);
                text1ColorImageButton.setAlpha(0.5f);
                text2ColorImageButton.setAlpha(0.5f);
                clockHandsColorImageButton.setAlpha(0.5f);
                secondsColorImageButton.setAlpha(0.5f);
                minutesColorImageButton.setAlpha(0.5f);
                hoursColorImageButton.setAlpha(0.5f);
                themeTextView.setTextAppearance(getContext(), R.style.DisabledText);
                loadColorsButton.setEnabled(false);
                saveColorsButton.setEnabled(false);
                watchSwitch.setEnabled(false);
                watchTextView.setTextAppearance(getContext(), R.style.DisabledText);
                phoneSwitch.setEnabled(false);
                phoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                stepSwitch.setEnabled(false);
                stepTextView.setTextAppearance(getContext(), R.style.DisabledText);
                weatherSwitch.setEnabled(false);
                weatherTextView.setTextAppearance(getContext(), R.style.DisabledText);
                weatherSpinner.setEnabled(false);
                weatherLastCheckedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                weatherLastCheckedInfoTextView.setTextAppearance(getContext(), R.style.DisabledText);
                tempRadioGroup.setEnabled(false);
                celciusRadio.setEnabled(false);
                celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
                farenheitRadio.setEnabled(false);
                farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);
                refreshButton.setEnabled(false);
                }
            // Marks setup complete before syncing. From now on, the switch handlers also set
            // isUpdateWidget.
            everythingSetup = true;
            // syncSettings sends the short status payload, not the full settings that syncData
            // sends.
            syncSettings();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reward panels show only when displayRewardsVideo is true and isPremium is false;
     * otherwise both are hidden. Each panel is null-checked because the preference listener that
     * also calls this is registered before setupVariables assigns them.
     */
    public void displayRewards() {
        if (sharedPrefs.getBoolean("displayRewardsVideo", false) && !isPremium) {
            if (widgetRewardsRelativeLayout != null) {
                widgetRewardsRelativeLayout.setVisibility(View.VISIBLE);
            }
            if (colorsRewardsRelativeLayout != null) {
                colorsRewardsRelativeLayout.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (widgetRewardsRelativeLayout != null) {
                widgetRewardsRelativeLayout.setVisibility(View.GONE);
            }
            if (colorsRewardsRelativeLayout != null) {
                colorsRewardsRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 0 requests the widget reward and 1 the colors reward from MainActivity through the extra
     * "rewardsAdAction". Any other value starts nothing.
     */
    private void displayRewardsVideo(int i) {
        Intent rewardsAdIntent = new Intent(getContext(), MainActivity.class);
        switch (i) {
            case 0:
                rewardsAdIntent.setAction("displayRewardsAd");
                rewardsAdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rewardsAdIntent.putExtra("rewardsAdAction", 0);
                startActivity(rewardsAdIntent);
                break;

            case 1:
                rewardsAdIntent.setAction("displayRewardsAd");
                rewardsAdIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rewardsAdIntent.putExtra("rewardsAdAction", 1);
                startActivity(rewardsAdIntent);
                break;
        }
    }

    /**
     * Opens the widget and wallpaper section the same way the premium branch does, and leaves
     * every other premium control as it is.
     */
    public void unlockWidget() {
        FirebaseAnalytics.getInstance(getContext()).logEvent("rewards_widget_reward", new Bundle());

        isWidgetUnlocked = true;
        widgetRewardsRelativeLayout.setVisibility(View.GONE);

        frameTextView.setTextAppearance(getContext(), R.style.PlainText);
        wallpaperTextView.setTextAppearance(getContext(), R.style.PlainText);
        wallpaperTintTextView.setTextAppearance(getContext(), R.style.PlainText);
        placementTextView.setTextAppearance(getContext(), R.style.PlainText);

        for (int i = 0; i < widgetButtonsArrayList.size(); i++) {
            widgetButtonsArrayList.get(i).setEnabled(true);
            widgetButtonsArrayList.get(i).setAlpha(1.0f);
        }

        // Reselecting the stored frame also rewrites widgetImage, updates widgets and sets
        // resetLiveWallpaper.
        toggleWidgetButtons(sharedPrefs.getInt("widgetImage", 0));

        largeWallpaperButton.setEnabled(true);
        smallWallpaperButton.setEnabled(true);
        wallpaperImageView.setEnabled(true);
        wallpaperImageView.setAlpha(1.0f);
        topWallpaperButton.setEnabled(true);
        middleWallpaperButton.setEnabled(true);
        bottomWallpaperButton.setEnabled(true);
        setLiveWallpaperButton.setEnabled(true);
        setWallpaperButtons();
        setButtonColorOverlay(setLiveWallpaperButton, getContext().getResources().getColor(R.color.white));
        wallpaperTintSwitch.setEnabled(true);
        wallpaperTintSwitch.setChecked(isWallpaperTintSwitch);
        wallpaperTintSwitch.setTextAppearance(getContext(), R.style.PlainText);
    }

    /**
     * Enables every color swatch and both theme buttons. isColorsUnlocked also lets syncData send
     * the colors without premium.
     */
    public void unlockColors() {
        FirebaseAnalytics.getInstance(getContext()).logEvent("rewards_colors_reward", new Bundle());

        isColorsUnlocked = true;
        colorsRewardsRelativeLayout.setVisibility(View.GONE);

        backgroundColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        background1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        background2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        highlightColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        highlight1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        highlight2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        glowColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        glow1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        glow2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        ambientColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        numbersColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        textColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        text1ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        text2ColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        clockHandsColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        secondsColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        minutesColorTextView.setTextAppearance(getContext(), R.style.PlainText);
        hoursColorTextView.setTextAppearance(getContext(), R.style.PlainText);

        backgroundColorImageButton.setEnabled(true);
        background1ColorImageButton.setEnabled(true);
        background2ColorImageButton.setEnabled(true);
        highlightColorImageButton.setEnabled(true);
        highlight1ColorImageButton.setEnabled(true);
        highlight2ColorImageButton.setEnabled(true);
        glowColorImageButton.setEnabled(true);
        glow1ColorImageButton.setEnabled(true);
        glow2ColorImageButton.setEnabled(true);
        ambientColorImageButton.setEnabled(true);
        numberColorImageButton.setEnabled(true);
        textColorImageButton.setEnabled(true);
        text1ColorImageButton.setEnabled(true);
        text2ColorImageButton.setEnabled(true);
        clockHandsColorImageButton.setEnabled(true);
        secondsColorImageButton.setEnabled(true);
        minutesColorImageButton.setEnabled(true);
        hoursColorImageButton.setEnabled(true);

        backgroundColorImageButton.setAlpha(1.0f);
        background1ColorImageButton.setAlpha(1.0f);
        background2ColorImageButton.setAlpha(1.0f);
        highlightColorImageButton.setAlpha(1.0f);
        highlight1ColorImageButton.setAlpha(1.0f);
        highlight2ColorImageButton.setAlpha(1.0f);
        glowColorImageButton.setAlpha(1.0f);
        glow1ColorImageButton.setAlpha(1.0f);
        glow2ColorImageButton.setAlpha(1.0f);
        ambientColorImageButton.setAlpha(1.0f);
        numberColorImageButton.setAlpha(1.0f);
        textColorImageButton.setAlpha(1.0f);
        text1ColorImageButton.setAlpha(1.0f);
        text2ColorImageButton.setAlpha(1.0f);
        clockHandsColorImageButton.setAlpha(1.0f);
        secondsColorImageButton.setAlpha(1.0f);
        minutesColorImageButton.setAlpha(1.0f);
        hoursColorImageButton.setAlpha(1.0f);

        themeTextView.setTextAppearance(getContext(), R.style.PlainText);
        loadColorsButton.setEnabled(true);
        saveColorsButton.setEnabled(true);
    }

    /**
     * Single handler for every switch and radio, told apart by view id. Most cases follow one
     * pattern: update the field, commit its preference, redraw the preview when it is ready, and
     * set isUpdateWidget once everythingSetup is true. Each radio pair is handled through one of
     * its buttons, because checking one unchecks the other.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {

            case R.id.watch_switch:

                if (isChecked) {

                    isWatchSwitch = true;
                    prefEditor.putBoolean("isWatchSwitch", isWatchSwitch).commit();
                    // Turning the built-in watch battery on clears the third-party flag for the
                    // same slot, and turning it off leaves that flag alone. Phone, step, digital,
                    // date and weather follow the same rule.
                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();

                } else {

                    isWatchSwitch = false;
                    prefEditor.putBoolean("isWatchSwitch", isWatchSwitch).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.phone_switch:

                if (isChecked) {

                    isPhoneSwitch = true;
                    prefEditor.putBoolean("isPhoneSwitch", isPhoneSwitch).commit();
                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();

                    // The refresh service is started when phone battery is turned on and told to
                    // unregister when it is turned off.
                    Utils.refreshServiceAction(getContext(), "Start");

                } else {

                    isPhoneSwitch = false;
                    prefEditor.putBoolean("isPhoneSwitch", isPhoneSwitch).commit();

                    Utils.refreshServiceAction(getContext(), "UnRegisterBattery");
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.batterySaver_switch:

                batterySaverMode(isChecked);
                break;

            case R.id.wallpaperTint_switch:

                if (isChecked) {
                    isWallpaperTintSwitch = true;
                    prefEditor.putBoolean("isWallpaperTintSwitch", isWallpaperTintSwitch).commit();
                    // OVERLAY blends the current background color into the preview image. The
                    // preference listener reapplies the tint when the background color changes.
                    wallpaperImageView.setColorFilter(
                       backgroundColorPicker, android.graphics.PorterDuff.Mode.OVERLAY);
                } else {
                    isWallpaperTintSwitch = false;
                    prefEditor.putBoolean("isWallpaperTintSwitch", isWallpaperTintSwitch).commit();
                    wallpaperImageView.setColorFilter(null);
                }
                break;

            case R.id.step_switch:

                if (isChecked) {

                    isStepSwitch = true;
                    prefEditor.putBoolean("isStepSwitch", isStepSwitch).commit();
                    prefEditor.putBoolean("isThirdPartyCompStep", false).commit();

                    // Without the isFitAccount flag, MainActivity is asked to select a fit
                    // account. The step and refresh services are started either way.
                    if (!sharedPrefs.getBoolean("isFitAccount", false)) {

                        Intent i = new Intent(getContext(), MainActivity.class);
                        i.setAction("SelectFitAccount");
                        startActivity(i);
                    }

                    //Update steps right away when switch is turned on
                    Utils.stepServiceAction(getContext(), "getSteps");

                    Utils.refreshServiceAction(getContext(), "Start");

                } else {

                    isStepSwitch = false;
                    prefEditor.putBoolean("isStepSwitch", isStepSwitch).commit();
                    // Stops the step service and tells the refresh service to unregister,
                    // mirroring the start path above.
                    Utils.stepServiceAction(getContext(), "Stop");
                    Utils.refreshServiceAction(getContext(), "UnRegisterBattery");
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.analog_switch:

                if (isChecked) {

                    isAnalogSwitch = true;
                    prefEditor.putBoolean("isAnalogSwitch", isAnalogSwitch).commit();
                    // Hourly vibration and the analog time zone apply only to the analog clock, so
                    // their controls follow this switch.
                    hourlyVibrtateSwitch.setEnabled(true);
                    hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.PlainText);
                    analogTimeZoneSpinner.setEnabled(true);
                    analogTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);

                } else {

                    isAnalogSwitch = false;
                    prefEditor.putBoolean("isAnalogSwitch", isAnalogSwitch).commit();
                    hourlyVibrtateSwitch.setEnabled(false);
                    hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                    analogTimeZoneSpinner.setEnabled(false);
                    analogTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady())
                    drawWatchFace.onDraw();

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.hourlyVibrate_switch:

                if (isChecked) {
                    isHourlyVibrateSwitch = true;
                    prefEditor.putBoolean("isHourlyVibrateSwitch", isHourlyVibrateSwitch).commit();
                }else{
                    isHourlyVibrateSwitch = false;
                    prefEditor.putBoolean("isHourlyVibrateSwitch", isHourlyVibrateSwitch).commit();
                }
                break;

            case R.id.digital_switch:

                if (isChecked) {
                    isDigitalSwitch = true;
                    prefEditor.putBoolean("isDigitalSwitch", isDigitalSwitch).commit();
                    prefEditor.putBoolean("isThirdPartyCompDigital", false).commit();
                    // setDigitalAction reads isDigitalSwitch, so the field is updated first.
                    setDigitalAction();

                    digitalTimeZoneSpinner.setEnabled(true);
                    digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    isDigitalSwitch = false;
                    prefEditor.putBoolean("isDigitalSwitch", isDigitalSwitch).commit();
                    setDigitalAction();

                    digitalTimeZoneSpinner.setEnabled(false);
                    digitalTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.date_switch:

                if (isChecked) {
                    isDateSwitch = true;
                    prefEditor.putBoolean("isDateSwitch", isDateSwitch).commit();
                    prefEditor.putBoolean("isThirdPartyCompDate", false).commit();

                    dateFormatSpinner.setEnabled(true);
                    dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    isDateSwitch = false;
                    prefEditor.putBoolean("isDateSwitch", isDateSwitch).commit();

                    dateFormatSpinner.setEnabled(false);
                    dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.numbers_switch:

                if (isChecked) {
                    isNumbersSwitch = true;
                    prefEditor.putBoolean("isNumbersSwitch", isNumbersSwitch).commit();
                    // The numeral style radios follow the numbers switch; their stored choice is
                    // left untouched.
                    numbersRadio.setEnabled(true);
                    numbersRadio.setTextAppearance(getContext(), R.style.PlainText);
                    romanRadio.setEnabled(true);
                    romanRadio.setTextAppearance(getContext(), R.style.PlainText);
                } else {
                    isNumbersSwitch = false;
                    prefEditor.putBoolean("isNumbersSwitch", isNumbersSwitch).commit();
                    numbersRadio.setEnabled(false);
                    numbersRadio.setTextAppearance(getContext(), R.style.DisabledText);
                    romanRadio.setEnabled(false);
                    romanRadio.setTextAppearance(getContext(), R.style.DisabledText);
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            // Only the numbers radio has a case. Checking the roman radio unchecks this one in the
            // group, which arrives here as isChecked false and stores isRomanRadio true. The
            // preview is stopped, its numerals are rebuilt, and it is restarted.
            case R.id.numbers_radioButton:

                if (isChecked) {
                    isRomanRadio = false;
                    prefEditor.putBoolean("isRomanRadio", isRomanRadio).commit();

                } else {
                    isRomanRadio = true;
                    prefEditor.putBoolean("isRomanRadio", isRomanRadio).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setNumbers();
                    drawWatchFace.start();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.armyTime_switch:
                if (isChecked) {
                    isArmyTimeSwitch = true;
                    prefEditor.putBoolean("isArmyTimeSwitch", isArmyTimeSwitch).commit();
                }else{
                    isArmyTimeSwitch = false;
                    prefEditor.putBoolean("isArmyTimeSwitch", isArmyTimeSwitch).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.background_switch:
                if (isChecked) {
                    isBackgroundSwitch = true;
                    prefEditor.putBoolean("isBackgroundSwitch", isBackgroundSwitch).commit();
                }else{
                    isBackgroundSwitch = false;
                    prefEditor.putBoolean("isBackgroundSwitch", isBackgroundSwitch).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.background1_switch:
                if (isChecked) {
                    isBackground1Switch = true;
                    prefEditor.putBoolean("isBackground1Switch", isBackground1Switch).commit();
                }else{
                    isBackground1Switch = false;
                    prefEditor.putBoolean("isBackground1Switch", isBackground1Switch).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.background2_switch:
                if (isChecked) {
                    isBackground2Switch = true;
                    prefEditor.putBoolean("isBackground2Switch", isBackground2Switch).commit();
                }else{
                    isBackground2Switch = false;
                    prefEditor.putBoolean("isBackground2Switch", isBackground2Switch).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.glow_switch:
                if (isChecked) {
                    isGlowSwitch = true;
                    prefEditor.putBoolean("isGlowSwitch", isGlowSwitch).commit();
                }else{
                    isGlowSwitch = false;
                    prefEditor.putBoolean("isGlowSwitch", isGlowSwitch).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.glow1_switch:
                if (isChecked) {
                    isGlow1Switch = true;
                    prefEditor.putBoolean("isGlow1Switch", isGlow1Switch).commit();
                }else{
                    isGlow1Switch = false;
                    prefEditor.putBoolean("isGlow1Switch", isGlow1Switch).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.glow2_switch:
                if (isChecked) {
                    isGlow2Switch = true;
                    prefEditor.putBoolean("isGlow2Switch", isGlow2Switch).commit();
                }else{
                    isGlow2Switch = false;
                    prefEditor.putBoolean("isGlow2Switch", isGlow2Switch).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            // Turning interactive options on cancels battery saver. Turning them off, as
            // batterySaverMode itself does, leaves battery saver on.
            case R.id.interactiveOptions_switch:
                if (isChecked) {

                    batterySaverMode(false);

                    isInteractiveOptionsSwitch = true;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", isInteractiveOptionsSwitch).commit();
                }else{
                    isInteractiveOptionsSwitch = false;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", isInteractiveOptionsSwitch).commit();
                }
                break;

            // Enabling complications cancels battery saver. Unlike the interactive, smooth and
            // animation cases, this one also marks the widget for update.
            case R.id.drawComps_switch:
                if (isChecked) {

                    batterySaverMode(false);

                    isDrawCompsSwitch = true;
                    prefEditor.putBoolean("isDrawCompsSwitch", isDrawCompsSwitch).commit();
                }else{
                    isDrawCompsSwitch = false;
                    prefEditor.putBoolean("isDrawCompsSwitch", isDrawCompsSwitch).commit();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            // Only the small radio has a case. Choosing large unchecks small, which arrives here
            // as false and stores isLargePeek true.
            case R.id.peekCard_small_radioButton:
                if (isChecked) {
                    isLargePeek = false;
                    prefEditor.putBoolean("isLargePeek", isLargePeek).commit();
                } else {
                    isLargePeek = true;
                    prefEditor.putBoolean("isLargePeek", isLargePeek).commit();
                }
                break;

            case R.id.unreadNotifications_switch:
                if (isChecked) {
                    isUnreadNotificationsSwitch = true;
                    prefEditor.putBoolean("isUnreadNotificationsSwitch", isUnreadNotificationsSwitch).commit();
                }else{
                    isUnreadNotificationsSwitch = false;
                    prefEditor.putBoolean("isUnreadNotificationsSwitch", isUnreadNotificationsSwitch).commit();
                }
                break;

            case R.id.smooth_switch:
                if (isChecked) {

                    batterySaverMode(false);

                    isSmoothSwitch = true;
                    prefEditor.putBoolean("isSmoothSwitch", isSmoothSwitch).commit();
                    // updateTime is written as 20 in either branch. The preview then reapplies its
                    // seconds handling through updateSeconds.
                    prefEditor.putInt("updateTime", 20).commit();

                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.updateSeconds();
                    }
                } else {
                    isSmoothSwitch = false;
                    prefEditor.putBoolean("isSmoothSwitch", isSmoothSwitch).commit();
                    prefEditor.putInt("updateTime", 20).commit();

                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.updateSeconds();
                    }
                }
                break;

            case R.id.animate_switch:
                if (isChecked) {

                    batterySaverMode(false);

                    isAnimated = true;
                    prefEditor.putBoolean("isAnimated", isAnimated).commit();
                    animationSpeedSpinner.setEnabled(true);
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.PlainText);

                } else {

                    isAnimated = false;
                    prefEditor.putBoolean("isAnimated", isAnimated).commit();
                    animationSpeedSpinner.setEnabled(false);
                    animationSpeedTextView.setTextAppearance(getContext(), R.style.DisabledText);
                }
                break;

            // On check, stores OUTLINE_MODE and refreshes the preview's ambient colors. On
            // uncheck, meaning another mode was chosen, it cancels battery saver, since
            // batterySaverMode selects outline.
            case R.id.screenMode_outline_radioButton:
                if (isChecked) {

                    screenMode = OUTLINE_MODE;
                    prefEditor.putInt("screenMode", screenMode).commit();

                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                } else {
                    batterySaverMode(false);
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.screenMode_grayscale_radioButton:
                if (isChecked) {

                    screenMode = GRAYSCALE_MODE;
                    prefEditor.putInt("screenMode", screenMode).commit();

                    batterySaverMode(false);

                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.screenMode_fullColor_radioButton:
                if (isChecked) {

                    screenMode = FULL_COLOR_MODE;
                    prefEditor.putInt("screenMode", screenMode).commit();

                    batterySaverMode(false);

                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.alwaysAmbient_switch:
                if (isChecked) {

                    isAlwaysAmbient = true;
                    prefEditor.putBoolean("isAlwaysAmbient", isAlwaysAmbient).commit();
                    prefEditor.putBoolean("inAmbientMode", true).commit();
                }else{

                    isAlwaysAmbient = false;
                    prefEditor.putBoolean("isAlwaysAmbient", isAlwaysAmbient).commit();
                    prefEditor.putBoolean("inAmbientMode", false).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.setAmbientScreenColors();
                    drawWatchFace.onDraw();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            // Celsius is the only unit radio with a case. Unchecking it means Fahrenheit was
            // chosen, so both flags are always written as a pair with opposite values.
            case R.id.celsius_radioButton:
                if (isChecked) {
                    isCelciusRadio = true;
                    isFarenheitRadio = false;
                    prefEditor.putBoolean("isCelciusRadio", isCelciusRadio).commit();
                    prefEditor.putBoolean("isFarenheitRadio", isFarenheitRadio).commit();
                } else {
                    isCelciusRadio = false;
                    isFarenheitRadio = true;
                    prefEditor.putBoolean("isCelciusRadio", isCelciusRadio).commit();
                    prefEditor.putBoolean("isFarenheitRadio", isFarenheitRadio).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setTemp();
                    drawWatchFace.start();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            // Turning weather on does not set isWeatherSwitch here. turnWeatherOn sets it only
            // once location permission is held, either already or after the request. Otherwise the
            // rationale dialog or a plain permission request follows.
            case R.id.weather_switch:

                if (isChecked) {

                    prefEditor.putBoolean("isThirdPartyCompWeather", false).commit();

                    if (ContextCompat.checkSelfPermission(this.getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {

                        turnWeatherOn();

                    } else {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
                                Manifest.permission.ACCESS_FINE_LOCATION)) {

                            Log.d("SettingsFragment", "Permission not granted, show rationale dialog");

                            showPermissionRationaleDialog();

                        } else {

                            Log.d("SettingsFragment", "Permission not granted, don't show rationale dialog");

                            // No explanation needed, we can request the permission.
                            requestGpsPermission();
                        }
                    }

                } else {

                    turnWeatherOff();
                }

                 if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;
        }
    }

    /**
     * Looks up the label lazily in case this runs before setupVariables has assigned it. When the
     * label is found, digitalActionSpinner is dereferenced too, so both must come from the same
     * layout.
     */
    private void setDigitalAction() {
        if (digitalActionTextView == null) {
            digitalActionTextView = rootview.findViewById(R.id.digital_action_textView);
        }

        if (digitalActionTextView != null) {
            if (isDigitalSwitch) {
                digitalActionTextView.setTextAppearance(getContext(),
                        R.style.PlainText);
                digitalActionSpinner.setEnabled(true);
            } else {
                digitalActionTextView.setTextAppearance(getContext(),
                        R.style.DisabledText);
                digitalActionSpinner.setEnabled(false);
            }
        }

    }

    /**
     * Commits the weather flag and starts AlarmService with action "SetWeatherAlarm". It then asks
     * the weather service to start, passing Utils.timeToCheck for weatherLastChecked and
     * WEATHER_UPDATE_DURATION, and finally enables the dependent controls.
     */
    private void turnWeatherOn() {
        Log.d("SettingsFragment", "Permission already granted");
        isWeatherSwitch = true;
        prefEditor.putBoolean("isWeatherSwitch", isWeatherSwitch).commit();
        Intent alarmServiceIntent = new Intent(getContext(), AlarmService.class);
        alarmServiceIntent.setAction("SetWeatherAlarm");
        // ContextCompat.startForegroundService calls startForegroundService on Android O and later
        // and startService before that. On O and later, the service has to call startForeground
        // shortly after starting.
        ContextCompat.startForegroundService(getContext(), alarmServiceIntent);
        Utils.weatherServiceAction(
                getContext(),
                "Start",
                Utils.timeToCheck(pelteraData, "weatherLastChecked", Utils.WEATHER_UPDATE_DURATION));

        celciusRadio.setEnabled(true);
        celciusRadio.setTextAppearance(getContext(), R.style.PlainText);
        farenheitRadio.setEnabled(true);
        farenheitRadio.setTextAppearance(getContext(), R.style.PlainText);

        refreshButton.setEnabled(true);

        weatherSpinner.setEnabled(true);
    }

    /**
     * Clears the switch first, so the screen agrees with the stored flag even when this is reached
     * from a permission dialog. It then stops the weather service and disables the dependent
     * controls.
     */
    private void turnWeatherOff() {
        weatherSwitch.setChecked(false);
        isWeatherSwitch = false;
        prefEditor.putBoolean("isWeatherSwitch", isWeatherSwitch).commit();
        Utils.weatherServiceAction(
                getContext(),
                "Stop",
                Utils.timeToCheck(pelteraData, "weatherLastChecked", Utils.WEATHER_UPDATE_DURATION));

        celciusRadio.setEnabled(false);
        celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
        farenheitRadio.setEnabled(false);
        farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);

        refreshButton.setEnabled(false);

        weatherSpinner.setEnabled(false);
    }

    /**
     * The dialog cannot be cancelled, so the user must answer: yes requests the permission, and no
     * shows the denial dialog.
     */
    private void showPermissionRationaleDialog() {
        Log.d("SettingsFragment", "showing permission rationale dialog");
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_gps_access))
                .setMessage(getContext().getString(R.string.perm_gps_access_explination))
                .setPositiveButton(
                        getContext().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestGpsPermission();
                            }
                        })
                .setNegativeButton(
                        getContext().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onGpsPermissionDenied();
                            }
                        })
                .setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Requested on the activity with request code 1, so the result is delivered to the activity's
     * onRequestPermissionsResult rather than to this fragment.
     */
    private void requestGpsPermission() {
        Log.d("SettingsFragment", "Requesting permission");
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    /**
     * Public entry point for a granted result; it goes straight to turnWeatherOn.
     */
    public void onGpsPermissionGranted() {
        Log.d("SettingsFragment", "Permission granted. Turning weather on.");
        turnWeatherOn();
    }

    /**
     * Both buttons and cancelling turn weather off. The neutral Change button also starts
     * MainActivity with the action "gotoSettings".
     */
    public void onGpsPermissionDenied() {
        Log.d("SettingsFragment", "Permission denied.");
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int btn) {
                 turnWeatherOff();

                switch (btn) {

                    case AlertDialog.BUTTON_NEUTRAL:
                        Intent changeSettingsIntent = new Intent(getContext(), MainActivity.class);
                        changeSettingsIntent.setAction("gotoSettings");
                        startActivity(changeSettingsIntent);
                        break;
                }
            }
        };
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getContext().getString(R.string.perm_gps_denied))
                .setMessage(getContext().getString(R.string.perm_gps_denied_explination))
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNeutralButton(getContext().getString(R.string.change), onClickListener)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                            turnWeatherOff();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Makes the same three-way decision as the weather switch handler: turn on, explain, or
     * request. Exceptions such as a missing activity are logged and ignored.
     */
    public void checkGpsPermission() {
        try {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {

                Log.d("SettingsFragment", "Permission already granted");

                onGpsPermissionGranted();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                Log.d("SettingsFragment", "Permission not granted, show rationale dialog");

                showPermissionRationaleDialog();
            } else {

                Log.d("SettingsFragment", "Permission not granted, don't show rationale dialog");

                requestGpsPermission();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent colorPickerIntent;

        switch (v.getId()) {
            case R.id.refresh_button:
                // A manual refresh is allowed only when Utils.timeToCheck returns true for
                // weatherLastChecked with a window of 5 * 60 * 1000 = 300000 ms, five minutes.
                // Otherwise a toast is shown instead.
                if (Utils.timeToCheck(pelteraData,
                        "weatherLastChecked",
                        5 * 60 * 1000L)) {
                    Utils.weatherServiceAction(
                            getContext(),
                            "Refresh",
                            Utils.timeToCheck(pelteraData,
                                    "weatherLastChecked",
                                    5 * 60 * 1000L));
                } else {
                    Toast.makeText(getContext(),
                            R.string.manually_refresh_weather_5_min,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.sync_button:
                Log.d("SettingsFragment", "Sending Data");
                // The full settings are sent first, then MainActivity is started with the
                // "displayInterstitialAd" action.
                syncData();

                Intent adIntent = new Intent(getContext(), MainActivity.class);
                adIntent.setAction("displayInterstitialAd");
                startActivity(adIntent);
                break;
            case R.id.unlock_button:
                Log.d("SettingsFragment", "Unlock Premium");
                Intent unlockIntent = new Intent(getContext(), MainActivity.class);
                unlockIntent.setAction("purchasePremium");
                startActivity(unlockIntent);
                break;
            case R.id.backgroundColor_imageButton:
                // Each color swatch starts MainActivity with its own picker action string; this
                // fragment does nothing else for the click.
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showBackgroundColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.highlightColor_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showHighlightColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.textColor_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showTextColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.glowColor_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showGlowColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.ambientOutlineColor_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showAmbientColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.background1Color_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showBackground1ColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.highlight1Color_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showHighlight1ColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.text1Color_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showText1ColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.glow1Color_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showGlow1ColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.background2Color_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showBackground2ColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.highlight2Color_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showHighlight2ColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.text2Color_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showText2ColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.glow2Color_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showGlow2ColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.hoursColor_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showHoursColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.minutesColor_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showMinutesColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.secondsColor_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showSecondsColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.handsColor_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showHandsColorPicker");
                startActivity(colorPickerIntent);
                break;
            case R.id.numbersColor_imageButton:
                colorPickerIntent = new Intent(getContext(), MainActivity.class);
                colorPickerIntent.setAction("showNumberColorPicker");
                startActivity(colorPickerIntent);
                break;
        }
    }

    /**
     * Sends a short status payload on the shared path. Data items are keyed by path, so
     * syncSettings, syncTheme and syncData each replace the previous item at /watch_face_config
     * rather than adding another. For example, with messageIncrement at 4, this request carries id
     * 5.
     */
    public void syncSettings() {
        PutDataMapRequest putRequest = PutDataMapRequest.create("/watch_face_config").setUrgent();

        putRequest.getDataMap().putInt("id", ++messageIncrement);
        putRequest.getDataMap().putInt("type", 0);
        putRequest.getDataMap().putBoolean("connectedToPhone", true);

        // Phone battery and weather values are included only while their switches are on in
        // preferences, with "-%", -1 and 0 as fallbacks.
        if (sharedPrefs.getBoolean("isPhoneSwitch",false)) {
            Log.d("SettingsFragment", "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            putRequest.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "-%"));
        }

        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d("SettingsFragment", "syncData() weatherCondition: " + pelteraData.getInt("weatherCondition", -1));
            putRequest.getDataMap().putInt("weatherCondition", pelteraData.getInt("weatherCondition", -1));
            Log.d("SettingsFragment", "syncData() currentTemp: " + pelteraData.getInt("currentTemp", 0));
            putRequest.getDataMap().putInt("currentTemp", pelteraData.getInt("currentTemp", 0));
        }

        // The premium flag is sent as the string "true" and left out otherwise.
        if (isPremium) {
            putRequest.getDataMap().putString("isPremiumVersion",
                    "true");
        }

        sendData(putRequest.asPutDataRequest().setUrgent());
    }

    /**
     * Sends the whole theme file as a list of lines, each in the form
     * "name,background,seconds,minutes,hours,text,ambient".
     */
    private void syncTheme(ArrayList<String> theme) {
        PutDataMapRequest putRequest = PutDataMapRequest.create("/watch_face_config").setUrgent();

        putRequest.getDataMap().putInt("id", ++messageIncrement);
        putRequest.getDataMap().putInt("type", 0);
        Log.d("SettingsFragment", "Request Theme Sync: " + Arrays.deepToString(theme.toArray()));
        putRequest.getDataMap().putStringArrayList("themeFile", theme);

        sendData(putRequest.asPutDataRequest().setUrgent());
    }

    /**
     * Sends a full settings snapshot. Booleans travel as the strings "true" or "false" through
     * String.valueOf, while choices such as touchDigitalAction, dateFormat, screenMode and
     * awakeTime travel as ints.
     */
    public void syncData(){
        PutDataMapRequest dataMap = PutDataMapRequest.create("/watch_face_config");
        dataMap.setUrgent();
        // messageIncrement += 1 here and ++messageIncrement in the other two senders both
        // increment before the value is used.
        dataMap.getDataMap().putInt("id", messageIncrement += 1);
        dataMap.getDataMap().putInt("type", 0);

        //Connected to phone
        dataMap.getDataMap().putBoolean("connectedToPhone", true);

        //Phone Battery
        if (sharedPrefs.getBoolean("isPhoneSwitch", false)) {
            Log.d("SettingsFragment", "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            dataMap.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "-%"));
        }

        //Weather
        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d("SettingsFragment", "syncData() weatherCondition: " + pelteraData.getInt("weatherCondition", -1));
            dataMap.getDataMap().putInt("weatherCondition", pelteraData.getInt("weatherCondition", -1));
            Log.d("SettingsFragment", "syncData() currentTemp: " + pelteraData.getInt("currentTemp", 0));
            dataMap.getDataMap().putInt("currentTemp", pelteraData.getInt("currentTemp", 0));
        }

        //Military time
        dataMap.getDataMap().putString("isArmyTimeSwitch", String.valueOf(isArmyTimeSwitch));

        //analog time
        dataMap.getDataMap().putString("isAnalogSwitch", String.valueOf(isAnalogSwitch));
        dataMap.getDataMap().putString("isHourlyVibrateSwitch", String.valueOf(isHourlyVibrateSwitch));
        dataMap.getDataMap().putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId);

        //digital time
        dataMap.getDataMap().putString("isDigitalSwitch", String.valueOf(isDigitalSwitch));
        dataMap.getDataMap().putString("digitalTimeZoneSelectedId", digitalTimeZoneSelectedId);

        //touch digital
        dataMap.getDataMap().putInt("touchDigitalAction", touchDigitalAction);

        //date
        dataMap.getDataMap().putString("isDateSwitch", String.valueOf(isDateSwitch));
        dataMap.getDataMap().putInt("dateFormat", dateFormat);

        //smooth
        dataMap.getDataMap().putString("isSmoothSwitch", String.valueOf(isSmoothSwitch));

        //screen mode
        dataMap.getDataMap().putInt("screenMode", screenMode);
        dataMap.getDataMap().putInt("awakeTime", awakeTime);

        //Colors
        if (isPremium || isColorsUnlocked) {
            setColors();//Reload the color picker values from preferences
            // This color block is sent only with premium or after unlockColors. It carries the six
            // theme colors plus numberColorPicker; the other color fields are not sent.
            dataMap.getDataMap().putInt("backgroundColorPicker", backgroundColorPicker);
            dataMap.getDataMap().putInt("ambientColorPicker", ambientColorPicker);

            dataMap.getDataMap().putInt("numberColorPicker", numberColorPicker);
            dataMap.getDataMap().putInt("secondsColorPicker", secondsColorPicker);
            dataMap.getDataMap().putInt("minutesColorPicker", minutesColorPicker);
            dataMap.getDataMap().putInt("textColorPicker", textColorPicker);

            dataMap.getDataMap().putInt("hoursColorPicker", hoursColorPicker);
        }

        // The remaining toggles and the third-party complication flags are added only when
        // isPremium is true.
        if (isPremium) {
            dataMap.getDataMap().putString("isPremiumVersion", String.valueOf(true));
            dataMap.getDataMap().putString("isInteractiveOptionsSwitch", String.valueOf(isInteractiveOptionsSwitch));
            dataMap.getDataMap().putString("isUnreadNotificationsSwitch", String.valueOf(isUnreadNotificationsSwitch));

            dataMap.getDataMap().putString("isLargePeek", String.valueOf(isLargePeek));

            dataMap.getDataMap().putString("isDrawCompsSwitch", String.valueOf(isDrawCompsSwitch));
            dataMap.getDataMap().putString("isWatchSwitch", String.valueOf(isWatchSwitch));
            dataMap.getDataMap().putString("isPhoneSwitch", String.valueOf(isPhoneSwitch));
            dataMap.getDataMap().putString("isStepSwitch", String.valueOf(isStepSwitch));
            dataMap.getDataMap().putString("isWeatherSwitch", String.valueOf(isWeatherSwitch));

            //Weather
            dataMap.getDataMap().putString("isCelciusRadio", String.valueOf(isCelciusRadio));

            dataMap.getDataMap().putString("isRomanRadio", String.valueOf(isRomanRadio));

            dataMap.getDataMap().putString("isBackgroundSwitch", String.valueOf(isBackgroundSwitch));
            dataMap.getDataMap().putString("isBackground2Switch", String.valueOf(isBackground2Switch));
            dataMap.getDataMap().putString("isAlwaysAmbient", String.valueOf(isAlwaysAmbient));
            dataMap.getDataMap().putString("isNumbersSwitch", String.valueOf(isNumbersSwitch));
            dataMap.getDataMap().putString("isAnimated", String.valueOf(isAnimated));
            dataMap.getDataMap().putInt("animationSpeed", animationSpeed);

            // The third-party flags are read straight from preferences, since this class keeps no
            // fields for them.
            dataMap.getDataMap().putBoolean("isThirdPartyCompDigital", sharedPrefs.getBoolean("isThirdPartyCompDigital", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompDate", sharedPrefs.getBoolean("isThirdPartyCompDate", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompWatch", sharedPrefs.getBoolean("isThirdPartyCompWatch", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompPhone", sharedPrefs.getBoolean("isThirdPartyCompPhone", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompWeather", sharedPrefs.getBoolean("isThirdPartyCompWeather", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompStep", sharedPrefs.getBoolean("isThirdPartyCompStep", false));
        }

        sendData(dataMap.asPutDataRequest().setUrgent());

    }

    /**
     * Remembers the request; the put itself happens in onConnected. A second call before the
     * connection completes replaces the pending request, so only the newest snapshot is sent. When
     * the client is already connected, the put happens at once; when it is null, nothing is sent.
     */
    public void sendData(PutDataRequest request){
        requestToSend = request;

        if (googleApiClient != null && !googleApiClient.isConnected()) {
            Log.d("SettingsFragment", "NOT ready to send request because connection not set");
            googleApiClient.connect();
        } else if (googleApiClient != null) {
            onConnected(null);
        }

        Log.d("SettingsFragment", "ready to send request " + request.getAsset("id"));
    }

    /**
     * These accessors return the live widgets found by setupVariables, and null before it has run.
     */
    public Switch getWatchSwitch() {
        return watchSwitch;
    }

    public Switch getPhoneSwitch() { return phoneSwitch; }

    public Switch getDigitalSwitch() {
        return digitalSwitch;
    }

    public Switch getAnalogSwitch() {
        return analogSwitch;
    }

    public Switch getDateSwitch() {
        return dateSwitch;
    }

    public Switch getStepSwitch() { return stepSwitch; }

    public Switch getWeatherSwitch() {
        return weatherSwitch;
    }

    public Switch getBackgroundSwitch() {
        return backgroundSwitch;
    }

    public Switch getBackground2Switch() {
        return background2Switch;
    }

    public TextView getDigitalActionTextView() {
        Log.d("SettingsFragment", "getDigitalActionTextView()");
        return digitalActionTextView;
    }

    public Spinner getDigitalActionSpinner() {
        Log.d("SettingsFragment", "getDigitalActionSpinner()");
        return digitalActionSpinner;
    }

    /**
     * Null until setupVariables creates the preview, and it stays null if drawWatchFaceReady was
     * already true at that point.
     */
    public DrawWatchFace getDrawWatchFace() {
        Log.d("SettingsFragment", "getDrawWatchFace()");
        return drawWatchFace;
    }

    /**
     * When the button is null, nothing is tinted and MainActivity.reloadFragments is called
     * instead.
     */
    public void setImageButtonColor(ImageButton imageButton, int color) {
        Log.d("SettingsFragment", "setImageButtonColor()");
        if (imageButton != null) {
            imageButton.setColorFilter(color);
        } else {
            MainActivity.reloadFragments();
        }
    }

    public ImageButton getBackgroundColorImageButton() {
        return backgroundColorImageButton;
    }

    public ImageButton getBackground1ColorImageButton() {
        return background1ColorImageButton;
    }

    public ImageButton getBackground2ColorImageButton() {
        return background2ColorImageButton;
    }

    public ImageButton getHighlightColorImageButton() {
        Log.d("SettingsFragment", "getText2ColorImageButton()");
        return highlightColorImageButton;
    }

    public ImageButton getHighlight1ColorImageButton() {
        return highlight1ColorImageButton;
    }

    public ImageButton getHighlight2ColorImageButton() {
        return highlight2ColorImageButton;
    }

    public ImageButton getGlowColorImageButton() {
        Log.d("SettingsFragment", "getText2ColorImageButton()");
        return glowColorImageButton;
    }

    public ImageButton getGlow1ColorImageButton() {
        return glow1ColorImageButton;
    }

    public ImageButton getGlow2ColorImageButton() {
        return glow2ColorImageButton;
    }

    public ImageButton getNumberColorImageButton() {
        return numberColorImageButton;
    }

    public ImageButton getAmbientColorImageButton() {
        return ambientColorImageButton;
    }

    public ImageButton getTextColorImageButton() {
        Log.d("SettingsFragment", "getTextColorImageButton()");
        return textColorImageButton;
    }

    public ImageButton getText1ColorImageButton() {
        Log.d("SettingsFragment", "getText1ColorImageButton()");
        return text1ColorImageButton;
    }

    public ImageButton getText2ColorImageButton() {
        Log.d("SettingsFragment", "getText2ColorImageButton()");
        return text2ColorImageButton;
    }

    public ImageButton getHandsColorImageButton() {
        return clockHandsColorImageButton;
    }

    public ImageButton getSecondsColorImageButton() {
        return secondsColorImageButton;
    }

    public ImageButton getMinutesColorImageButton() {
        return minutesColorImageButton;
    }

    public ImageButton getHoursColorImageButton() {
        Log.d("SettingsFragment", "getHoursColorImageButton()");
        return hoursColorImageButton;
    }

    public ImageView getCanvasImageView() {
        return canvasImageView;
    }

    /**
     * Puts requestToSend. This runs both as the connection callback and directly from sendData
     * when the client is already connected. After each result, the disconnect task is rescheduled
     * 2000 ms later, so a burst of sends keeps the connection open until two seconds after the
     * last result.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("SettingsFragment", "onConnected");
        Wearable.DataApi.putDataItem(googleApiClient, requestToSend).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                Log.d("SettingsFragment", "sent : " + dataItemResult.getStatus() + "  " + dataItemResult.hashCode());

                mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
                mHandlerDisconnect.postDelayed(mTaskDisconnect, 2000);
            }
        });
    }

    /**
     * Only logged. sendData calls connect again whenever it finds the client disconnected.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.e("SettingsFragment", "onConnectionSuspended");
    }

    /**
     * Only logged. The request stays in requestToSend and goes out if a later sendData connects
     * successfully.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("SettingsFragment", "onConnectionFailed");
    }

    /**
     * The ripple uses the background color and the fill tint uses the seconds color; a null FAB is
     * skipped.
     */
    public void setFabColors(){
        if (syncButton != null) {
            syncButton.setRippleColor(backgroundColorPicker);
            syncButton.setBackgroundTintList(ColorStateList.valueOf(secondsColorPicker));
        }
    }

    /**
     * Rereads weatherLastChecked and reformats it, the same way setupVariables fills this label.
     */
    public void setLastWeatherUpdate(){
        weatherLastCheckedInfoTextView.setText(Utils.getDateForWeather(pelteraData.getLong("weatherLastChecked")));
    }

    /**
     * Reads res/xml/timezones. It skips to the root element, then for each child element takes
     * attribute 0 as the display name and consumes the element's text. After sorting, the default
     * label is inserted at index 0. For example, children named "Tokyo" and "Berlin" give the
     * default label, then "Berlin", then "Tokyo". A parse error keeps the entries read so far.
     */
    private void loadTimesZones() {
        timeZoneArrayList = new ArrayList<>();

        try {
            XmlResourceParser parser;
            parser = getResources().getXml(R.xml.timezones);
            while (parser.next() != XmlPullParser.START_TAG);
            // Steps past the root start tag onto its first child or the whitespace before it.
            parser.next();
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                while(parser.getEventType() != XmlPullParser.START_TAG) {
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                    parser.next();
                }

                String displayName = parser.getAttributeValue(0);
                // nextText moves the parser to the element's end tag. The loop below advances
                // until an end tag is reached, and the following next moves past it.
                parser.nextText();
                timeZoneArrayList.add(displayName);
                while (parser.getEventType() != XmlPullParser.END_TAG) {
                    parser.next();
                }
                parser.next();
            }

            parser.close();
        } catch (XmlPullParserException e) {
            Log.e("SettingsFragment", "Ill-formatted timezones.xml file");
        } catch (IOException e) {
            Log.e("SettingsFragment", "Unable to read timezones.xml file");
        }

        // Sorting before the insert keeps the default label first, whatever its text.
        Collections.sort(timeZoneArrayList);
        timeZoneArrayList.add(0, getString(R.string.default_time_zone));
    }

    /**
     * Reloads the color fields from preferences. Each of the six theme colors has a resource color
     * as its fallback for when nothing has been saved; numberColorPicker keeps its current value.
     */
    public void setColors(){
        numberColorPicker = sharedPrefs.getInt("numberColorPicker", numberColorPicker);

        backgroundColorPicker = sharedPrefs.getInt("backgroundColorPicker", getResources().getColor(R.color.holo_blue_light));
        secondsColorPicker = sharedPrefs.getInt("secondsColorPicker", getResources().getColor(R.color.dark_red));
        minutesColorPicker = sharedPrefs.getInt("minutesColorPicker", getResources().getColor(R.color.white));
        hoursColorPicker   = sharedPrefs.getInt("hoursColorPicker"  , getResources().getColor(R.color.holo_blue_dark));
        textColorPicker    = sharedPrefs.getInt("textColorPicker"   , getResources().getColor(R.color.white));
        ambientColorPicker = sharedPrefs.getInt("ambientColorPicker", getResources().getColor(R.color.white));
    }

    /**
     * Writes one theme line, "name,background,seconds,minutes,hours,text,ambient", the layout that
     * loadColors splits on commas and reads at indices 1 to 6. A custom name first reloads the six
     * colors from preferences and appends its line. The default name uses the values staged by
     * saveDefaultColorTheme and puts its line before all existing ones. For example, opaque white
     * 0xFFFFFFFF is written as -1.
     */
    private void saveColors(String colorThemeName){
        Log.d("SettingsFragment", "saveColors: "+colorThemeName);
        setupThemeFiles();
        if (!colorThemeName.equals(getContext().getString(R.string.default_color_theme))) {
            setColors();
        }

        //Set Color Picker vars
        String colorString = colorThemeName + "," + backgroundColorPicker + "," + secondsColorPicker + "," + minutesColorPicker + "," + hoursColorPicker + "," + textColorPicker + "," + ambientColorPicker ;
        Log.d("SettingsFragment", "colorString; "+ colorString);

        try {
            if(!colorThemeName.equals(getContext().getString(R.string.default_color_theme))) {
                Log.d("SettingsFragment", "Save Color Theme: " + colorThemeName);

                //Append theme
                FileWriter themeWriter = new FileWriter(colorThemes, true);
                // FileWriter opened with append true adds this line after the existing ones, and
                // creates the file if it is missing.
                themeWriter.append(colorString + "\n");
                themeWriter.flush();
                themeWriter.close();
            }else{
                if(colorThemes.exists()){
                    //Put the default theme first, followed by the saved themes
                    ArrayList<String> colorThemesList = new ArrayList<>();
                    BufferedReader br = new BufferedReader(new FileReader(colorThemes));
                    colorThemesList.add(colorString);
                    String line;
                    while ((line = br.readLine()) != null) {
                        colorThemesList.add(line);
                    }
                    br.close();
                    writeColorThemes(colorThemesList);
                    Log.d("SettingsFragment", "Save Default Color Theme: " + colorThemeName);
                }else {
                    //Append default theme
                    FileWriter themeWriter = new FileWriter(colorThemes, true);
                    themeWriter.append(colorString + "\n");
                    themeWriter.flush();
                    themeWriter.close();
                    Log.d("SettingsFragment", "Save Default Color Theme: " + colorThemeName);
                }

                // Set only when the default-theme path completes without an exception.
                prefEditor.putBoolean("defaultSaved", true).commit();
            }
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface WeatherAlarm {
        void onWeatherAlarm(boolean action);
    }

    /**
     * The file name comes from the part of "MysticSpinner_Prefs" before the underscore, giving
     * "MysticSpinner.thm" in Utils.THEMES_FILE_PATH. The directory is
     * created on first use, and the result of mkdirs is not checked.
     */
    private void setupThemeFiles() {
        String prefTag = "MysticSpinner_Prefs";
        String[] pref = prefTag.split("_");
        themesFilePath = Utils.THEMES_FILE_PATH;
        if (!themesFilePath.exists()) {
            themesFilePath.mkdirs();
        }
        colorThemes = new File(themesFilePath + "/" +pref[0] +".thm");
    }

    /**
     * Asks for a theme name, then saves the current colors under it and sends the updated theme
     * file.
     */
    private void setColorsName() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflate.inflate(R.layout.save_color_theme_layout, null);
        builder.setTitle(R.string.create_color_theme);
        builder.setMessage(R.string.color_theme_name);
        final EditText input = (EditText) layout.findViewById(R.id.save_color_theme_editText);
        builder.setView(layout);
        // These placeholder listeners make the dialog create both buttons. The positive one gets
        // its real listener after show below, because getButton returns null before the dialog is
        // shown.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        final android.app.AlertDialog ad = builder.create();
        ad.show();
        // Replaces the default listener so the dialog stays open while the name is empty
        Button positiveButton = ad.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name keeps the dialog open and shows a toast. A named theme is saved,
                // and the whole file, now including it, is sent to the watch.
                if (input.getText().length()>0){
                    saveColors(input.getText().toString());
                    syncTheme(getThemesFile());
                    ad.dismiss();
                }else {
                    Toast.makeText(getContext(), R.string.enter_color_theme_name,Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Returns the theme file's lines in order. A missing or unreadable file gives an empty or
     * partial list, and try-with-resources closes the reader either way.
     */
    private ArrayList<String> getThemesFile() {
        Log.d("SettingsFragment", "getThemesFile()");
        setupThemeFiles();
        String line;
        ArrayList<String> themesArrayList = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(colorThemes))) {
            while ((line = reader.readLine()) != null) {
                themesArrayList.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("SettingsFragment", "error reading the file");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SettingsFragment", "Error");
        }
        return themesArrayList;
    }

    private void loadColors() {
        Log.d("SettingsFragment", "loadColors()");
        final ArrayList themesArrayList = getThemesFile();
        // An empty list shows a toast instead of the dialog.
        if(themesArrayList.size()>0){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getContext().getString(R.string.select_color_theme));
            final ColorThemeAdapter colorThemeAdapter = new ColorThemeAdapter(getActivity(), themesArrayList);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setAdapter(colorThemeAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    // Fields 1 to 6 of the picked line are parsed as ints, in saveColors order,
                    // and applied through changeColorTheme. Field 0 is the theme name.
                    String colorTheme = colorThemeAdapter.getItem(i);
                    String[] data = colorTheme.split(",");
                    changeColorTheme(Integer.parseInt(data[1]), Integer.parseInt(data[2]), Integer.parseInt(data[3]), Integer.parseInt(data[4]), Integer.parseInt(data[5]),Integer.parseInt(data[6]));
                }
            });
            final AlertDialog ad = builder.create();
            ad.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The dialog's list view exists only once the dialog is shown, so the
                    // long-click listener is attached in onShow.
                    ad.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            Log.d("Long Click!","List Item #"+position+"was long clicked");
                            // The first entry is the default theme and cannot be deleted
                            if(position != 0){
                                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(getActivity());
                                deleteBuilder.setTitle(getContext().getString(R.string.delete_color_theme));
                                deleteBuilder.setMessage(getContext().getString(R.string.delete_color_theme_confirmation));
                                deleteBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("SettingsFragment", "Delete Theme: " + position);
                                        // Removes the line from the list, rewrites the file from
                                        // that list and sends the rewritten file to the watch.
                                        themesArrayList.remove(position);
                                        colorThemeAdapter.notifyDataSetChanged();
                                        writeColorThemes(themesArrayList);
                                        syncTheme(getThemesFile());
                                    }
                                });
                                deleteBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("SettingsFragment", "Cancel");
                                        dialog.dismiss();
                                    }
                                });
                                deleteBuilder.show();
                                return true;
                            }else {
                                // Returning false leaves a long press on the first entry
                                // unconsumed.
                                return false;
                            }
                        }
                    });
                }
            });
            ad.show();
        }else {
            Toast.makeText(getContext(), R.string.no_color_themes,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * FileWriter without append truncates the file, so it ends up holding exactly these lines, one
     * per entry.
     */
    private void writeColorThemes(ArrayList<String> themesArrayList) {
        setupThemeFiles();
        try (FileWriter writer = new FileWriter(colorThemes)) {
            for (String themeLine : themesArrayList) {
                writer.append(themeLine + "\n");
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one saved theme. Each color is committed, stored in its field and shown on its
     * swatch, in the same order as the line fields. MainActivity then receives "changeTheme", and
     * the preview recomputes its ambient colors and redraws.
     */
    private void changeColorTheme(int backgroundColor, int secondsColor, int minutesColor, int hoursColor, int textColor, int ambientColor) {
        prefEditor.putInt("backgroundColorPicker", backgroundColor).commit();
        backgroundColorPicker = backgroundColor;
        setImageButtonColor(backgroundColorImageButton, backgroundColor);
        prefEditor.putInt("secondsColorPicker", secondsColor).commit();
        secondsColorPicker = secondsColor;
        setImageButtonColor(secondsColorImageButton, secondsColor);
        prefEditor.putInt("minutesColorPicker", minutesColor).commit();
        minutesColorPicker = minutesColor;
        setImageButtonColor(minutesColorImageButton, minutesColor);
        prefEditor.putInt("hoursColorPicker", hoursColor).commit();
        hoursColorPicker = hoursColor;
        setImageButtonColor(hoursColorImageButton, hoursColor);
        prefEditor.putInt("textColorPicker", textColor).commit();
        textColorPicker = textColor;
        setImageButtonColor(textColorImageButton, textColor);
        prefEditor.putInt("ambientColorPicker", ambientColor).commit();
        ambientColorPicker = ambientColor;
        setImageButtonColor(ambientColorImageButton, ambientColor);

        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setAction("changeTheme");
        startActivity(intent);
        if(drawWatchFace != null && drawWatchFace.isWatchfaceReady()){
            drawWatchFace.setAmbientScreenColors();
            drawWatchFace.onDraw();
        }
    }

    /**
     * Keeps one default line at the top of the theme file. It drops the first line, rewrites the
     * rest, stages the resource defaults in the fields, lets saveColors prepend the default line,
     * then restores the user's colors. Traced with a missing file: the read yields an empty list,
     * the rewrite creates an empty file, and saveColors finds it exists and writes just the
     * default line.
     */
    private void saveDefaultColorTheme() {
        ArrayList<String> themesArrayList = getThemesFile();
        // The first line is treated as the earlier default line and dropped whatever it contains.
        if (themesArrayList.size()>=1 && themesArrayList.get(0) !=null){
            themesArrayList.remove(0);
        }
        writeColorThemes(themesArrayList);
        Log.d("SettingsFragment", "Save Default Color Theme");
        int currentBackgroundColorPicker = backgroundColorPicker;
        int currentSecondsColorPicker = secondsColorPicker;
        int currentMinutesColorPicker = minutesColorPicker;
        int currentHoursColorPicker = hoursColorPicker;
        int currentTextColorPicker = textColorPicker;
        int currentAmbientColorPicker = ambientColorPicker;
        backgroundColorPicker = getResources().getColor(R.color.holo_blue_light);
        secondsColorPicker = getResources().getColor(R.color.dark_red);
        minutesColorPicker = getResources().getColor(R.color.white);
        hoursColorPicker = getResources().getColor(R.color.holo_blue_dark);
        textColorPicker = getResources().getColor(R.color.white);
        ambientColorPicker = getResources().getColor(R.color.white);
        saveColors(getContext().getString(R.string.default_color_theme));
        // Restoring the fields afterwards keeps the staged defaults out of later syncData calls
        // and the swatches.
        backgroundColorPicker = currentBackgroundColorPicker;
        secondsColorPicker = currentSecondsColorPicker;
        minutesColorPicker = currentMinutesColorPicker;
        hoursColorPicker = currentHoursColorPicker;
        textColorPicker = currentTextColorPicker;
        ambientColorPicker = currentAmbientColorPicker;
    }

    /**
     * Updates only the field; the controls change on the next setPremiumOptions call.
     */
    public void setPremiumVersion(boolean isPremium) {
        this.isPremium = isPremium;
    }

    /**
     * Reached by a long press on the FAB. Activating sets isWatchfaceActive, starts the refresh
     * service and turns weather on again if its switch is on. Deactivating clears the face, both
     * widget and live wallpaper flags, stops the refresh and weather services and cancels the
     * weather alarm.
     */
    private void toggleFace() {
        if (!Utils.isFaceActive(sharedPrefs)) {
            prefEditor.putBoolean("isWatchfaceActive", true).commit();
            Utils.refreshServiceAction(getContext(), "Start");
            if (sharedPrefs.getBoolean("isWeatherSwitch", false)){
                turnWeatherOn();
            }
            Toast.makeText(getContext(), "Watchface is now Active", Toast.LENGTH_SHORT).show();
        }else {
            prefEditor.putBoolean("isWatchfaceActive", false).commit();
            prefEditor.putBoolean("isSmallWidgetActive", false).commit();
            prefEditor.putBoolean("isLargeWidgetActive", false).commit();
            prefEditor.putBoolean("isLiveWallpaperActive", false).commit();
            Utils.refreshServiceAction(getContext(), "Stop");
            Utils.weatherServiceAction(getContext(), "Stop", Utils.timeToCheck(pelteraData, "weatherLastChecked", Utils.WEATHER_UPDATE_DURATION));
            Utils.cancelWeatherAlarm(getContext());
            Toast.makeText(getContext(), "Watchface is no longer Active", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        Log.d("SettingsFragment", "onPause()");
        // Clearing drawWatchFaceReady lets the next onCreateView build a new preview.
        // SettingsFragmentActive mirrors whether this screen is resumed.
        prefEditor.putBoolean("drawWatchFaceReady", false).commit();
        prefEditor.putBoolean("SettingsFragmentActive", false).commit();
        if(drawWatchFace != null && drawWatchFace.isWatchfaceReady()){
            drawWatchFace.endWatchRefresh();
        }

        if(previewDialog != null) {
            previewDialog.onPause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        Log.d("SettingsFragment", "onResume()");
        // The reverse of onPause. A client left connected is closed, since sendData reconnects
        // when it needs to.
        prefEditor.putBoolean("SettingsFragmentActive", true).commit();
        if(previewDialog != null) {
            previewDialog.onResume();
        }
        if(drawWatchFace != null && drawWatchFace.isWatchfaceReady()){
            drawWatchFace.start();
        }
        if(googleApiClient != null && googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("SettingsFragment", "onDestroy()");
        // Same flag reset as onPause; drawWatchfaceSetup is also cleared before the fragment is
        // destroyed.
        prefEditor.putBoolean("drawWatchFaceReady", false).commit();
        if(googleApiClient != null && googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }
        if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()){
            drawWatchFace.endWatchRefresh();
        }
        prefEditor.putBoolean("drawWatchfaceSetup", false).commit();
        super.onDestroy();
    }


}
