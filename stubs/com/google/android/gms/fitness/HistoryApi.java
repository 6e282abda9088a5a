// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. Google Fit's history: stepCounts holds the step counts recorded
// (a run records them with recordSteps); readDailyTotal sums today's into one point.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryApi {
    // Each entry is {time in millis, steps}.
    public static final List<long[]> stepCounts = new ArrayList<>();

    public static void recordSteps(long timeMillis, int steps) {
        stepCounts.add(new long[] {timeMillis, steps});
    }

    // The step count is the only type recorded here.
    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, 1);
        long end = day.getTimeInMillis();

        int steps = 0;
        boolean counted = false;
        for (long[] count : stepCounts) {
            if (count[0] >= start && count[0] < end) {
                steps += count[1];
                counted = true;
            }
        }
        List<DataPoint> total = new ArrayList<>();
        if (counted) {
            total.add(new DataPoint(steps));
        }
        return new PendingResult<>(new DailyTotalResult(new Status(0, "SUCCESS"), new DataSet(total)));
    }
}
