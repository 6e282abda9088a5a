// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. Receives a location fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
