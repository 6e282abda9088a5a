// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. The changed data items handed to
// WearableListenerService.onDataChanged; a run builds one from the items the watch sent. Once
// released it holds no events, so iteration stops.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final List<DataEvent> events = new ArrayList<>();
    boolean released;

    public DataEventBuffer(DataItem... items) {
        for (DataItem item : items) {
            events.add(new DataEvent(this, item));
        }
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return new Iterator<DataEvent>() {
            private int next;

            @Override
            public boolean hasNext() {
                return !released && next < events.size();
            }

            @Override
            public DataEvent next() {
                return events.get(next++);
            }
        };
    }

    public void release() {
        released = true;
    }
}
