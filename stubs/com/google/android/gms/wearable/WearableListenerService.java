// Stand-in for Google Play services, a host program on the phone that talks to the watch and to
// Google's servers; it is not here. The base of a service the host calls with the data items the
// watch sent; here a run calls onDataChanged itself.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    /**
     * No binder is returned, unlike Wear, so nothing can bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
