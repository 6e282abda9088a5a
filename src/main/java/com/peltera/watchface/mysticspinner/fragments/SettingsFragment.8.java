package com.peltera.watchface.mysticspinner.fragments;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.services.AlarmService;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private PelteraData pelteraData;
    /**
     * Static, so the preferences and editor are shared by all instances of this fragment.
     */
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private View rootview;
    private TextView digitalActionTextView;
    private AlertDialog dialog;
    private Switch weatherSwitch;
    private Spinner digitalActionSpinner;
    private Spinner weatherSpinner;
    private RadioButton celciusRadio;
    private RadioButton farenheitRadio;
    private Button refreshButton;
    private int messageIncrement;

    private boolean isDigitalSwitch;
    private boolean isWeatherSwitch;
    private boolean isPremium;

    /**
     * Looks up the label lazily because rootview may not have been inflated when fields were first
     * set. The spinner's enabled state follows isDigitalSwitch, but only if the label is found.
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
     * Stores the flag and changes both services before enabling the controls, so the dependent
     * widgets only become usable once weather is really on. The log text is shared with the
     * already-granted path.
     */
    private void turnWeatherOn() {
        Log.d("SettingsFragment", "Permission already granted");
        isWeatherSwitch = true;
        prefEditor.putBoolean("isWeatherSwitch", isWeatherSwitch).commit();
        Intent alarmServiceIntent = new Intent(getContext(), AlarmService.class);
        alarmServiceIntent.setAction("SetWeatherAlarm");
        // Uses startForegroundService because the alarm service is started from the app and may
        // need to run as a foreground service on newer platforms.
        ContextCompat.startForegroundService(getContext(), alarmServiceIntent);
        // Third argument is true once at least 45 minutes (2,700,000 ms) have passed since
        // "weatherLastChecked".
        Utils.weatherServiceAction(
                getContext(),
                "Start",
                Utils.timeToCheck(pelteraData, "weatherLastChecked", 45 * 60 * 1000L));

        celciusRadio.setEnabled(true);
        celciusRadio.setTextAppearance(getContext(), R.style.PlainText);
        farenheitRadio.setEnabled(true);
        farenheitRadio.setTextAppearance(getContext(), R.style.PlainText);

        refreshButton.setEnabled(true);

        weatherSpinner.setEnabled(true);
    }

    private void turnWeatherOff() {
        // Unchecking the switch here keeps the UI in step with the stored "isWeatherSwitch" false,
        // e.g. after permission is denied while the switch was checked.
        weatherSwitch.setChecked(false);
        isWeatherSwitch = false;
        prefEditor.putBoolean("isWeatherSwitch", isWeatherSwitch).commit();
        // Uses the same 45-minute staleness check as turnWeatherOn, so both calls pass the same
        // kind of flag.
        Utils.weatherServiceAction(
                getContext(),
                "Stop",
                Utils.timeToCheck(pelteraData, "weatherLastChecked", 45 * 60 * 1000L));

        celciusRadio.setEnabled(false);
        celciusRadio.setTextAppearance(getContext(), R.style.DisabledText);
        farenheitRadio.setEnabled(false);
        farenheitRadio.setTextAppearance(getContext(), R.style.DisabledText);

        refreshButton.setEnabled(false);

        weatherSpinner.setEnabled(false);
    }

    /**
     * Not cancelable, so the user must pick Yes (go on to the system request) or No (the same
     * denial path as refusing the system prompt).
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

    private void requestGpsPermission() {
        Log.d("SettingsFragment", "Requesting permission");
        // Request code 1 must match the code the result handler checks; the result arrives at the
        // activity, not directly here.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    public void onGpsPermissionGranted() {
        Log.d("SettingsFragment", "Permission granted. Turning weather on.");
        turnWeatherOn();
    }

    /**
     * Every way out of this dialog (OK, the neutral "change" button, or cancelling) ends with
     * weather turned off. The neutral button also opens MainActivity with the "gotoSettings"
     * action, so the user can grant the permission there.
     */
    public void onGpsPermissionDenied() {
        Log.d("SettingsFragment", "Permission denied.");
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dlg, int btn) {
                 // Runs before the switch on the button, so weather is off for every button
                 // choice, not only the neutral one.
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
     * Outcomes, in order: already granted, which enables weather at once; rationale dialog first;
     * or a direct system request. Any exception, including one from getActivity() returning null
     * after detach, is logged and swallowed, so the switch state is left unchanged.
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
                // Manual refresh is throttled to once per 5 minutes (300,000 ms) since
                // "weatherLastChecked". Otherwise a toast explains the limit.
                if (Utils.timeToCheck(pelteraData,
                        "weatherLastChecked",
                        5 * 60 * 1000L)) {
                    // The inner check repeats the outer one, so on this branch the flag passed is
                    // true unless the time crosses the limit between the two calls.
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
                syncData();

                // A sync always asks MainActivity to show an interstitial ad afterwards.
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
            // Each colour button only opens MainActivity with an action naming which picker to
            // show. The picker itself and the saving of the colour happen there.
            case R.id.backgroundColor_imageButton:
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
     * Builds one urgent data item at "/watch_face_config". Phone battery and weather fields are
     * added only when their switches are on, so the watch gets no stale values for disabled
     * features.
     */
    public void syncSettings() {
        PutDataMapRequest putRequest = PutDataMapRequest.create("/watch_face_config").setUrgent();

        // Pre-increment gives each request a new id, so the data item changes even when the
        // settings are the same. That lets the data layer pass it on again rather than treating it
        // as unchanged.
        putRequest.getDataMap().putInt("id", ++messageIncrement);
        putRequest.getDataMap().putInt("type", 0);
        putRequest.getDataMap().putBoolean("connectedToPhone", true);

        if (sharedPrefs.getBoolean("isPhoneSwitch",false)) {
            // "-%" is the fallback shown when no phone battery level has been stored yet.
            Log.d("SettingsFragment", "syncData() Phone Battery: " + sharedPrefs.getString("phoneBattery", "-%"));
            putRequest.getDataMap().putString("phoneBattery", sharedPrefs.getString("phoneBattery", "-%"));
        }

        if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
            Log.d("SettingsFragment", "syncData() weatherCondition: " + pelteraData.getInt("weatherCondition", -1));
            // -1 marks a missing weather condition; currentTemp falls back to 0.
            putRequest.getDataMap().putInt("weatherCondition", pelteraData.getInt("weatherCondition", -1));
            Log.d("SettingsFragment", "syncData() currentTemp: " + pelteraData.getInt("currentTemp", 0));
            putRequest.getDataMap().putInt("currentTemp", pelteraData.getInt("currentTemp", 0));
        }

        // Premium is sent only when true, as the string "true". When it is false the key is left
        // out entirely instead of being set to false.
        if (isPremium) {
            putRequest.getDataMap().putString("isPremiumVersion",
                    "true");
        }

        sendData(putRequest.asPutDataRequest().setUrgent());
    }

    /**
     * Shares the id counter and path with syncSettings, so both overwrite the same data item; a
     * theme sync replaces the settings fields in it.
     */
    private void syncTheme(ArrayList<String> theme) {
        PutDataMapRequest putRequest = PutDataMapRequest.create("/watch_face_config").setUrgent();

        putRequest.getDataMap().putInt("id", ++messageIncrement);
        putRequest.getDataMap().putInt("type", 0);
        Log.d("SettingsFragment", "Request Theme Sync: " + Arrays.deepToString(theme.toArray()));
        putRequest.getDataMap().putStringArrayList("themeFile", theme);

        sendData(putRequest.asPutDataRequest().setUrgent());
    }
}
