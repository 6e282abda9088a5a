// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. The Wear data layer's entry points.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public class Wearable {
    public static final Api API = new Api();
    public static final DataApi DataApi = new DataApi();
}
