// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A data item to be put, with its assets in its DataMap.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
    final Uri uri;
    final DataMap dataMap;

    PutDataRequest(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public PutDataRequest setUrgent() {
        return this;
    }

    public Asset getAsset(String key) {
        return dataMap.getAsset(key);
    }
}
