// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. Names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api {
}
