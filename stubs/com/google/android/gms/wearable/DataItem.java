// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A data item at a wear:// uri; a run builds one to stand for
// what the watch sent.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    public DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
