package com.peltera.watchface.mysticspinner.fragments;
import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

/**
 * Settings tab for the watch face. It mirrors stored preferences in its switches and preview, and
 * reacts to Wear API connection callbacks and to switch and click events.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	// Tag for logging
	private final String TAG = "SettingsFragment";

	private View rootview;
	private ViewGroup container;
    private LayoutInflater inflater;
	/**
	 * Static, so every instance shares one preferences object and editor. Both are reassigned on
	 * each onCreateView.
	 */
	private static SharedPreferences sharedPrefs;
	private static SharedPreferences.Editor prefEditor;
    private DrawWatchFace drawWatchFace;
	private boolean premiumVersion;
	private PelteraData pelteraData;
	private GoogleApiClient googleApiClient;
	private RelativeLayout saleRelativeLayout;
    private Switch digitalSwitch, hourlyVibrtateSwitch, unreadNotificationsSwitch, dateSwitch, watchSwitch, phoneSwitch, stepSwitch, weatherSwitch;
    private TextView dateFormatTextView, digitalTimeZoneTextView;
    private ImageView wallpaperImageView;

	/**
	 * Colour mode identifiers, 0 to 2.
	 */
	private final int OUTLINE_MODE = 0;
	private final int FULL_COLOR_MODE = 1;
	private final int GRAYSCALE_MODE = 2;
	private int messageIncrement;
	private boolean isAbrev = false;
	/**
	 * Animation speed choices as strings, from "1" to "5".
	 */
	private String[] animationSpeedArray = {"1", "2", "3", "4", "5"};

    // Booleans for indicating what boxes we should check
    private boolean isDigitalSwitch, isHourlyVibrateSwitch, isUnreadNotificationsSwitch, isDateSwitch, isPhoneSwitch,
            isWatchSwitch, isStepSwitch, isWeatherSwitch, isWallpaperTintSwitch, isPremium;

    // Integer which holds current background color picker selection
    private int backgroundColorPicker;

	// Variables for digital clock
    private final int DIGITAL_STOPWATCH = 0;
    /**
     * Digital clock modes, 0 to 2, alongside DIGITAL_STOPWATCH.
     */
    private final int DIGITAL_TIMER = 1;
    private final int DIGITAL_ALARM = 2;

	// Variables for ambient mode
	private final int FIVE_SECONDS = 5000;
	/**
	 * Awake durations in milliseconds. Each entry in awakeTimeArray is the matching value in
	 * seconds, for example 7000 ms gives "7".
	 */
	private final int SEVEN_SECONDS = 7000;
	private final int TEN_SECONDS = 10000;
	private final int FIFTEEN_SECONDS = 15000;
	private final int TWENTY_SECONDS = 20000;

	/**
	 * Labels shown in the same order as the constants above: 5, 7, 10, 15 and 20 seconds.
	 */
	private String[] awakeTimeArray = {"5", "7","10","15","20"};

    // Variables for what settings to display based on watch face version or features
    private boolean basicTitle_display = true;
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

	// Boolean to let us know we can adjust settings
	private boolean everythingSetup = false;

	// Keeps the switches and preview in sync with preference changes
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			Log.d(TAG, "onSharedPreferenceChanged: " + key);
			try {
				// A switch on a null key throws a NullPointerException, which the catch below logs
				// so the listener never propagates it.
				switch (key) {
					case "isDigitalSwitch":
						isDigitalSwitch = preferences.getBoolean(key, true);
						// The listener can fire before the views are bound, so each view update
						// waits until its switch exists.
						if (digitalSwitch != null) {
							digitalSwitch.setChecked(isDigitalSwitch);
							// A switched-off digital clock greys out its time zone label so that
							// option reads as inactive.
							if (isDigitalSwitch) {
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
							// The date format label follows the date switch in the same way,
							// greyed out when the date is hidden.
							if (isDateSwitch) {
								dateFormatTextView.setTextAppearance(getContext(), R.style.PlainText);
							} else {
								dateFormatTextView.setTextAppearance(getContext(), R.style.DisabledText);
							}
						}
						break;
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
					case "displayRewardsVideo":
						displayRewards();
						break;
					case "backgroundColorPicker":
						// The tint is applied only while wallpaper tinting is on. Passing null
						// removes any earlier filter so the wallpaper shows untinted.
						if (isWallpaperTintSwitch) {
							wallpaperImageView.setColorFilter(sharedPrefs.getInt("backgroundColorPicker", backgroundColorPicker),
									PorterDuff.Mode.OVERLAY);
						} else {
							wallpaperImageView.setColorFilter(null);
						}
						break;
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

	private Handler mHandlerDisconnect = new Handler();

	// Disconnects the Google API client
	private Runnable mTaskDisconnect = new Runnable() {
		@Override
		public void run() {
			// Clears any other pending post of this runnable so the client is disconnected once
			// per scheduling.
			mHandlerDisconnect.removeCallbacks(this);
			googleApiClient.disconnect();
		}
	};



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
		prefEditor = sharedPrefs.edit();
		// Registered after sharedPrefs is assigned. From here on, changes written by any component
		// update this fragment's fields and views.
		sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);
		pelteraData = new PelteraData(getContext(), "data", "DiaMoND!ThrIlLeR");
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
        setupBooleans();
		setupVariables();
            // Set whether the settings should be premium or full based on purchase
            isPremium = MainActivity.isPremiumVersion();
            setPremiumOptions(isPremium);

		// Make default color themes if we have file storage permission
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			saveDefaultColorTheme();
		}
		return rootview;
	}



	// Fragment saves its state
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Stores the premium flag so onCreateView can restore it after the fragment is recreated.
		bundle.putBoolean("premiumVersion", premiumVersion);
		super.onSaveInstanceState(bundle);
	}



	/**
	 * isSale is a boxed Boolean, so passing null throws a NullPointerException when it is unboxed
	 * in the condition.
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
}
