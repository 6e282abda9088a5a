package com.peltera.watchface.mysticspinner.fragments;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.activities.PreviewDialog;
import com.peltera.watchface.mysticspinner.adapters.ColorThemeAdapter;
import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.peltera.watchface.mysticspinner.watchface.DrawWatchFace;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private boolean isPremium;
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private PreviewDialog previewDialog;

    private int backgroundColorPicker;
    private int secondsColorPicker;
    private int minutesColorPicker;
    private int hoursColorPicker;
    private int textColorPicker;
    private int ambientColorPicker;

    private ImageButton backgroundColorImageButton;
    private ImageButton secondsColorImageButton;
    private ImageButton minutesColorImageButton;
    private ImageButton hoursColorImageButton;
    private ImageButton textColorImageButton;
    private ImageButton ambientColorImageButton;

    private PelteraData pelteraData;

    public interface WeatherAlarm {
        void onWeatherAlarm(boolean action);
    }

    private GoogleApiClient googleApiClient;

    private File themesFilePath;
    private File colorThemes;
    /**
     * The file name comes from the part of "MysticSpinner_Prefs" before the underscore, giving
     * "<external storage>/PelteRa/WatchFaces/Color Themes/MysticSpinner.thm". The directory is
     * created on first use, and the result of mkdirs is not checked.
     */
    private void setupThemeFiles() {
        String prefTag = "MysticSpinner_Prefs";
        String[] pref = prefTag.split("_");
        themesFilePath = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "PelteRa/WatchFaces/Color Themes");
        if (!themesFilePath.exists()) {
            themesFilePath.mkdirs();
        }
        // colorThemes is reassigned on every call, so readers and writers call this first instead
        // of relying on an earlier value.
        colorThemes = new File(themesFilePath + "/" +pref[0] +".thm");
    }

    private DrawWatchFace drawWatchFace;

    /**
     * The dialog is built with empty button listeners only so the buttons exist. The positive
     * button's click handler is replaced after show(), because getButton returns null before the
     * dialog is shown.
     */
    private void setColorsName() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflate.inflate(R.layout.save_color_theme_layout, null);
        builder.setTitle(R.string.create_color_theme);
        builder.setMessage(R.string.color_theme_name);
        final EditText input = (EditText) layout.findViewById(R.id.save_color_theme_editText);
        builder.setView(layout);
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
        Button Bpositive = ad.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        Bpositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name keeps the dialog open and shows a toast. A non-empty name is saved
                // as a theme, the file is synced, and only then is the dialog closed.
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
     * Returns one entry per line of the theme file. A missing or unreadable file gives an empty
     * list, because the exception is logged and swallowed.
     */
    private ArrayList<String> getThemesFile() {
        Log.d("SettingsFragment", "getThemesFile()");
        setupThemeFiles();
        String line;
        ArrayList<String> themesArrayList = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(colorThemes));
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
        // An empty list means no file or no themes, so a toast is shown instead of an empty
        // picker.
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
                    String mColorTheme = (String)colorThemeAdapter.getItem(i);
                    String[] data = mColorTheme.split(",");
                    // Each theme line is comma-separated: field 0 is the name and fields 1 to 6
                    // are the background, seconds, minutes, hours, text and ambient colors as
                    // decimal ints, in that order. A line with fewer than seven fields throws
                    // ArrayIndexOutOfBounds and a non-numeric field throws NumberFormatException,
                    // neither of which is caught here.
                    changeColorTheme(Integer.parseInt(data[1]), Integer.parseInt(data[2]), Integer.parseInt(data[3]), Integer.parseInt(data[4]), Integer.parseInt(data[5]),Integer.parseInt(data[6]));
                }
            });
            final AlertDialog ad = builder.create();
            ad.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // The list view only exists once the dialog is shown, so the long-click
                    // listener has to be attached in onShow and not before.
                    ad.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                            Log.d("Long Click!","List Item #"+position+"was long clicked");
                            // The first entry is the default theme and cannot be deleted
                            if(position != 0){
                                AlertDialog.Builder builder4 = new AlertDialog.Builder(getActivity());
                                builder4.setTitle(getContext().getString(R.string.delete_color_theme));
                                builder4.setMessage(getContext().getString(R.string.delete_color_theme_confirmation));
                                builder4.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("SettingsFragment", "Delete Theme: " + position);
                                        // The entry is removed from the same list the adapter
                                        // shows, so the on-screen list and the rewritten file stay
                                        // in step. The file is then read back and synced.
                                        themesArrayList.remove(position);
                                        colorThemeAdapter.notifyDataSetChanged();
                                        writeColorThemes(themesArrayList);
                                        syncTheme(getThemesFile());
                                    }
                                });
                                builder4.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("SettingsFragment", "Cancel");
                                        dialog.dismiss();
                                    }
                                });
                                builder4.show();
                                return true;
                            }else {
                                // Returning false lets the long press on the default entry fall
                                // through with no delete dialog.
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
     * Overwrites the whole theme file with the given lines, each ending in a newline. A write
     * error is only logged, which can leave the file partly written.
     */
    private void writeColorThemes(ArrayList<String> themesArrayList) {
        setupThemeFiles();
        try {
            FileWriter writer = new FileWriter(colorThemes);
            for (String themeLine : themesArrayList) {
                writer.append(themeLine + "\n");
            }
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each color is committed to preferences, copied to its field and shown on its button, in the
     * order the theme line stores them. MainActivity is then started with the "changeTheme"
     * action, and the preview is redrawn only if it has finished setting up.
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
        // drawWatchFace may be null or not ready yet, and drawing then would use an uninitialised
        // face.
        if(drawWatchFace != null && drawWatchFace.isWatchfaceReady()){
            drawWatchFace.setAmbientScreenColors();
            drawWatchFace.onDraw();
        }
    }

    /**
     * Any existing first line is dropped and the file rewritten before the default is saved again.
     * This keeps a single default entry, as long as saveColors puts it back at index 0.
     */
    private void saveDefaultColorTheme() {
        ArrayList<String> themesArrayList = getThemesFile();
        if (themesArrayList.size()>=1 && themesArrayList.get(0) !=null){
            themesArrayList.remove(0);
        }
        writeColorThemes(themesArrayList);
        Log.d("SettingsFragment", "Save Default Color Theme");
        // The six picker fields are swapped to the default colors only long enough for saveColors
        // to write them under the default theme name, then restored, so the user's current colors
        // are untouched. saveColors has to read these fields while they hold the defaults.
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
        backgroundColorPicker = currentBackgroundColorPicker;
        secondsColorPicker = currentSecondsColorPicker;
        minutesColorPicker = currentMinutesColorPicker;
        hoursColorPicker = currentHoursColorPicker;
        textColorPicker = currentTextColorPicker;
        ambientColorPicker = currentAmbientColorPicker;
    }

    public void setPremiumVersion(boolean isPremium) {
        this.isPremium = isPremium;
    }

    /**
     * Flips the active state saved in preferences. Turning it on starts the refresh service and
     * also re-enables weather if its switch was left on. Turning it off also clears the widget and
     * live wallpaper flags and stops both services and the weather alarm.
     */
    private void toggleFace() {
        boolean isActive = Utils.isFaceActive(sharedPrefs);
        if (!isActive) {
            prefEditor.putBoolean("isWatchfaceActive", true).commit();
            Utils.refreshServiceAction(getContext(), "Start");
            boolean isWeatherSwitch = sharedPrefs.getBoolean("isWeatherSwitch", false);
            if (isWeatherSwitch){
                turnWeatherOn();
            }
            Toast.makeText(getContext(), "Watchface is now Active", Toast.LENGTH_SHORT).show();
        }else {
            prefEditor.putBoolean("isWatchfaceActive", false).commit();
            prefEditor.putBoolean("isSmallWidgetActive", false).commit();
            prefEditor.putBoolean("isLargeWidgetActive", false).commit();
            prefEditor.putBoolean("isLiveWallpaperActive", false).commit();
            Utils.refreshServiceAction(getContext(), "Stop");
            // 45*60*1000L is 45 minutes in milliseconds, which is 2,700,000 ms. The L suffix keeps
            // the multiplication in long arithmetic.
            Utils.weatherServiceAction(getContext(), "Stop", Utils.timeToCheck(pelteraData, "weatherLastChecked", 45*60*1000L));
            Utils.cancelWeatherAlarm(getContext());
            Toast.makeText(getContext(), "Watchface is no longer Active", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        Log.d("SettingsFragment", "onPause()");
        // drawWatchFaceReady is cleared on pause so other code does not treat the preview as
        // drawable while the fragment is in the background.
        prefEditor.putBoolean("drawWatchFaceReady", false).commit();
        // SettingsFragmentActive stays true only between onResume and onPause.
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
        prefEditor.putBoolean("SettingsFragmentActive", true).commit();
        if(previewDialog != null) {
            previewDialog.onResume();
        }
        if(drawWatchFace != null && drawWatchFace.isWatchfaceReady()){
            drawWatchFace.start();
        }
        // Any API client still connected is dropped on resume.
        if(googleApiClient != null && googleApiClient.isConnected()){
            googleApiClient.disconnect();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Log.d("SettingsFragment", "onDestroy()");
        // These flags are cleared before super.onDestroy so a later start of the fragment sets the
        // watch face up again.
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
