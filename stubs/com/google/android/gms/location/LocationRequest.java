// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. How often and how precisely to locate; the last known fix is
// handed on whatever is asked.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }
}
