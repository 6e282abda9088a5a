package com.peltera.watchface.mysticspinner.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Settings screen for the watch face. Each toggle writes its value straight to shared preferences
 * with commit(), so the stored value is in place before the following redraw or service call reads
 * it.
 */
public class SettingsFragment extends Fragment implements
    CompoundButton.OnCheckedChangeListener, View.OnClickListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener{

    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;

    private DrawWatchFace drawWatchFace;

    private ImageView wallpaperImageView;

    private boolean everythingSetup = false;
    private boolean isStepSwitch, isPhoneSwitch, isWatchSwitch, isAnimated, isHourlyVibrateSwitch,
        isWallpaperTintSwitch, isInteractiveOptionsSwitch, isBackgroundSwitch, isGlowSwitch,
        isBackground1Switch, isGlow1Switch, isBackground2Switch, isGlow2Switch, isDrawCompsSwitch,
        isCelciusRadio, isFarenheitRadio, isSmoothSwitch, isAlwaysAmbient, isUnreadNotificationsSwitch,
        isLargePeek, isAnalogSwitch;
    private boolean isDigitalSwitch, isDateSwitch, isNumbersSwitch, isArmyTimeSwitch, isRomanRadio;

    private int screenMode, backgroundColorPicker;

    private Switch hourlyVibrtateSwitch;
    private RadioButton numbersRadio, romanRadio;
    private TextView dateFormatTextView, animationSpeedTextView, hourlyVibrtateTextView,
        digitalTimeZoneTextView, analogTimeZoneTextView;
    private Spinner digitalTimeZoneSpinner, dateFormatSpinner, animationSpeedSpinner, analogTimeZoneSpinner;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // One case per control id. Most cases follow the same order: set the field, persist it,
        // redraw the preview if it is ready, then flag the widget for update. Adding a case
        // without the redraw or widget flag leaves the preview or widget stale until some other
        // change triggers it.
        switch (buttonView.getId()) {

            case R.id.watch_switch:

                if (isChecked) {

                    isWatchSwitch = true;
                    prefEditor.putBoolean("isWatchSwitch", isWatchSwitch).commit();
                    // Turning the built-in watch battery display on clears the third-party
                    // complication flag for that slot, so the two are never both active from this
                    // path. Turning it off leaves that flag untouched.
                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();

                } else {

                    isWatchSwitch = false;
                    prefEditor.putBoolean("isWatchSwitch", isWatchSwitch).commit();
                }

                // The preview is redrawn only once it exists and reports ready. Calling onDraw
                // earlier, before the view is built, would act on a face that is not set up.
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    drawWatchFace.onDraw();
                }

                // everythingSetup keeps the initial state restore from marking the widget dirty.
                // Only changes made after setup request a widget refresh.
                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.phone_switch:

                if (isChecked) {

                    isPhoneSwitch = true;
                    prefEditor.putBoolean("isPhoneSwitch", isPhoneSwitch).commit();
                    // Same rule as the watch switch: enabling the phone battery display clears the
                    // third-party complication flag for that slot.
                    prefEditor.putBoolean("isThirdPartyCompWatch", false).commit();

                    // The refresh service is started when the phone value is enabled. Disabling
                    // sends "UnRegisterBattery" instead of stopping the service outright, because
                    // other enabled features may still rely on it.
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

                // Battery saver applies its own group of changes, so this case skips the redraw
                // and widget flag used by the other cases.
                batterySaverMode(isChecked);
                break;

            case R.id.wallpaperTint_switch:

                if (isChecked) {
                    isWallpaperTintSwitch = true;
                    prefEditor.putBoolean("isWallpaperTintSwitch", isWallpaperTintSwitch).commit();
                    // The tint uses the current backgroundColorPicker value at the moment the
                    // switch is turned on. A later color change does not reapply it here.
                    wallpaperImageView.setColorFilter(
                       backgroundColorPicker, android.graphics.PorterDuff.Mode.OVERLAY);
                } else {
                    isWallpaperTintSwitch = false;
                    prefEditor.putBoolean("isWallpaperTintSwitch", isWallpaperTintSwitch).commit();
                    // Clearing the filter with null removes the tint completely rather than
                    // setting a neutral color.
                    wallpaperImageView.setColorFilter(null);
                }
                break;

            case R.id.step_switch:

                if (isChecked) {

                    isStepSwitch = true;
                    prefEditor.putBoolean("isStepSwitch", isStepSwitch).commit();
                    prefEditor.putBoolean("isThirdPartyCompStep", false).commit();

                    // Steps need a linked fitness account. If none is recorded yet, MainActivity
                    // is opened with the "SelectFitAccount" action, and the step fetch below still
                    // runs in the meantime.
                    if (!sharedPrefs.getBoolean("isFitAccount", false)) {

                        Intent i = new Intent(getContext(), MainActivity.class);
                        i.setAction("SelectFitAccount");
                        startActivity(i);
                    }

                    //Update steps right away when switch is turned on
                    Utils.stepServiceAction(getContext(), "getSteps");

                    // The refresh service is started so that step values keep updating after the
                    // first fetch.
                    Utils.refreshServiceAction(getContext(), "Start");

                } else {

                    isStepSwitch = false;
                    prefEditor.putBoolean("isStepSwitch", isStepSwitch).commit();
                    // Both the step service and the battery registration are stopped, mirroring
                    // the two services started when the switch is turned on.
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
                    // The hourly vibrate switch and the analog time zone controls only matter with
                    // the analog face. They are greyed out, not hidden, when the analog face is
                    // off, and their stored values are kept.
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
                // Vibration does not change the face, so this case skips the redraw and widget
                // flag.
                break;

            case R.id.digital_switch:

                if (isChecked) {
                    isDigitalSwitch = true;
                    prefEditor.putBoolean("isDigitalSwitch", isDigitalSwitch).commit();
                    prefEditor.putBoolean("isThirdPartyCompDigital", false).commit();
                    // setDigitalAction runs in both branches because it reads the stored
                    // isDigitalSwitch value, which must already be committed before the call.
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
                    // Enabling the date clears the date slot's third-party complication flag. The
                    // format spinner is enabled only while the date is shown.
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
                    // The numbers and roman radio buttons depend on the numbers switch. They are
                    // disabled together, and the last choice is kept.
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

            case R.id.numbers_radioButton:

                if (isChecked) {
                    // Only the numbers button is handled, and its unchecked state is read as roman
                    // being chosen. This relies on the two buttons being an exclusive pair in the
                    // same group.
                    isRomanRadio = false;
                    prefEditor.putBoolean("isRomanRadio", isRomanRadio).commit();

                } else {
                    isRomanRadio = true;
                    prefEditor.putBoolean("isRomanRadio", isRomanRadio).commit();
                }

                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                    // Changing the numeral style rebuilds the numbers. Refresh is stopped first so
                    // no frame is drawn halfway through the rebuild, then it is restarted.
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

            case R.id.interactiveOptions_switch:
                if (isChecked) {

                    // Interactive options, complications, smooth seconds and animation all use
                    // more power, so turning any of them on first switches battery saver off.
                    batterySaverMode(false);

                    isInteractiveOptionsSwitch = true;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", isInteractiveOptionsSwitch).commit();
                }else{
                    isInteractiveOptionsSwitch = false;
                    prefEditor.putBoolean("isInteractiveOptionsSwitch", isInteractiveOptionsSwitch).commit();
                }
                break;

            case R.id.drawComps_switch:
                if (isChecked) {

                    // The complication toggle affects the widget layout but not the preview, so it
                    // raises only the widget flag and does no redraw.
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

            case R.id.peekCard_small_radioButton:
                if (isChecked) {
                    // Only the small button is handled, and unchecked means large. This relies on
                    // small and large being an exclusive pair.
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
                    // Both branches store the same updateTime of 20. Only isSmoothSwitch changes,
                    // and updateSeconds reads the stored values again.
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

            case R.id.screenMode_outline_radioButton:
                if (isChecked) {

                    // screenMode values are 0 for outline, 1 for full color and 2 for grayscale.
                    // The stored int must match how the watch face reads it.
                    screenMode = 0;
                    prefEditor.putInt("screenMode", screenMode).commit();

                    if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
                        // Ambient colors are recomputed before onDraw, so the redraw uses the new
                        // mode.
                        drawWatchFace.setAmbientScreenColors();
                        drawWatchFace.onDraw();
                    }
                } else {
                    // Leaving outline mode turns battery saver off. The grayscale and full-color
                    // cases also turn it off when selected, so it can happen twice in one switch;
                    // that is harmless, since the call is given the same false value both times.
                    batterySaverMode(false);
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.screenMode_grayscale_radioButton:
                if (isChecked) {

                    screenMode = 2;
                    prefEditor.putInt("screenMode", screenMode).commit();

                    // Grayscale and full color draw more than outline, so battery saver is turned
                    // off when either is chosen.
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

                    screenMode = 1;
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
                    // inAmbientMode is forced to match the always-ambient setting, so the face
                    // goes into or out of ambient mode right away without waiting for a system
                    // ambient change.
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

            case R.id.celsius_radioButton:
                if (isChecked) {
                    // Celsius and Fahrenheit are both stored as complementary flags, so readers of
                    // either key see a consistent pair.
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
                    // The temperature text is rebuilt between stopping and restarting refresh, the
                    // same pattern used for the numerals.
                    drawWatchFace.endWatchRefresh();
                    drawWatchFace.setTemp();
                    drawWatchFace.start();
                }

                if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;

            case R.id.weather_switch:

                if (isChecked) {

                    // The weather complication flag is cleared before the permission check, so it
                    // stays cleared even if location permission is then refused.
                    prefEditor.putBoolean("isThirdPartyCompWeather", false).commit();

                    // Weather needs fine location permission. It turns on immediately only if that
                    // permission is already granted; otherwise a rationale dialog is shown or the
                    // permission is requested, and turning weather on is left to that flow.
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

                    // Turning weather off needs no permission, so it happens right away.
                    turnWeatherOff();
                }

                 if (everythingSetup)
                    prefEditor.putBoolean("isUpdateWidget", true).commit();

                break;
        }
    }

}
