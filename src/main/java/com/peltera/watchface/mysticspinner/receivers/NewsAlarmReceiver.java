package com.peltera.watchface.mysticspinner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.peltera.watchface.mysticspinner.utils.DownloadNewsTask;

/**
 * Runs the background news check when the news alarm goes off.
 */
public class NewsAlarmReceiver extends BroadcastReceiver {
    private final String TAG = "NewsAlarmReceiver";

    /**
     * Any broadcast that reaches this receiver starts a check. The intent and its action are not
     * looked at.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: news check");
        // The constructor starts the download; new items are notified
        new DownloadNewsTask(context, true);
    }
}
