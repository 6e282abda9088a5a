package com.peltera.watchface.mysticspinner.fragments;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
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
import androidx.fragment.app.Fragment;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.activities.PreviewDialog;
import com.peltera.watchface.mysticspinner.services.LiveWallpaperService;
import com.peltera.watchface.mysticspinner.utils.DateFormatter;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Fab;
import com.peltera.watchface.mysticspinner.utils.HapticListner;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.lang.reflect.Field;
import java.util.ArrayList;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Settings screen for the watch face. It wires every switch, radio button, spinner and color
 * button to this fragment or to inline listeners, and persists each choice straight into the
 * shared preferences through the static editor. It also drives a live preview through
 * DrawWatchFace when one exists.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static SharedPreferences.Editor prefEditor;
    private static SharedPreferences sharedPrefs;
    private Switch alwaysAmbientSwitch;
    private LinearLayout alwaysAmbientSwitchLayout;
    private TextView alwaysAmbientTextView;
    private ImageButton ambientColorImageButton;
    private LinearLayout ambientColorLayout;
    private int ambientColorPicker;
    private TextView ambientColorTextView;
    private RadioGroup ambientModeRadioGroup;
    private LinearLayout ambientModeRadioGroupLayout;
    private LinearLayout ambientModeTextLayout;
    private TextView ambientModeTextView;
    private Switch analogSwitch;
    private LinearLayout analogSwitchLayout;
    private LinearLayout analogTimeZoneLayout;
    private int analogTimeZoneSelected;
    private String analogTimeZoneSelectedId;
    private Spinner analogTimeZoneSpinner;
    private TextView analogTimeZoneTextView;
    private Switch animateSwitch;
    private LinearLayout animateSwitchLayout;
    private TextView animateTextView;
    private int animationSpeed;
    private LinearLayout animationSpeedLayout;
    private Spinner animationSpeedSpinner;
    private TextView animationSpeedTextView;
    private Switch armyTimeSwitch;
    private LinearLayout armyTimeSwitchLayout;
    private int awakeTime;
    private Spinner awakeTimeSpinner;
    private TextView awakeTimeTextView;
    private ImageButton background1ColorImageButton;
    private LinearLayout background1ColorLayout;
    private int background1ColorPicker;
    private TextView background1ColorTextView;
    private Switch background1Switch;
    private LinearLayout background1SwitchLayout;
    private TextView background1TextView;
    private ImageButton background2ColorImageButton;
    private LinearLayout background2ColorLayout;
    private int background2ColorPicker;
    private TextView background2ColorTextView;
    private Switch background2Switch;
    private LinearLayout background2SwitchLayout;
    private TextView background2TextView;
    private ImageButton backgroundColorImageButton;
    private LinearLayout backgroundColorLayout;
    private int backgroundColorPicker;
    private TextView backgroundColorTextView;
    private Switch backgroundSwitch;
    private LinearLayout backgroundSwitchLayout;
    private TextView backgroundTextView;
    private TextView basicTitle;
    private ImageButton bottomWallpaperButton;
    private ImageView canvasImageView;
    private RadioButton celciusRadio;
    private ImageButton clockHandsColorImageButton;
    private LinearLayout clockHandsColorLayout;
    private int clockHandsColorPicker;
    private TextView clockHandsColorTextView;
    private PulsatorLayout colorsPulsatorLayout;
    private RelativeLayout colorsRewardsRelativeLayout;
    private ImageButton colorsUnlockButton;
    private int dateFormat;
    private String[] dateFormatArray;
    private Spinner dateFormatSpinner;
    private TextView dateFormatTextView;
    private Switch dateSwitch;
    private LinearLayout dateSwitchLayout;
    private TextView dateTextView;
    private PelteraData pelteraData;
    private String[] digitalActionArray;
    private LinearLayout digitalActionLayout;
    private Spinner digitalActionSpinner;
    private TextView digitalActionTextView;
    private Switch digitalSwitch;
    private LinearLayout digitalSwitchLayout;
    private int digitalTimeZoneSelected;
    private String digitalTimeZoneSelectedId;
    private Spinner digitalTimeZoneSpinner;
    private TextView digitalTimeZoneTextView;
    private Switch drawCompsSwitch;
    private LinearLayout drawCompsSwitchLayout;
    private TextView drawCompsTextView;
    private DrawWatchFace drawWatchFace;
    private RadioButton farenheitRadio;
    private TextView frameTextView;
    private RadioButton fullColorRadio;
    private ImageButton glow1ColorImageButton;
    private LinearLayout glow1ColorLayout;
    private int glow1ColorPicker;
    private TextView glow1ColorTextView;
    private Switch glow1Switch;
    private LinearLayout glow1SwitchLayout;
    private TextView glow1TextView;
    private ImageButton glow2ColorImageButton;
    private LinearLayout glow2ColorLayout;
    private int glow2ColorPicker;
    private TextView glow2ColorTextView;
    private Switch glow2Switch;
    private LinearLayout glow2SwitchLayout;
    private TextView glow2TextView;
    private ImageButton glowColorImageButton;
    private LinearLayout glowColorLayout;
    private int glowColorPicker;
    private TextView glowColorTextView;
    private Switch glowSwitch;
    private LinearLayout glowSwitchLayout;
    private TextView glowTextView;
    private RadioButton grayscaleRadio;
    private ImageButton highlight1ColorImageButton;
    private LinearLayout highlight1ColorLayout;
    private int highlight1ColorPicker;
    private TextView highlight1ColorTextView;
    private ImageButton highlight2ColorImageButton;
    private LinearLayout highlight2ColorLayout;
    private int highlight2ColorPicker;
    private TextView highlight2ColorTextView;

    /**
     * Looks up and wires every settings control in rootview. rootview must already be inflated,
     * and sharedPrefs, prefEditor and pelteraData must already be set, because many lines
     * dereference them with no null check. A missing view id throws here, since only animateSwitch
     * is null-checked.
     */
    public void setupVariables() {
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
        armyTimeSwitch.setOnCheckedChangeListener(this);
        armyTimeSwitch.setHapticFeedbackEnabled(true);
        armyTimeSwitch.setOnTouchListener(new HapticListner());

        analogSwitchLayout = (LinearLayout) rootview.findViewById(R.id.analog_linearLayout);
        setVisibility(analogSwitchLayout, analogClock_display);
        analogTimeZoneLayout = (LinearLayout) rootview.findViewById(R.id.analogTimeZone_linearLayout);
        setVisibility(analogSwitchLayout, analogClock_display);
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
        // The popup height is set through reflection on the private Spinner field. If the platform
        // lacks the field or uses another popup type, one of the listed errors is caught and the
        // spinner keeps its default drop-down height.
        try {
            // Limit the height of the spinner's drop-down popup
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            // The cast throws ClassCastException when the spinner runs in dialog mode or the popup
            // is not a ListPopupWindow. That case is covered by the catch below.
            ListPopupWindow popup = (ListPopupWindow) field.get(analogTimeZoneSpinner);
            popup.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        analogTimeZoneTextView = (TextView) rootview.findViewById(R.id.analog_timezone_textView);
        // The time zone list must be filled before either time zone adapter is built. Both the
        // analog and digital spinners read timeZoneArrayList, and the listeners index into it by
        // position.
        loadTimesZones();
        // Setting an adapter and a listener makes Spinner deliver an onItemSelected for the
        // current position on first layout. That callback writes the preferences and may restart
        // the preview even when the user changed nothing.
        ArrayAdapter adapter2 = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_item);
        analogTimeZoneSpinner.setAdapter(adapter2);
        analogTimeZoneSpinner.setHapticFeedbackEnabled(true);
        analogTimeZoneSpinner.setOnTouchListener(new HapticListner());
        analogTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "Analog Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));

                // Every preference here uses commit(), which writes synchronously on the UI
                // thread. The value is therefore on disk before the preview is restarted below.
                prefEditor.putInt("analogTimeZoneSelected", position).commit();
                analogTimeZoneSelected = position;
                // Position 0 is stored as the literal id "default" rather than the list entry, so
                // readers of analogTimeZoneSelectedId must treat "default" as a special value. Any
                // other position stores the list text itself. For example, position 3 stores
                // timeZoneArrayList.get(3).
                if (position == 0) {
                    analogTimeZoneSelectedId = "default";
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                } else {
                    analogTimeZoneSelectedId = timeZoneArrayList.get(position);
                    prefEditor.putString("analogTimeZoneSelectedId", analogTimeZoneSelectedId).commit();
                }
                // The preview is touched only when a DrawWatchFace exists and reports ready. The
                // order matters: refreshing stops first, the new zones are applied, and then
                // drawing restarts, so no frame is drawn with half-applied zones.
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
            // The same reflective height cap is used for the digital spinner, with the same silent
            // fallback.
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) field.get(digitalTimeZoneSpinner);
            popup.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        digitalTimeZoneTextView = (TextView) rootview.findViewById(R.id.digital_timezone_textView);
        // This spinner reuses the list already loaded for the analog spinner. Moving this block
        // above loadTimesZones() would leave it empty.
        ArrayAdapter adapter3 = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, timeZoneArrayList);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_item);
        digitalTimeZoneSpinner.setAdapter(adapter3);
        digitalTimeZoneSpinner.setHapticFeedbackEnabled(true);
        digitalTimeZoneSpinner.setOnTouchListener(new HapticListner());
        digitalTimeZoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "**-** Digital Time Zone Position: " + position + ", ID: " + timeZoneArrayList.get(position));

                prefEditor.putInt("digitalTimeZoneSelected", position).commit();
                digitalTimeZoneSelected = position;
                // This mirrors the analog handler. Position 0 maps to "default" under the digital
                // keys.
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
        digitalActionArray = getResources().getStringArray(R.array.digital_action_array);
        // The entries come from the digital_action_array resource. Their order must match the 0, 1
        // and 2 codes written below.
        ArrayAdapter adapter4 = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, digitalActionArray);
        adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        digitalActionSpinner = (Spinner) rootview.findViewById(R.id.digital_action_spinner);
        digitalActionSpinner.setAdapter(adapter4);
        digitalActionSpinner.setHapticFeedbackEnabled(true);
        digitalActionSpinner.setOnTouchListener(new HapticListner());
        digitalActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "DigitalAction: " + parent.getAdapter().getItem(position).toString());
                // Positions 0 and 1 are stored as they are. Every higher position collapses to 2,
                // so adding array entries beyond three gives them all the same action code.
                if (position == 0) {
                    touchDigitalAction = 0;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                } else if (position == 1) {
                    touchDigitalAction = 1;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                } else {
                    touchDigitalAction = 2;
                    prefEditor.putInt("touchDigitalAction", touchDigitalAction).commit();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The battery saver switch is also turned off indirectly by the awake time spinner,
        // through batterySaverMode(false).
        isBatterySaverSwitch = (Switch) rootview.findViewById(R.id.batterySaver_switch);
        isBatterySaverSwitch.setHapticFeedbackEnabled(true);
        isBatterySaverSwitch.setOnTouchListener(new HapticListner());
        isBatterySaverSwitch.setOnCheckedChangeListener(this);

        dateSwitchLayout = (LinearLayout) rootview.findViewById(R.id.date_linearLayout);
        setVisibility(dateSwitchLayout, date_display);
        dateSwitch = (Switch) rootview.findViewById(R.id.date_switch);
        dateSwitch.setOnCheckedChangeListener(this);
        dateSwitch.setHapticFeedbackEnabled(true);
        dateSwitch.setOnTouchListener(new HapticListner());
        dateTextView = (TextView) rootview.findViewById(R.id.date_textView);

        // The date format list is built from a DateFormatter with fixed arguments 1 and 1 and the
        // current abbreviation flag. The spinner positions follow the order of getDateFormats().
        DateFormatter df = new DateFormatter(1, 1, isAbrev);
        dateFormatArray = df.getDateFormats();
        dateFormatTextView = (TextView) rootview.findViewById(R.id.dateFormat_textView);

        ArrayAdapter adapter5 = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, dateFormatArray);
        adapter5.setDropDownViewResource(android.R.layout.simple_spinner_item);
        dateFormatSpinner = (Spinner) rootview.findViewById(R.id.dateFormat_spinner);
        try {
            // The drop-down height is capped reflectively like the time zone spinners. It is set
            // before the adapter, and failure is ignored.
            Field field = Spinner.class.getDeclaredField("mPopup");
            field.setAccessible(true);
            ListPopupWindow popup = (ListPopupWindow) field.get(dateFormatSpinner);
            popup.setHeight(500);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        dateFormatSpinner.setAdapter(adapter5);
        dateFormatSpinner.setHapticFeedbackEnabled(true);
        dateFormatSpinner.setOnTouchListener(new HapticListner());
        dateFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "Date Format: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);
                // The stored format is one-based. Spinner position 0 is saved as dateFormat 1, and
                // position 4 as 5.
                dateFormat = position + 1;
                prefEditor.putInt("dateFormat", dateFormat).commit();
                // The flag is raised so a widget can pick up the new date format. Only the date
                // strings of the preview are rebuilt, with no restart.
                prefEditor.putBoolean("isUpdateWidget", true).commit();
                if (drawWatchFace != null && drawWatchFace.isWatchfaceReady()) {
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

        // Only this switch is null-checked. The layout may omit it, and the other controls would
        // throw at this point if missing.
        if (animateSwitch != null) {
            animateSwitch.setOnCheckedChangeListener(this);
            animateSwitch.setHapticFeedbackEnabled(true);
            animateSwitch.setOnTouchListener(new HapticListner());
        }
        animateTextView = (TextView) rootview.findViewById(R.id.animateSwitch_textView);
        animationSpeedTextView = (TextView) rootview.findViewById(R.id.animationSpeed_textView);
        // The animation speed labels come from animationSpeedArray. Their order must match the
        // position mapping in the handler.
        ArrayAdapter adapter6 = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, animationSpeedArray);
        adapter6.setDropDownViewResource(android.R.layout.simple_spinner_item);
        animationSpeedSpinner = (Spinner) rootview.findViewById(R.id.animationSpeed_spinner);
        animationSpeedSpinner.setAdapter(adapter6);
        animationSpeedSpinner.setHapticFeedbackEnabled(true);
        animationSpeedSpinner.setOnTouchListener(new HapticListner());
        animationSpeedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "Animation Speed: " + parent.getAdapter().getItem(position).toString() + " Position: " + position + " id: " + id);
                // okToGetSpeed is cleared before the speed is written and set again afterwards. A
                // reader that checks it will not pick up the value mid-change.
                prefEditor.putBoolean("okToGetSpeed", false).commit();
                // Positions map to speeds 1, 2, 4, 6 and 8. Any position past 4 falls back to 2,
                // which is the same as position 1.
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

        // The number type row visibility is first set from clockNumbers_display. The next lookup
        // then sets it again from numbersType_display, so the later call is the one that sticks.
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
        // The switch is checked after its listener is attached, so onCheckedChanged runs here with
        // the stored value, not just when the user taps it.
        numbersSwitch.setChecked(isNumbersSwitch);


        peekCardTextLayout = (LinearLayout) rootview.findViewById(R.id.peekCardText_linearLayout);
        // Both peek card rows share the showPeekCard() result, so they are always shown or hidden
        // together.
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
        // The label text is set in code rather than left to the layout.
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
        // The labels come from awakeTimeArray. Their order must match the millisecond mapping in
        // the handler.
        ArrayAdapter adapter7 = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, awakeTimeArray);
        adapter7.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        awakeTimeSpinner = (Spinner) rootview.findViewById(R.id.awakeTime_spinner);
        awakeTimeSpinner.setAdapter(adapter7);
        awakeTimeSpinner.setHapticFeedbackEnabled(true);
        awakeTimeSpinner.setOnTouchListener(new HapticListner());
        awakeTimeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SettingsFragment", "DigitalAction: " + parent.getAdapter().getItem(position).toString());
                // Any awake time other than the first position switches battery saver mode off.
                // Position 0 leaves battery saver mode unchanged.
                if (position != 0) {
                    // Turn off battery saver mode
                    batterySaverMode(false);
                }
                // awakeTime is in milliseconds. Positions 0 to 4 map to 5000, 7000, 10000, 15000
                // and 20000, so position 3 gives 15 seconds. Any other position falls back to
                // 5000.
                if (position == 0) {
                    awakeTime = 5000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else if (position == 1) {
                    awakeTime = 7000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else if (position == 2) {
                    awakeTime = 10000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else if (position == 3) {
                    awakeTime = 15000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else if (position == 4) {
                    awakeTime = 20000;
                    prefEditor.putInt("awakeTime", awakeTime).commit();
                } else {
                    awakeTime = 5000;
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
        // Each color button is tinted with its stored color. The current field value is the
        // fallback when the key is absent, so a field still at 0 gives a transparent tint.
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
        // The text2 button reads its tint from the text1 key and field.
        text2ColorImageButton.setColorFilter(sharedPrefs.getInt("text1ColorPicker", text1ColorPicker));

        themeLayout = (LinearLayout) rootview.findViewById(R.id.colorTheme_linearLayout);
        setVisibility(themeLayout, theme_display);
        themeTextView = (TextView) rootview.findViewById(R.id.colorTheme_textView);
        loadColorsButton = (Button) rootview.findViewById(R.id.load_colors_button);
        loadColorsButton.setOnClickListener(this);
        loadColorsButton.setHapticFeedbackEnabled(true);
        loadColorsButton.setOnTouchListener(new HapticListner());
        // This second click listener replaces the fragment listener set two lines above, so taps
        // on load reach only loadColors() and never this.onClick.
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
        // As with load, this listener replaces the fragment's, so save taps only open the name
        // prompt in setColorsName().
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
        // The provider index saved below is the position of the chosen text in this array. The
        // array order therefore defines the stored weatherProvider codes.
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
                String temp = parent.getAdapter().getItem(position).toString();
                Log.d("SettingsFragment", "Weather Provider: " + temp);
                // The provider is found by matching text, not by position. If two entries share a
                // label, the last match wins. If nothing matches, weatherProvider keeps its
                // previous value and that value is committed again.
                for (int i = 0; i < weatherProviderArray.length; i++) {
                    if (temp.equals(weatherProviderArray[i])) {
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

        // The floating button belongs to MainActivity and is shared. Taking it over here replaces
        // whatever click and long click listeners another screen gave it.
        syncButton = (Fab) MainActivity.getFab();
        syncButton.setOnClickListener(this);
        setFabColors();
        syncButton.setHapticFeedbackEnabled(true);
        syncButton.setOnTouchListener(new HapticListner());
        // A long press toggles the face and returns true, which consumes the event so no ordinary
        // click follows.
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

        widgetButton1 = (ImageButton) rootview.findViewById(R.id.widget_button1);
        widgetButton1.setHapticFeedbackEnabled(true);
        widgetButton1.setOnTouchListener(new HapticListner());
        // Each widget button passes its zero-based index, 0 to 7, to toggleWidgetButtons.
        widgetButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(0);
            }
        });

        widgetButton2 = (ImageButton) rootview.findViewById(R.id.widget_button2);
        widgetButton2.setHapticFeedbackEnabled(true);
        widgetButton2.setOnTouchListener(new HapticListner());
        widgetButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(1);
            }
        });

        widgetButton3 = (ImageButton) rootview.findViewById(R.id.widget_button3);
        widgetButton3.setHapticFeedbackEnabled(true);
        widgetButton3.setOnTouchListener(new HapticListner());
        widgetButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(2);
            }
        });

        widgetButton4 = (ImageButton) rootview.findViewById(R.id.widget_button4);
        widgetButton4.setHapticFeedbackEnabled(true);
        widgetButton4.setOnTouchListener(new HapticListner());
        widgetButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(3);
            }
        });

        widgetButton5 = (ImageButton) rootview.findViewById(R.id.widget_button5);
        widgetButton5.setHapticFeedbackEnabled(true);
        widgetButton5.setOnTouchListener(new HapticListner());
        widgetButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(4);
            }
        });

        widgetButton6 = (ImageButton) rootview.findViewById(R.id.widget_button6);
        widgetButton6.setHapticFeedbackEnabled(true);
        widgetButton6.setOnTouchListener(new HapticListner());
        widgetButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(5);
            }
        });

        widgetButton7 = (ImageButton) rootview.findViewById(R.id.widget_button7);
        widgetButton7.setHapticFeedbackEnabled(true);
        widgetButton7.setOnTouchListener(new HapticListner());
        widgetButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(6);
            }
        });

        widgetButton8 = (ImageButton) rootview.findViewById(R.id.widget_button8);
        widgetButton8.setHapticFeedbackEnabled(true);
        widgetButton8.setOnTouchListener(new HapticListner());
        widgetButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleWidgetButtons(7);
            }
        });
        // The list order matches those indices, so widgetButtonsArrayList.get(i) is the button
        // that calls toggleWidgetButtons(i).
        widgetButtonsArrayList = new ArrayList<>();
        widgetButtonsArrayList.add(widgetButton1);
        widgetButtonsArrayList.add(widgetButton2);
        widgetButtonsArrayList.add(widgetButton3);
        widgetButtonsArrayList.add(widgetButton4);
        widgetButtonsArrayList.add(widgetButton5);
        widgetButtonsArrayList.add(widgetButton6);
        widgetButtonsArrayList.add(widgetButton7);
        widgetButtonsArrayList.add(widgetButton8);

        largeWallpaperButton = (ImageButton) rootview.findViewById(R.id.largeWallpaper_button);
        largeWallpaperButton.setHapticFeedbackEnabled(true);
        largeWallpaperButton.setOnTouchListener(new HapticListner());
        // The large button passes 0 and the small button passes 1 to selectWallpaper.
        largeWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWallpaper(0);
            }
        });
        smallWallpaperButton = (ImageButton) rootview.findViewById(R.id.smallWallpaper_button);
        smallWallpaperButton.setHapticFeedbackEnabled(true);
        smallWallpaperButton.setOnTouchListener(new HapticListner());
        smallWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectWallpaper(1);
            }
        });

        wallpaperImageView = (ImageView) rootview.findViewById(R.id.wallpaper_imageView);
        wallpaperImageView.setHapticFeedbackEnabled(true);
        wallpaperImageView.setOnTouchListener(new HapticListner());
        wallpaperImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without tinting, -101 is passed in place of a color. With tinting on, the
                // background color is used.
                int color = -101;
                if (isWallpaperTintSwitch) {
                    color = backgroundColorPicker;
                }
                // A stored wallpaperImage of 5, which is also the default when the key is absent,
                // shows the bundled drawable by resource id. Any other value shows the
                // wallpaper.jpg under the themes path.
                if (sharedPrefs.getInt("wallpaperImage", 5) == 5) {
                    Utils.displayImage(getContext(), "integer_" + String.valueOf(R.drawable.wallpaper), color);
                } else {
                    Utils.displayImage(getContext(), Utils.THEMES_FILE_PATH + "/images" + "/wallpaper.jpg", color);
                }
            }
        });
        // The preview is set before the tint switch is wired, so building the preview cannot
        // trigger the switch's listener.
        setWallpaperPreview();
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
                // Placement codes are 2 for top, 3 for middle and 4 for bottom. Each tap commits
                // the code and then refreshes the button states from it.
                prefEditor.putInt("wallpaperPlacement", 2).commit();
                setWallpaperButtons();
            }
        });
        middleWallpaperButton = (ImageButton) rootview.findViewById(R.id.wallpaperPlacementMiddle_button);
        middleWallpaperButton.setHapticFeedbackEnabled(true);
        middleWallpaperButton.setOnTouchListener(new HapticListner());
        middleWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefEditor.putInt("wallpaperPlacement", 3).commit();
                setWallpaperButtons();
            }
        });
        bottomWallpaperButton = (ImageButton) rootview.findViewById(R.id.wallpaperPlacementBottom_button);
        bottomWallpaperButton.setHapticFeedbackEnabled(true);
        bottomWallpaperButton.setOnTouchListener(new HapticListner());
        bottomWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefEditor.putInt("wallpaperPlacement", 4).commit();
                setWallpaperButtons();
            }
        });
        setLiveWallpaperButton = (ImageButton) rootview.findViewById(R.id.setWallpaper_button);
        setLiveWallpaperButton.setHapticFeedbackEnabled(true);
        setLiveWallpaperButton.setOnTouchListener(new HapticListner());
        setLiveWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This opens the system live wallpaper chooser with this app's
                // LiveWallpaperService preselected.
                Intent live = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                live.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getContext(), LiveWallpaperService.class));
                startActivity(live);
            }
        });

        // The placement buttons are refreshed once at setup, so they reflect the stored placement
        // before any tap.
        setWallpaperButtons();

        widgetRewardsRelativeLayout = (RelativeLayout) rootview.findViewById(R.id.widgetRewards_relativeLayout);
        widgetPulsatorLayout = (PulsatorLayout) rootview.findViewById(R.id.widgetAttention_pulsatorLayout);
        // Both attention pulsators start animating unconditionally at setup.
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
                // Index 0 requests the widget reward video and 1 the colors reward video. An
                // analytics event is logged right after the request.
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
                // previewActive is committed before the dialog is shown, so anything that checks
                // it sees the preview as active while the dialog opens.
                prefEditor.putBoolean("previewActive", true).commit();
                previewDialog = new PreviewDialog(getContext(), R.style.DarkPickerDialogTheme);
                previewDialog.show();
            }
        });

        // A preview renderer is created only while drawWatchFaceReady is false, and the flag is
        // then set to true. When the flag is already true, no DrawWatchFace is created here and
        // drawWatchFace keeps whatever value it had. This is why the spinner handlers check for
        // null before touching it.
        if (!sharedPrefs.getBoolean("drawWatchFaceReady", false)) {
            // The boolean false and the size 300 are passed straight to the DrawWatchFace
            // constructor, and canvasImageView is the surface it draws on.
            drawWatchFace = new DrawWatchFace(getContext(), canvasImageView, false, 300);
            drawWatchFace.createWatch();
            prefEditor.putBoolean("drawWatchFaceReady", true).commit();
        }
    }

}
