package com.peltera.watchface.mysticspinner.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.data.WatchFace;
import com.peltera.watchface.mysticspinner.utils.HapticListner;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.google.android.gms.common.api.GoogleApiClient;
import java.io.File;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private AlertDialog dialog;
    private View rootview;
    private WatchFace featureWatchFace;
    private ArrayList<ImageButton> widgetButtonsArrayList;
    private Spinner weatherSpinner;
    private Spinner awakeTimeSpinner;
    private Switch smoothSwitch;
    private Switch animateSwitch;
    private Switch interactiveOptionsSwitch;
    private Switch drawCompsSwitch;
    private Switch isBatterySaverSwitch;
    private RadioButton outlineRadio;
    private RadioButton grayscaleRadio;
    private RadioButton fullColorRadio;
    private ImageButton largeWallpaperButton;
    private ImageButton smallWallpaperButton;
    private ImageButton topWallpaperButton;
    private ImageButton bottomWallpaperButton;
    private ImageButton middleWallpaperButton;
    private boolean isArmyTimeSwitch;
    private boolean isAnalogSwitch;
    private boolean isHourlyVibrateSwitch;
    private int analogTimeZoneSelected;
    private String analogTimeZoneSelectedId;
    private boolean isDigitalSwitch;
    private int digitalTimeZoneSelected;
    private String digitalTimeZoneSelectedId;
    private boolean isSmoothSwitch;
    private boolean isWatchSwitch;
    private boolean isPhoneSwitch;
    private boolean isDateSwitch;
    private boolean isStepSwitch;
    private boolean isWeatherSwitch;
    private boolean isCelciusRadio;
    private boolean isFarenheitRadio;
    private boolean isRomanRadio;
    private boolean isInteractiveOptionsSwitch;
    private boolean isWallpaperTintSwitch;
    private boolean isBackgroundSwitch;
    private boolean isBackground1Switch;
    private boolean isBackground2Switch;
    private boolean isGlowSwitch;
    private boolean isGlow1Switch;
    private boolean isGlow2Switch;
    private boolean isNumbersSwitch;
    private boolean isLargePeek;
    private boolean isAlwaysAmbient;
    private int screenMode;
    private int weatherProvider;
    private int touchDigitalAction;
    private int awakeTime;
    private boolean isDrawCompsSwitch;
    private boolean isBatterySaver;
    private int dateFormat;
    private boolean isAnimated;
    private int animationSpeed;

    // Shared preferences and their editor
    private static SharedPreferences sharedPrefs;
    private static SharedPreferences.Editor prefEditor;
    private ImageView wallpaperImageView;
    private String[] weatherProviderArray;
    ArrayAdapter<String> weatherProviderAdapter;
    private LinearLayout peekCardTextLayout;
    private LinearLayout peekCardRadioGroupLayout;

    public void setWeatherProviders(){
        //set weather providers spinner
        String providersString = sharedPrefs.getString("weatherProvidersString", "0-1");
        String[] selectedProviders = providersString.split("-");
        String[] spinnerProviders = new String[selectedProviders.length];
        int selectedPosition = 0;

        // A non-numeric or out-of-range entry stops the loop partway. The later slots of
        // spinnerProviders stay null, and those null entries still go into the adapter.
        try{
            for (int i = 0; i < selectedProviders.length; i++) {
                // Each saved index is a position in weatherProviderArray. The spinner's position i
                // maps back to provider selectedProviders[i]. With "0-1" and weatherProvider 1,
                // the list is [array[0], array[1]] and position 1 is selected.
                spinnerProviders[i] = weatherProviderArray[Integer.parseInt(selectedProviders[i])];
                if (weatherProvider == Integer.parseInt(selectedProviders[i])) {
                    selectedPosition = i;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        weatherProviderAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, spinnerProviders);
        weatherProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weatherSpinner.setAdapter(weatherProviderAdapter);
        // If weatherProvider matches none of the listed indexes, the first entry is selected.
        weatherSpinner.setSelection(selectedPosition);
    }

    private void selectWallpaper(int selected){
        // The size is committed before setWallpaperButtons runs, because that method reads the
        // value back from prefs to decide the highlight.
        prefEditor.putInt("wallpaperSize", selected).commit();
        setWallpaperButtons();
        //start live wallpaper picker
        displayWallpaperPickerDialog();
    }

    private void setWallpaperButtons(){
        //set button color based on selection and color
        //set live wallpaper buttons
        if(sharedPrefs.getInt("wallpaperSize", 1) == 0){
            setButtonColorOverlay(largeWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(smallWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else {
            setButtonColorOverlay(largeWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(smallWallpaperButton, getThemeAccentColor());
        }
        //set time placement buttons
        if(sharedPrefs.getInt("wallpaperPlacement", 2) == 2){
            setButtonColorOverlay(topWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(middleWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(bottomWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else if (sharedPrefs.getInt("wallpaperPlacement", 2) == 3){
            setButtonColorOverlay(topWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(middleWallpaperButton, getThemeAccentColor());
            setButtonColorOverlay(bottomWallpaperButton, getContext().getResources().getColor(R.color.white));
        } else if (sharedPrefs.getInt("wallpaperPlacement", 2) == 4){
            setButtonColorOverlay(topWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(middleWallpaperButton, getContext().getResources().getColor(R.color.white));
            setButtonColorOverlay(bottomWallpaperButton, getThemeAccentColor());
        }
    }

    /**
     * Before Lollipop, the framework has no colorAccent attribute, so the AppCompat attribute is
     * looked up by name in this app's package.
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
        // If the attribute does not resolve, outValue.data stays 0, which is fully transparent.
        return outValue.data;
    }

    private void displayWallpaperPickerDialog(){
        android.app.AlertDialog.Builder wallpaperPickerDialogBuilder = new android.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        //inflate the picker layout used as dialog content
        final LayoutInflater li = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogTitle = li.inflate(R.layout.wallpaper_picker_layout, null);
        // set dialog message
        wallpaperPickerDialogBuilder
                .setTitle(R.string.live_wallpaper)
                .setMessage(R.string.select_own_wallpaper_desc);

        //show preview and allow select
        ImageView preview = (ImageView) dialogTitle.findViewById(R.id.wallpaperPreview_imageView);
        //set preview image
        preview.setImageResource(R.drawable.wallpaper);

        wallpaperPickerDialogBuilder.setView(dialogTitle);
        // set dialog button
        wallpaperPickerDialogBuilder.setPositiveButton(R.string.default_word, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //set wallpaper prefs
                prefEditor.putInt("wallpaperImage", 5).commit();
                setWallpaperPreview();
            }
        });
        wallpaperPickerDialogBuilder.setNegativeButton(R.string.custom, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //set wallpaper prefs
                prefEditor.putInt("wallpaperImage", 6).commit();

                //open file selector and save as wallpaper.jpg
                Intent openGal = new Intent(getContext(), MainActivity.class);
                openGal.setAction("selectWallpaper");
                openGal.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The result for request code 10012 goes to this fragment's onActivityResult.
                startActivityForResult(openGal, 10012);
            }
        });
        wallpaperPickerDialogBuilder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //cancel button pressed
            }
        });
        android.app.AlertDialog dialog = wallpaperPickerDialogBuilder.create();
        dialog.show();
        final Window window = dialog.getWindow();
        // Wrap the dialog to its content

        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setWallpaperPreview(){
        //set preview image
        if (sharedPrefs.getInt("wallpaperImage", 5) ==  5){
            wallpaperImageView.setImageResource(R.drawable.wallpaper_small);
        } else {
            File imageFile = new File(Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg");
            try {
                Glide.with(getContext()).load(Utils.THEMES_FILE_PATH + "/images/wallpaper.jpg")
                        .error(R.drawable.wallpaper_small)
                        .signature(new StringSignature(imageFile.length() + "@" + imageFile.lastModified()))
                        .into(wallpaperImageView);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exactly one button is selected: the one at index. An index outside the list selects none,
     * but it is still saved.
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

        // This flag is set after the widget update on every widget change.
        prefEditor.putBoolean("resetLiveWallpaper", true).commit();
    }

    /**
     * The filter tints the whole button image with the given color.
     */
    private void setButtonColorOverlay(ImageButton button, int color) {
       button.setColorFilter(color);
    }

    public void loadFeatureWatchface(WatchFace featureWatchFace) {
        // rootview is null here when this runs before the view exists. The findViewById call then
        // throws, and the catch swallows it, so nothing is hidden in that case. The feature
        // section is hidden only when a view exists and no watch face is given.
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
        // This label matches the branch the click handler takes: "open" when the package is
        // installed, otherwise "download".
        if (appInstalled(this.featureWatchFace.getPlayUrl().replace("market://details?id=", ""))) {
            download.setText(R.string.open);
        } else {
            download.setText(R.string.download_button);
        }

        ImageView screenshot = (ImageView) rootview.findViewById(R.id.featureGif_imageView);

        Glide.with(getContext()).load(this.featureWatchFace.getAnimatedGif())
                .asGif()
                .error(R.drawable.watchface_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(screenshot);
            screenshot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on every tap, and the GIF is loaded again, served from
                    // Glide's source cache.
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
                    // A null background drops the default dialog frame, so only the image shows.
                    alertImageDialog.getWindow().setBackgroundDrawable(null);
                    alertImageDialog.show();
                }
            });
    }

    private boolean appInstalled(String uri) {
        if (getContext() != null) {
            try {
                // NameNotFoundException means the package is not installed. Every failure,
                // including a detached fragment with no context, reports false.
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
     * The peek card options are shown only when hasAndroidWear2 is false or unset.
     */
    private boolean showPeekCard(){
        if (sharedPrefs.getBoolean("hasAndroidWear2", false)){
            return false;
        } else {
            return true;
        }
    }

    public void setPeekCards() {
        setVisibility(peekCardTextLayout, showPeekCard());
        setVisibility(peekCardRadioGroupLayout, showPeekCard());
    }

    /**
     * These defaults must match those used wherever else the same keys are read. Otherwise a fresh
     * install shows one state here and applies another.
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
        // The default awake time is 5000 ms.
        awakeTime = sharedPrefs.getInt("awakeTime", 5000);
        isDrawCompsSwitch = sharedPrefs.getBoolean("isDrawCompsSwitch", true);
        isBatterySaver = sharedPrefs.getBoolean("isBatterySaver", false);
        dateFormat = sharedPrefs.getInt("dateFormat", 2);
        isAnimated = sharedPrefs.getBoolean("isAnimated", false);
        animationSpeed = sharedPrefs.getInt("animationSpeed", 2);
        setColors();
    }

    private void batterySaverMode(boolean isChecked){
        Log.d("SettingsFragment", "batterySaverMode: "+ isChecked);
        if (isChecked) {
            isBatterySaver = true;
            // The value is only staged with put and never committed in this method, so it persists
            // only if a later commit or apply writes the editor out.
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
            // Unchecking the switch can re-enter this method through onCheckedChanged with false.
            // That re-entry is harmless because this branch only stores false again.
            isBatterySaverSwitch.setChecked(false);
        }
    }

    /**
     * A null view is ignored, so the peek card layouts can be absent from the layout.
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
}
