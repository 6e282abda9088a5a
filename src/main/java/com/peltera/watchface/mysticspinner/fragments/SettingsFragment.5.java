package com.peltera.watchface.mysticspinner.fragments;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.utils.TopFadeScrollView;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Settings screen for the watch face. It implements the check-change, click and GoogleApiClient
 * connection callbacks itself, so one instance serves as the listener for its own widgets and for
 * the client connection.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    // SharedPreferences
    private static SharedPreferences sharedPrefs;

    // Switches
    private Switch armyTimeSwitch;
    private Switch analogSwitch;
    private Switch digitalSwitch;
    private Switch dateSwitch;
    private Switch interactiveOptionsSwitch;
    private Switch hourlyVibrtateSwitch;
    private Switch animateSwitch;
    private Switch isBatterySaverSwitch;
    private Switch backgroundSwitch;
    private Switch background1Switch;
    private Switch background2Switch;
    private Switch glowSwitch;
    private Switch glow1Switch;
    private Switch glow2Switch;
    private Switch numbersSwitch;
    private Switch alwaysAmbientSwitch;
    private Switch drawCompsSwitch;
    private Switch phoneSwitch;

    // Spinners
    private Spinner analogTimeZoneSpinner;
    private Spinner digitalTimeZoneSpinner;
    private Spinner digitalActionSpinner;
    private Spinner dateFormatSpinner;
    private Spinner animationSpeedSpinner;
    private Spinner awakeTimeSpinner;

    // Radios
    private RadioGroup peekCardRadioGroup;
    private RadioButton peekCardSmallRadio;
    private RadioButton peekCardLargeRadio;
    private RadioGroup ambientModeRadioGroup;
    private RadioButton outlineRadio;
    private RadioButton grayscaleRadio;
    private RadioButton fullColorRadio;
    private RadioGroup numbersRadioGroup;
    private RadioButton numbersRadio;
    private RadioButton celciusRadio;
    private RadioButton farenheitRadio;

    // Buttons
    private Button loadColorsButton;
    private ImageButton largeWallpaperButton;
    private ImageButton middleWallpaperButton;
    private ImageButton bottomWallpaperButton;
    private ImageButton backgroundColorImageButton;
    private ImageButton background1ColorImageButton;
    private ImageButton background2ColorImageButton;
    private ImageButton highlightColorImageButton;
    private ImageButton highlight1ColorImageButton;
    private ImageButton highlight2ColorImageButton;
    private ImageButton glowColorImageButton;
    private ImageButton glow1ColorImageButton;
    private ImageButton glow2ColorImageButton;
    private ImageButton ambientColorImageButton;
    private ImageButton numberColorImageButton;
    private ImageButton clockHandsColorImageButton;
    private ImageButton minutesColorImageButton;
    private ImageButton hoursColorImageButton;
    private Button refreshButton;

    // TextViews
    private TextView alwaysAmbientTextView;
    private TextView analogTimeZoneTextView;
    private TextView digitalTimeZoneTextView;
    private TextView interactiveOptionsTextView;
    private TextView dateFormatTextView;
    private TextView hourlyVibrtateTextView;
    private TextView peekCardTextView;
    private TextView animateTextView;
    private TextView animationSpeedTextView;
    private TextView background1TextView;
    private TextView background2TextView;
    private TextView placementTextView;
    private TextView backgroundTextView;
    private TextView glowTextView;
    private TextView glow1TextView;
    private TextView glow2TextView;
    private TextView numbersTextView;
    private TextView frameTextView;
    private TextView ambientModeTextView;
    private TextView drawCompsTextView;
    private TextView awakeTimeTextView;
    private TextView backgroundColorTextView;
    private TextView background1ColorTextView;
    private TextView background2ColorTextView;
    private TextView highlightColorTextView;
    private TextView highlight1ColorTextView;
    private TextView highlight2ColorTextView;
    private TextView glowColorTextView;
    private TextView glow1ColorTextView;
    private TextView glow2ColorTextView;
    private TextView ambientColorTextView;
    private TextView numbersColorTextView;
    private TextView clockHandsColorTextView;
    private TextView minutesColorTextView;
    private TextView hoursColorTextView;
    private TextView phoneTextView;

    // Values
    private int analogTimeZoneSelected;
    private int animationSpeed;
    private int awakeTime;
    private int dateFormat;
    private String[] dateFormatArray;
    private int digitalTimeZoneSelected;
    private boolean isAlwaysAmbient;
    private boolean isAnalogSwitch;
    private boolean isAnimated;
    private boolean isArmyTimeSwitch;
    private boolean isBackground1Switch;
    private boolean isBackground2Switch;
    private boolean isBackgroundSwitch;
    private boolean isBatterySaver;
    private boolean isCelciusRadio;
    private boolean isDateSwitch;
    private boolean isDigitalSwitch;
    private boolean isDrawCompsSwitch;
    private boolean isFarenheitRadio;
    private boolean isGlow1Switch;
    private boolean isGlow2Switch;
    private boolean isGlowSwitch;
    private boolean isHourlyVibrateSwitch;
    private boolean isInteractiveOptionsSwitch;
    private boolean isLargePeek;
    private boolean isNumbersSwitch;
    private boolean isPhoneSwitch;
    private boolean isRomanRadio;
    private boolean isSmoothSwitch;
    private boolean isStepSwitch;
    private boolean isWallpaperTintSwitch;
    private boolean isWatchSwitch;
    private boolean isWeatherSwitch;
    private boolean premiumVersion;

    /**
     * Pushes the stored setting values into every control and turns the premium-only controls on
     * or off. The free controls are restored first, whatever premiumSetting is. Then one of two
     * branches runs: it either unlocks and restores the premium controls, or greys them out.
     * everythingSetup is set and syncSettings() is called only when the whole body finishes
     * without throwing.
     */
    @SuppressWarnings("ResourceType")
    public void setPremiumOptions(boolean premiumSetting){
        try {
            armyTimeSwitch.setEnabled(true);
            armyTimeSwitch.setChecked(isArmyTimeSwitch);
            analogSwitch.setEnabled(true);
            analogSwitch.setChecked(isAnalogSwitch);
            // The hourly vibrate and analog time zone labels follow the analog switch. Their text
            // style changes in step with their controls, which are enabled only while analog is
            // on.
            if (isAnalogSwitch) {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.PlainText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.PlainText);
            } else {
                hourlyVibrtateTextView.setTextAppearance(getContext(), R.style.DisabledText);
                analogTimeZoneTextView.setTextAppearance(getContext(), R.style.DisabledText);
            }
            hourlyVibrtateSwitch.setEnabled(isAnalogSwitch);
            hourlyVibrtateSwitch.setChecked(isHourlyVibrateSwitch);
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
            // The switch below reads touchDigitalAction after setDigitalAction() has run. Only the
            // values 0, 1 and 2 move the spinner; any other value leaves its current selection as
            // it is.
            setDigitalAction();
            switch (touchDigitalAction) {
                case 0:
                    digitalActionSpinner.setSelection(0);
                    break;
                case 1:
                    digitalActionSpinner.setSelection(1);
                    break;
                case 2:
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
            isBatterySaverSwitch.setChecked(isBatterySaver);
            smoothSwitch.setEnabled(true);
            smoothSwitch.setChecked(isSmoothSwitch);
            setWeatherProviders();
            // The premium branch also records premiumVersion = true and hides the unlock button
            // for good (GONE, not just disabled). The bottom fade is turned off on the scroll view
            // because nothing is left to scroll to below. The lookup may return null, so the fade
            // change is guarded.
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
                // Maps the stored speed to its spinner position: 1→0, 2→1, 4→2, 6→3, 8→4. A stored
                // 3, for example, matches no case and leaves the spinner unchanged.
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
                unreadNotificationsSwitch.setChecked(isInteractiveOptionsSwitch);
                unreadNotificationsTextView.setTextAppearance(getContext(), R.style.PlainText);
                frameTextView.setTextAppearance(getContext(), R.style.PlainText);
                wallpaperTextView.setTextAppearance(getContext(), R.style.PlainText);
                wallpaperTintTextView.setTextAppearance(getContext(), R.style.PlainText);
                placementTextView.setTextAppearance(getContext(), R.style.PlainText);
                // Every widget button is re-enabled at full opacity first. toggleWidgetButtons
                // then applies the stored "widgetImage" choice, which falls back to 0 when the key
                // has never been written.
                for(int x = 0; x < widgetButtonsArrayList.size(); x++) {
                    widgetButtonsArrayList.get(x).setEnabled(true);
                    widgetButtonsArrayList.get(x).setAlpha(1.0f);
                }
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
                // The numeral style radios are usable only while the numbers switch is on. Both
                // branches still restore the checked state, so the saved numerals/roman choice
                // shows correctly either way.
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
                // Small and large are set explicitly in both branches, so exactly one peek card
                // radio ends up checked.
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
                // screenMode 2 selects grayscale and 1 selects full colour. Any other value,
                // including 0, falls back to outline.
                if(screenMode == 2) {
                    outlineRadio.setChecked(false);
                    grayscaleRadio.setChecked(true);
                    fullColorRadio.setChecked(false);
                } else if (screenMode == 1) {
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
                // awakeTime is held in milliseconds. The values 5000, 7000, 10000, 15000 and 20000
                // map to spinner positions 0 to 4. Any other value, such as 12000, selects
                // position 0.
                switch (awakeTime) {
                    case 5000:
                        awakeTimeSpinner.setSelection(0);
                        break;
                    case 7000:
                        awakeTimeSpinner.setSelection(1);
                        break;
                    case 10000:
                        awakeTimeSpinner.setSelection(2);
                        break;
                    case 15000:
                        awakeTimeSpinner.setSelection(3);
                        break;
                    case 20000:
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
                // The temperature unit radios, the refresh button and the weather spinner are
                // usable only while weather is on. The saved unit is restored in both branches.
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
                for(int x = 0; x < widgetButtonsArrayList.size(); x++) {
                    // The selection is cleared before the widget buttons are disabled, so no
                    // greyed-out button still looks chosen.
                    widgetButtonsArrayList.get(x).setSelected(false);
                    widgetButtonsArrayList.get(x).setEnabled(false);
                    widgetButtonsArrayList.get(x).setAlpha(0.5f);
                }
                // The wallpaper buttons get a grey tint and are disabled. The premium branch
                // brings them back through setWallpaperButtons and a white overlay on the live
                // wallpaper button.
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
                // An alpha of 0.5 is the dimmed look used for locked image buttons. The premium
                // branch resets it to 1.0.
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
            // This flag is raised only after every control has been restored, and the sync runs
            // after that. Settings are therefore pushed from a fully populated screen.
            everythingSetup = true;
            syncSettings();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
