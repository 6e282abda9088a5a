package com.peltera.watchface.mysticspinner.fragments;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Fab;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Settings Fragment. All interactivity through the Setting app is configured here
 */

public class SettingsFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;

    //Watchface Options
    private PutDataRequest requestToSend;
    private PelteraData pelteraData;
    private GoogleApiClient googleApiClient;
    private Fab syncButton;
    private TextView weatherLastCheckedInfoTextView;

    private Switch watchSwitch, phoneSwitch, digitalSwitch, analogSwitch, dateSwitch;
    private Switch stepSwitch, weatherSwitch, backgroundSwitch, background2Switch;

    private boolean isAlwaysAmbient, isAnalogSwitch, isAnimated, isArmyTimeSwitch, isBackground2Switch, isBackgroundSwitch;
    private boolean isCelciusRadio, isColorsUnlocked, isDateSwitch, isDigitalSwitch, isDrawCompsSwitch, isHourlyVibrateSwitch;
    private boolean isInteractiveOptionsSwitch, isLargePeek, isNumbersSwitch, isPhoneSwitch, isPremium, isRomanRadio;
    private boolean isSmoothSwitch, isStepSwitch, isUnreadNotificationsSwitch, isWatchSwitch, isWeatherSwitch;

    private String analogTimeZoneSelectedId, digitalTimeZoneSelectedId;
    private int animationSpeed, awakeTime, dateFormat, screenMode, touchDigitalAction;

    //Background
    private ImageView canvasImageView;
    private DrawWatchFace drawWatchFace;

    //Colors
    private ImageButton backgroundColorImageButton, background1ColorImageButton, background2ColorImageButton;
    private ImageButton glowColorImageButton, glow1ColorImageButton, glow2ColorImageButton;
    private ImageButton numberColorImageButton;
    private ImageButton ambientColorImageButton;
    private ImageButton textColorImageButton, text1ColorImageButton, text2ColorImageButton;
    private ImageButton highlightColorImageButton, highlight1ColorImageButton, highlight2ColorImageButton;
    private ImageButton clockHandsColorImageButton, secondsColorImageButton, minutesColorImageButton, hoursColorImageButton;
    private int backgroundColorPicker, secondsColorPicker, minutesColorPicker, hoursColorPicker, textColorPicker, ambientColorPicker;
    private int numberColorPicker;

    //Color theme save/load vars
    private File colorThemes;

    //Interactive
    private Spinner digitalActionSpinner;
    private TextView digitalActionTextView;

    /**
     * Builds the full settings snapshot and hands it to sendData. Flags are sent as the strings
     * "true"/"false" through String.valueOf, while counters, modes and colors are sent as ints, so
     * the receiver must read each key with the matching type.
     */
    public void syncData(){
        PutDataMapRequest dataMap = PutDataMapRequest.create("/watch_face_config");
        dataMap.setUrgent();
        // Pre-increment, so the first sync in a fragment's life sends id 1. A fresh id on every
        // call makes each data item differ, so the Data Layer reports a change even when no
        // setting did.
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
            // -1 is the fallback condition when no weather has been stored yet, and 0 is the
            // fallback temperature.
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
            // Must run before the puts below so the fields hold the stored values rather than
            // stale picker state.
            setColors();//Reload the color picker values from preferences
            dataMap.getDataMap().putInt("backgroundColorPicker", backgroundColorPicker);
            dataMap.getDataMap().putInt("ambientColorPicker", ambientColorPicker);

            dataMap.getDataMap().putInt("numberColorPicker", numberColorPicker);
            dataMap.getDataMap().putInt("secondsColorPicker", secondsColorPicker);
            dataMap.getDataMap().putInt("minutesColorPicker", minutesColorPicker);
            dataMap.getDataMap().putInt("textColorPicker", textColorPicker);

            dataMap.getDataMap().putInt("hoursColorPicker", hoursColorPicker);
        }

        // Premium-only options. For non-premium users these keys are left out entirely, not sent
        // as false.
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

            // These third-party complication flags are read straight from preferences, not from
            // fields, so they reflect the last saved state.
            dataMap.getDataMap().putBoolean("isThirdPartyCompDigital", sharedPrefs.getBoolean("isThirdPartyCompDigital", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompDate", sharedPrefs.getBoolean("isThirdPartyCompDate", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompWatch", sharedPrefs.getBoolean("isThirdPartyCompWatch", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompPhone", sharedPrefs.getBoolean("isThirdPartyCompPhone", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompWeather", sharedPrefs.getBoolean("isThirdPartyCompWeather", false));
            dataMap.getDataMap().putBoolean("isThirdPartyCompStep", sharedPrefs.getBoolean("isThirdPartyCompStep", false));
        }

        // Urgent is set again on the built request so delivery is not batched or delayed.
        PutDataRequest request = dataMap.asPutDataRequest().setUrgent();
        sendData(request);

    }

    /**
     * Counter behind the "id" key. It starts at 0 for each fragment instance and is not persisted.
     */
    private int messageIncrement;
    /**
     * Only remembers the request; the put itself happens in onConnected. A second call before the
     * connection completes replaces the pending request, so only the newest snapshot is sent. When
     * the client is null or already connected, this method sends nothing.
     */
    public void sendData(PutDataRequest request){
        requestToSend = request;

        if (googleApiClient != null && !googleApiClient.isConnected()) {
            Log.d("SettingsFragment", "NOT ready to send request because connection not set");
            googleApiClient.connect();
        }

        Log.d("SettingsFragment", "ready to send request " + request.getAsset("id"));
    }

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

    public DrawWatchFace getDrawWatchFace() {
        Log.d("SettingsFragment", "getDrawWatchFace()");
        return drawWatchFace;
    }

    /**
     * A null button means the views are gone, for example before the view exists or after it is
     * torn down, so the fragments are rebuilt instead of tinting.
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

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("SettingsFragment", "onConnected");
        // Sends whatever request sendData stored last. This runs on every successful connect.
        Wearable.DataApi.putDataItem(googleApiClient, requestToSend).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult dataItemResult) {
                Log.d("SettingsFragment", "sent : " + dataItemResult.getStatus() + "  " + dataItemResult.hashCode());

                // Removing first keeps at most one pending disconnect. Each result pushes the
                // disconnect back to 2000 ms after the latest send.
                mHandlerDisconnect.removeCallbacks(mTaskDisconnect);
                mHandlerDisconnect.postDelayed(mTaskDisconnect, 2000);
            }
        });
    }

    private Handler mHandlerDisconnect;
    private Runnable mTaskDisconnect;

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("SettingsFragment", "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("SettingsFragment", "onConnectionFailed");
    }

    /**
     * Skipped while the button is not yet bound. The ripple uses the background color and the fill
     * uses the seconds color, so call setColors first for current values.
     */
    public void setFabColors(){
        if (syncButton != null) {
            syncButton.setRippleColor(backgroundColorPicker);
            syncButton.setBackgroundTintList(ColorStateList.valueOf(secondsColorPicker));
        }
    }

    /**
     * Formats the stored weatherLastChecked timestamp through Utils.getDateForWeather. The text
     * view must already be bound.
     */
    public void setLastWeatherUpdate(){
        weatherLastCheckedInfoTextView.setText(Utils.getDateForWeather(pelteraData.getLong("weatherLastChecked")));
    }

    private ArrayList<String> timeZoneArrayList;

    /**
     * Fills timeZoneArrayList from res/xml/timezones with the first attribute of each child
     * element of the root. The list ends sorted, with the default entry prepended at index 0.
     */
    private void loadTimesZones() {
        timeZoneArrayList = new ArrayList<>();
        ArrayList<TimeZone> timeZoneAbbList = new ArrayList<TimeZone>();
        long currentTime = Calendar.getInstance().getTimeInMillis();

        try {
            XmlResourceParser parser;
            parser = getResources().getXml(R.xml.timezones);
            while (parser.next() != XmlPullParser.START_TAG);
            // Steps inside the root element so the loop below walks its children.
            parser.next();
            // The loop ends at the root's closing tag.
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                while(parser.getEventType() != XmlPullParser.START_TAG) {
                    // Hitting the end of the document returns at once, which also skips the sort
                    // and the default entry below.
                    if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                        return;
                    }
                    parser.next();
                }

                // The display name is taken by position, so the display-name attribute must come
                // first on each element.
                String displayName = parser.getAttributeValue(0);
                // Consumes the element's text. Only the attribute is kept.
                parser.nextText();
                timeZoneArrayList.add(displayName);
                // Advances to this element's end tag, then past it to the next sibling.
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

        // Sorted before the default entry is inserted, so the default always stays first
        // regardless of its spelling.
        Collections.sort(timeZoneArrayList);
        timeZoneArrayList.add(0, getString(R.string.default_time_zone));
    }

    /**
     * Reloads the six color fields from preferences. Each has a resource color as its fallback for
     * when nothing has been saved. numberColorPicker is not touched here.
     */
    public void setColors(){

        backgroundColorPicker = sharedPrefs.getInt("backgroundColorPicker", getResources().getColor(R.color.holo_blue_light));
        secondsColorPicker = sharedPrefs.getInt("secondsColorPicker", getResources().getColor(R.color.dark_red));
        minutesColorPicker = sharedPrefs.getInt("minutesColorPicker", getResources().getColor(R.color.white));
        hoursColorPicker   = sharedPrefs.getInt("hoursColorPicker"  , getResources().getColor(R.color.holo_blue_dark));
        textColorPicker    = sharedPrefs.getInt("textColorPicker"   , getResources().getColor(R.color.white));
        ambientColorPicker = sharedPrefs.getInt("ambientColorPicker", getResources().getColor(R.color.white));
    }

    /**
     * Writes a theme line of the form name,background,seconds,minutes,hours,text,ambient, with the
     * colors as signed ints. Example: "Blue,-16776961,-65536,-1,-16777216,-1,-1".
     */
    private void saveColors(String colorThemeName){
        Log.d("SettingsFragment", "saveColors: "+colorThemeName);
        setupThemeFiles();
        // For the default theme the current field values are saved as they are. Any other name
        // first reloads the colors from preferences.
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
                FileWriter mBackgroundColor = new FileWriter(colorThemes, true);
                mBackgroundColor.append(colorString + "\n");
                mBackgroundColor.flush();
                mBackgroundColor.close();
            }else{
                // When the file already exists, the default theme is placed first and all existing
                // lines follow, so readers can treat the first line as the default. Saving the
                // default again adds another line rather than replacing the old one.
                if(colorThemes.exists()){
                    //Put the default theme first, followed by the saved themes
                    ArrayList<String> colorThemesList = new ArrayList<>();
                    BufferedReader br = new BufferedReader(new FileReader(colorThemes));
                    colorThemesList.add(colorString);
                    String line;
                    while ((line = br.readLine()) != null) {
                        colorThemesList.add(line);
                    }
                    writeColorThemes(colorThemesList);
                    Log.d("SettingsFragment", "Save Default Color Theme: " + colorThemeName);
                }else {
                    //Append default theme
                    FileWriter mBackgroundColor = new FileWriter(colorThemes, true);
                    mBackgroundColor.append(colorString + "\n");
                    mBackgroundColor.flush();
                    mBackgroundColor.close();
                    Log.d("SettingsFragment", "Save Default Color Theme: " + colorThemeName);
                }

                // Only the default branch sets this flag, and it is set even when one of the
                // writes above fails after this point is reached. commit writes synchronously.
                prefEditor.putBoolean("defaultSaved", true).commit();
            }
        }catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
