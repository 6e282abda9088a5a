/*
 * All work happens in the constructor. It finds the news item with the highest id, compares it
 * with "lastNewsId" in shared preferences, and when that id is higher it notifies if asked and
 * stores the new id. Passing notify as false marks the newest item as seen without a notification.
 */
package com.peltera.watchface.mysticspinner.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.data.NewsUpdate;

import java.util.ArrayList;

/**
 * Compares the newest news item (highest id) with the last one seen, notifies about it when
 * asked to, and records it as seen.
 */
public class NewsNotification {
    private final String TAG = "NewsNotification";
    private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    private final String CHANNEL_ID = "notificationChannelNews";
    private static final int NOTIFICATION_ID_NEWS = 10011;

    public NewsNotification(Context context, ArrayList<NewsUpdate> newsUpdates, boolean notify) {
        // A null context or an empty list returns before shared preferences are read or written.
        if (context == null || newsUpdates.size() < 1) {
            return;
        }
        NewsUpdate newest = newsUpdates.get(0);
        // A full scan, so list order does not matter; on equal ids the earlier item is kept, since
        // only a strictly greater id replaces it.
        for (NewsUpdate item : newsUpdates) {
            if (item.getId() > newest.getId()) {
                newest = item;
            }
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // With nothing stored, -1 makes any id of 0 or more new. Stored 5 and newest 5 does
        // nothing; newest 7 notifies and stores 7.
        if (newest.getId() <= sharedPrefs.getInt("lastNewsId", -1)) {
            Log.d(TAG, "No new news");
            return;
        }

        if (notify) {
            Utils.displayNotification(context, NOTIFICATION_ID_NEWS, Utils.createNotification(context, CHANNEL_ID,
                    newest.getTitle(), newest.getMessage(), true, R.drawable.ic_notification));
        }
        // Stored whether or not a notification was shown.
        sharedPrefs.edit().putInt("lastNewsId", newest.getId()).commit();
    }
}
