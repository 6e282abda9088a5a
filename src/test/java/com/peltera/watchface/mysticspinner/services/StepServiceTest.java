/*
 * Tests that StepService, started with the "getSteps" action, sums the day's counts recorded in
 * HistoryApi and stores the sum as "stepsTotal" in preferences. It also checks that an empty day,
 * or a start with no action, leaves the stored value alone. The recorded counts are static, so
 * setUp clears them before each test.
 */
package com.peltera.watchface.mysticspinner.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.fitness.HistoryApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MysticSpinner_Prefs", Context.MODE_PRIVATE);
        HistoryApi.stepCounts.clear();
    }

    private void getSteps() {
        // Builds the service with the action intent and runs onStartCommand, then idles the main
        // looper so that posted result handling finishes before the asserts.
        Robolectric.buildService(StepService.class, new Intent("getSteps")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getStepsStoresTheDaysTotal() {
        long now = System.currentTimeMillis();
        // Two entries at the same time are summed: 1200 + 34 = 1234.
        HistoryApi.recordSteps(now, 1200);
        HistoryApi.recordSteps(now, 34);
        getSteps();
        assertEquals(1234, prefs.getInt("stepsTotal", -1));
    }

    @Test
    public void nothingRecordedKeepsTheStoredTotal() {
        prefs.edit().putInt("stepsTotal", 77).commit();
        getSteps();
        // The 77 survives when nothing is recorded, so an empty read does not write 0.
        assertEquals(77, prefs.getInt("stepsTotal", -1));
    }

    @Test
    public void startWithoutActionReadsNothing() {
        HistoryApi.recordSteps(System.currentTimeMillis(), 500);
        Robolectric.buildService(StepService.class, new Intent()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The -1 default shows the key was never written, even though 500 steps were recorded.
        assertEquals(-1, prefs.getInt("stepsTotal", -1));
    }
}
