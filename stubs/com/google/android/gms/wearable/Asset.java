// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A blob sent along with a data item.
package com.google.android.gms.wearable;

public class Asset {
    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }
}
