/*
 * Tests InstallInfo against the app's "MysticSpinner_Prefs" preferences file. A helper backdates
 * the stored install time, which is kept as a string of epoch seconds under "installDate". One
 * test checks that the first CheckInstallDate call records a date and returns false. The other
 * checks that checkForUpgradePrompt returns null until enough time has passed since the install
 * and since the last prompt.
 */
package com.peltera.watchface.mysticspinner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallInfoTest {
    /**
     * Seconds in one day, because both "installDate" and "lastUpgradePrompt" are stored in seconds
     * rather than milliseconds.
     */
    private static final long DAY = 86400L;
    private SharedPreferences prefs;
    private InstallInfo installInfo;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        // The checker reads and writes the same preferences the test edits, so each commit below
        // is visible to its next call.
        installInfo = new InstallInfo(prefs, prefs.edit());
    }

    private void installedDaysAgo(long days) {
        // For example, days = 6 stores now/1000 − 518400. commit writes synchronously, so the next
        // check reads the new value.
        prefs.edit().putString("installDate", String.valueOf(System.currentTimeMillis() / 1000L - days * DAY)).commit();
    }

    @Test
    public void firstStartRecordsTheInstallDate() {
        // With no date stored, the call returns false and writes one for today, which is why zero
        // days follow.
        assertFalse(installInfo.CheckInstallDate());
        assertTrue(prefs.contains("installDate"));
        assertEquals(0, installInfo.getDaysInstalled());
        installedDaysAgo(6);
        assertTrue(installInfo.CheckInstallDate());
    }

    @Test
    public void noUpgradePromptBeforeTwoDaysAndTheNextTwoDaysAfterTheLast() {
        // The prompt at 2 days and none again within 2 days: PremiumRewardsShareTest, through MainActivity.
        installedDaysAgo(1);
        assertNull(installInfo.checkForUpgradePrompt());
        // This marks the first prompt as already shown, just now.
        prefs.edit().putBoolean(InstallInfo.UPGRADE_PROMPT_1, true)
                .putString("lastUpgradePrompt", String.valueOf(System.currentTimeMillis() / 1000L)).commit();
        installedDaysAgo(4);
        // Four days after install but zero days after the last prompt, so there is still no
        // prompt.
        assertNull(installInfo.checkForUpgradePrompt());
        prefs.edit().putString("lastUpgradePrompt", String.valueOf(System.currentTimeMillis() / 1000L - 2 * DAY)).commit();
        assertEquals(InstallInfo.UPGRADE_PROMPT_2, installInfo.checkForUpgradePrompt());
    }
}
