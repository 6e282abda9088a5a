package com.peltera.watchface.mysticspinner.fragments;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.mysticspinner.activities.PreviewDialog;
import com.peltera.watchface.mysticspinner.data.WatchFace;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Fab;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataRequest;
import java.io.File;
import java.util.ArrayList;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Settings screen of the watch face companion app. Holds the widgets,
 * preference values and state flags used by the settings screen.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener,
	GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
	CompoundButton.OnCheckedChangeListener {
	
	private GoogleApiClient                         googleApiClient;
	/**
	 * Static, so one editor is shared by every instance of this fragment and outlives any single
	 * instance's view; writes staged through it from one instance are visible to the next instance
	 * that commits.
	 */
	private static SharedPreferences.Editor         prefEditor;
	/**
	 * Static for the same reason as the editor above; it keeps the last instance that assigned it,
	 * not necessarily the current one.
	 */
	private static SharedPreferences                sharedPrefs;
	
	private File                                    themesFilePath;
	private File                                    colorThemes;
	
	private PutDataRequest                          requestToSend;

	private WatchFace                               featureWatchFace;
	private ImageView                               canvasImageView;
	/**
	 * Holds the time zone entries paired with the selected indices and ids below.
	 */
	private ArrayList<String>                       timeZoneArrayList;
	private ArrayList<ImageButton>                  widgetButtonsArrayList;
	
	private PulsatorLayout                          widgetPulsatorLayout;
	private PulsatorLayout                          colorsPulsatorLayout;
	
	private PelteraData                              pelteraData;
	
	//Layouts
	private ViewGroup                               container;
	private LayoutInflater                          inflater;
	private View                                    rootview;
	
	private DrawWatchFace                           drawWatchFace;
	//Fab
	private Fab                                     syncButton;
	
	private AlertDialog                             dialog;
	private PreviewDialog previewDialog;
	
	private Button refreshButton;
	private Button unlockButton;
	private Button loadColorsButton, saveColorsButton;

	private Spinner weatherSpinner;
	private Spinner analogTimeZoneSpinner;
	private Spinner digitalTimeZoneSpinner;
	private Spinner digitalActionSpinner;
	/**
	 * No access modifier, so this adapter is package-private and reachable from other classes in
	 * the fragments package, unlike the spinners around it.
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
	private Switch isBatterySaverSwitch;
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

	private int numberColorPicker;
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

	private String[] weatherProviderArray, digitalActionArray, dateFormatArray;
	private String[] animationSpeedArray, awakeTimeArray;

	//Preference Values
	private int analogTimeZoneSelected, digitalTimeZoneSelected;
	private String analogTimeZoneSelectedId, digitalTimeZoneSelectedId;
	private int animationSpeed;
	private int awakeTime;
	private int dateFormat;
	private int screenMode;
	private int weatherProvider;
	private int messageIncrement;
	private boolean isAbrev;
	private boolean premiumVersion;

	/**
	 * Instance boolean fields start as false, so each flag reads as off until a stored value is
	 * copied in.
	 */
	private boolean isAlwaysAmbient, isAnalogSwitch, isAnimated, isArmyTimeSwitch;
	private boolean isBackground1Switch, isBackground2Switch, isBackgroundSwitch;
	private boolean isBatterySaver, isCelciusRadio, isColorsUnlocked, isDateSwitch, isDigitalSwitch, isDrawCompsSwitch;
	private boolean isFarenheitRadio, isGlow1Switch, isGlow2Switch, isGlowSwitch, isHourlyVibrateSwitch;
	private boolean isInteractiveOptionsSwitch, isLargePeek, isNumbersSwitch, isPhoneSwitch, isPremium, isRomanRadio;
	private boolean isSmoothSwitch, isStepSwitch, isUnreadNotificationsSwitch, isWallpaperTintSwitch, isWatchSwitch;
	private boolean isWeatherSwitch, isWidgetUnlocked;
	
	/**
	 * Blank final fields must be assigned exactly once in every constructor, and cannot change
	 * after construction.
	 */
	private final String         TAG;
	private final String         SHARED_PREF_NAME;
	
	
	/**
	 * Blank finals like the other constants; every constructor must give each of them a value.
	 */
	private final int            DIGITAL_STOPWATCH;
	private final int            DIGITAL_TIMER;
	private final int            DIGITAL_ALARM;
	
	/**
	 * Blank finals like the other constants; each constructor must give each of them a value
	 * exactly once.
	 */
	private final int OUTLINE_MODE;
	private final int FULL_COLOR_MODE;
	private final int GRAYSCALE_MODE;

	/**
	 * Blank finals; each constructor must assign every one of these before it finishes.
	 */
	private final int            FIVE_SECONDS;
	private final int            SEVEN_SECONDS;
	private final int            TEN_SECONDS;
	private final int            FIFTEEN_SECONDS;
	private final int            TWENTY_SECONDS;
	
	//Visibility Values
	private boolean basicTitle_display, premiumTitle_display, armyTime_display, animate_display,
		unreadNotifications_display, interactiveOptions_display;
	private boolean backgroundSwitch_display, background1Switch_display, background2Switch_display, backgroundColor_display,
		background1Color_display, background2Color_display;
	private boolean glowSwitch_display, glow1Switch_display, glow2Switch_display, glowColor_display,
		glow1Color_display, glow2Color_display;
	private boolean clockNumbers_display, numbersType_display;
	private boolean peekCards_display, ambientMode_display, alwaysAmbient_display, drawComps_display, awakeTime_display;

	private boolean highlightColor_display, highlight1Color_display, highlight2Color_display, ambientColor_display;
	private boolean numbersColor_display, textColor_display, text1Color_display, text2Color_display;
	private boolean clockHandsColor_display, secondsColor_display, minutesColor_display, hoursColor_display;
	private boolean theme_display;

	private boolean watchBattery_display, phoneBattery_display;
	private boolean stepCounter_display;
	private boolean weather_display;
	private int touchDigitalAction;
	/**
	 * The handler and the task it posts are kept in fields so the same runnable can later be
	 * identified when it is scheduled or removed.
	 */
	private Handler mHandlerDisconnect;
	private Runnable mTaskDisconnect;

	/**
	 * Starts false like every boolean field, so anything gated on it stays skipped until it is set
	 * to true.
	 */
	private boolean everythingSetup;
	/**
	 * SharedPreferences keeps registered change listeners only weakly, so this field is what stops
	 * the listener from being garbage collected while it is registered.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

	private boolean smoothSecondHand_display;
	private boolean analogClock_display;
	private boolean date_display;
	private boolean digitalClock_display;


}
