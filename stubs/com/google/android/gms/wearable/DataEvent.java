// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. A changed data item in a DataEventBuffer; valid until its
// buffer is released.
package com.google.android.gms.wearable;

public class DataEvent {
    public static final int TYPE_CHANGED = 1;

    private final DataEventBuffer buffer;
    private final DataItem dataItem;

    DataEvent(DataEventBuffer buffer, DataItem dataItem) {
        this.buffer = buffer;
        this.dataItem = dataItem;
    }

    public boolean isDataValid() {
        return !buffer.released;
    }

    /**
     * A deletion is never reported.
     */
    public int getType() {
        return TYPE_CHANGED;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
