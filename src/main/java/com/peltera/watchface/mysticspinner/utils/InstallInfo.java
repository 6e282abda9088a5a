/*
 * Measures how long the app has been installed and picks which upgrade prompt, if any, is due,
 * keeping its state in SharedPreferences. CheckInstallDate stores the install time as Unix seconds
 * under "installDate", and getDaysInstalled and checkForUpgradePrompt parse that value, so it must
 * already be set. Prompt choice combines day thresholds, per-prompt shown flags read from the
 * UPGRADE_PROMPT_* keys, and the days since "lastUpgradePrompt". This class reads those flags and
 * that time but never writes them.
 */
package com.peltera.watchface.mysticspinner.utils;

import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InstallInfo {

    private final String TAG = "InstallInfo";
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
    /**
     * One day in milliseconds, used to turn time differences into whole days.
     */
    private static final long ONE_DAY = 86400000L;
    /**
     * CheckInstallDate reports true only once more than this many whole days have passed.
     */
    private static int feedbackTimeFrame = 5;
    private SharedPreferences sharedPrefs;
    private SharedPreferences.Editor prefEditor;

    // Upgrade Prompt variables
    private static long upgradePrompt1 = 2;  // User is at least 2 days old.
    private static long upgradePrompt2 = 4;  // User is at least 4 days old.
    private static long upgradePrompt3 = 6;  // User is at least 6 days old.
    private static long upgradePrompt4 = 8;  // User is at least 8 days old.
    private static long additionalDays = 2; // Minimum days between prompts.

    public static final String UPGRADE_ACTION = "upgradeAction";
    public static final String UPGRADE_PROMPT_1 = "upgradePrompt_1";
    public static final String UPGRADE_PROMPT_2 = "upgradePrompt_2";
    public static final String UPGRADE_PROMPT_3 = "upgradePrompt_3";
    public static final String UPGRADE_PROMPT_4 = "upgradePrompt_4";

    public InstallInfo(SharedPreferences sharedPrefs, SharedPreferences.Editor prefEditor){
        this.sharedPrefs = sharedPrefs;
        this.prefEditor = prefEditor;
    }
    public long getDaysInstalled(){
        String installDate = sharedPrefs.getString("installDate", null);
        Date startDate = new Date(Long.parseLong(installDate) * 1000L);
        Date endDate = new Date();
        // Integer division truncates, so 47 hours counts as 1 day; a stored time in the future
        // gives zero or a negative count.
        long daysInstalled = (endDate.getTime() - startDate.getTime()) / ONE_DAY;
        return daysInstalled;
    }
    public boolean CheckInstallDate(){
        // Check for install date
        String installDate = sharedPrefs.getString("installDate", null);
        if (installDate == null){
            // Set New install date
            long unixTime = System.currentTimeMillis() / 1000L;
            // commit writes synchronously; the first call records the date and returns false.
            prefEditor.putString("installDate", String.valueOf(unixTime)).commit();
        }else {
            long daysInstalled = getDaysInstalled();
            // With 6 days installed this returns true; with exactly 5 it returns false.
            if (daysInstalled > feedbackTimeFrame) {
                return true;
            }
        }
        return false;
    }

    public String checkForUpgradePrompt(){
        long installDays = getDaysInstalled();
        // Prompts are tried in order, and the first whose threshold is met, whose flag is unset
        // and for which okToPrompt holds wins. For example, at 5 days with prompt 1 flagged,
        // prompt 2 unflagged and the last prompt 3 days ago, the result is UPGRADE_PROMPT_2.
        if (installDays >= upgradePrompt1 && !sharedPrefs.getBoolean(UPGRADE_PROMPT_1, false) && okToPrompt()){
            return UPGRADE_PROMPT_1;
        }else if (installDays >= upgradePrompt2 && !sharedPrefs.getBoolean(UPGRADE_PROMPT_2, false) && okToPrompt()){
            return UPGRADE_PROMPT_2;
        }else if (installDays >= upgradePrompt3 && !sharedPrefs.getBoolean(UPGRADE_PROMPT_3, false) && okToPrompt()){
            return UPGRADE_PROMPT_3;
        }else if (installDays >= upgradePrompt4){
            if (!sharedPrefs.getBoolean(UPGRADE_PROMPT_4, false) && okToPrompt()) {
                return UPGRADE_PROMPT_4;
            }else if (okToPrompt()){
                return UPGRADE_PROMPT_4;
            }
        }
        return null;
    }

    private long getDaysSinceLastPrompted(){
        String lastPrompted = sharedPrefs.getString("lastUpgradePrompt", null);
        if (lastPrompted == null){
            // -1 means no prompt has been recorded yet, and okToPrompt treats that as allowed.
            return -1;
        }else{
            Date startDate = new Date(Long.parseLong(lastPrompted) * 1000L);
            Date endDate = new Date();
            long daysSincePrompted = (endDate.getTime() - startDate.getTime()) / ONE_DAY;
            return daysSincePrompted;
        }
    }
    private boolean okToPrompt(){
        long daysSincePrompted = getDaysSinceLastPrompted();
        // A last prompt 1 day ago blocks prompting; one 2 or more days ago allows it.
        return (daysSincePrompted == -1 || daysSincePrompted >= additionalDays);
    }
}
