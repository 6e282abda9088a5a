package com.peltera.watchface.mysticspinner.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;

/**
 * Settings screen whose colour and widget controls start locked for non-premium users and are
 * unlocked one group at a time by unlockColors and unlockWidget.
 */
public class SettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{
    /**
     * Static, so every instance of this fragment reads the same preferences object; it must be
     * assigned before displayRewards or unlockWidget runs, or those calls throw.
     */
    private static SharedPreferences sharedPrefs;

    private boolean isPremium;
    private boolean isWallpaperTintSwitch;
    private boolean isWidgetUnlocked;
    private boolean isColorsUnlocked;

    private ArrayList<ImageButton> widgetButtonsArrayList;

    private ImageButton backgroundColorImageButton,
            background1ColorImageButton,
            background2ColorImageButton,
            highlightColorImageButton,
            highlight1ColorImageButton,
            highlight2ColorImageButton,
            glowColorImageButton,
            glow1ColorImageButton,
            glow2ColorImageButton,
            ambientColorImageButton,
            numberColorImageButton,
            textColorImageButton,
            text1ColorImageButton,
            text2ColorImageButton,
            clockHandsColorImageButton,
            secondsColorImageButton,
            minutesColorImageButton,
            hoursColorImageButton,
            topWallpaperButton,
            middleWallpaperButton,
            bottomWallpaperButton,
            setLiveWallpaperButton,
            largeWallpaperButton,
            smallWallpaperButton;

    private ImageView wallpaperImageView;

    private TextView backgroundColorTextView,
            background1ColorTextView,
            background2ColorTextView,
            highlightColorTextView,
            highlight1ColorTextView,
            highlight2ColorTextView,
            glowColorTextView,
            glow1ColorTextView,
            glow2ColorTextView,
            ambientColorTextView,
            numbersColorTextView,
            textColorTextView,
            text1ColorTextView,
            text2ColorTextView,
            clockHandsColorTextView,
            secondsColorTextView,
            minutesColorTextView,
            hoursColorTextView,
            themeTextView,
            frameTextView,
            wallpaperTextView,
            placementTextView,
            wallpaperTintTextView;

    private Button loadColorsButton, saveColorsButton;

    private Switch wallpaperTintSwitch;

    private RelativeLayout widgetRewardsRelativeLayout;
    private RelativeLayout colorsRewardsRelativeLayout;

    /**
     * The reward panels show only while the "displayRewardsVideo" preference is true and the user
     * is not premium; a missing preference counts as false, so they stay hidden. The null checks
     * let this run before the layouts are bound.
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
     * Opens MainActivity with the "displayRewardsAd" action, passing i as "rewardsAdAction". Only
     * 0 and 1 start anything; any other value returns without launching.
     */
    private void displayRewardsVideo(int i) {
        Intent rewardsAdIntent = new Intent(getContext(), MainActivity.class);
        switch (i) {
            case 0:
                rewardsAdIntent.setAction("displayRewardsAd");
                // NEW_TASK is set on both branches, so the activity start does not depend on the
                // fragment's context being an activity.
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
     * Unlocks the widget group after a reward: logs the "rewards_widget_reward" event, hides the
     * widget reward panel and enables the frame, wallpaper, placement and tint controls. The views
     * and widgetButtonsArrayList must already be bound, because none of them is null-checked here.
     */
    public void unlockWidget() {
        FirebaseAnalytics.getInstance(getContext()).logEvent("rewards_widget_reward", new Bundle());

        isWidgetUnlocked = true;
        widgetRewardsRelativeLayout.setVisibility(View.GONE);

        frameTextView.setTextAppearance(getContext(), R.style.PlainText);
        wallpaperTextView.setTextAppearance(getContext(), R.style.PlainText);
        wallpaperTintTextView.setTextAppearance(getContext(), R.style.PlainText);
        placementTextView.setTextAppearance(getContext(), R.style.PlainText);

        // Enables every widget button at full opacity first, so toggleWidgetButtons then starts
        // from a uniform state.
        for (int i = 0; i < widgetButtonsArrayList.size(); i++) {
            widgetButtonsArrayList.get(i).setEnabled(true);
            widgetButtonsArrayList.get(i).setAlpha(1.0f);
        }

        // Re-applies the saved widget image choice, defaulting to 0 when none is stored, after the
        // buttons have been reset to full opacity.
        toggleWidgetButtons(sharedPrefs.getInt("widgetImage", 0));

        largeWallpaperButton.setEnabled(true);
        smallWallpaperButton.setEnabled(true);
        wallpaperImageView.setEnabled(true);
        wallpaperImageView.setAlpha(1.0f);
        topWallpaperButton.setEnabled(true);
        middleWallpaperButton.setEnabled(true);
        bottomWallpaperButton.setEnabled(true);
        setLiveWallpaperButton.setEnabled(true);
        // setWallpaperButtons runs after all wallpaper buttons are enabled, and the live wallpaper
        // button is tinted white after that.
        setWallpaperButtons();
        setButtonColorOverlay(setLiveWallpaperButton, getContext().getResources().getColor(R.color.white));
        wallpaperTintSwitch.setEnabled(true);
        // Restores the switch to the remembered tint state rather than leaving its default. This
        // call may fire onCheckedChanged if this fragment is the switch's listener.
        wallpaperTintSwitch.setChecked(isWallpaperTintSwitch);
        wallpaperTintSwitch.setTextAppearance(getContext(), R.style.PlainText);
    }

    /**
     * Unlocks the colour group after a reward: logs the "rewards_colors_reward" event, hides the
     * colour reward panel, restores the plain text style and full opacity on every colour label
     * and picker, and enables loading and saving colour sets. Each view must already be bound.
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

        // Alpha is reset to 1.0 separately from enabling, since setEnabled does not change a
        // view's opacity.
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
}
