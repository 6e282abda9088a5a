// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A day's total of one kind of data.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

public class DailyTotalResult {
    private final Status status;
    private final DataSet total;

    public DailyTotalResult(Status status, DataSet total) {
        this.status = status;
        this.total = total;
    }

    public Status getStatus() {
        return status;
    }

    public DataSet getTotal() {
        return total;
    }
}
