// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. Google Fit's entry points.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class Fitness {
    public static final Api HISTORY_API = new Api();
    public static final HistoryApi HistoryApi = new HistoryApi();
}
