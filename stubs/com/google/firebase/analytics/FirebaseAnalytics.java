// Stand-in for Firebase Analytics, a cloud service reached through Google Play services, a host
// program on the phone that talks to Google's servers; it is not here. Each logged event is written
// to the log and kept, by name, in loggedEvents.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    public static final List<String> loggedEvents = new ArrayList<>();

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.d("FirebaseAnalytics", "logEvent: " + name + " " + params);
        loggedEvents.add(name);
    }
}
