// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. The fused location provider: a request is answered with
// Android's LocationManager's last known fix (GPS, then network, then passive).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /**
     * At most one fix, given before returning, and none when no provider has one.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                listener.onLocationChanged(location);
                return;
            }
        }
    }
}
