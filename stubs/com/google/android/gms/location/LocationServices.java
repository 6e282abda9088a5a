// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. The fused location provider's entry points.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
