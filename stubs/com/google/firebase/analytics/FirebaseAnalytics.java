// Stand-in for com.google.firebase.analytics.FirebaseAnalytics (firebase-analytics). Nothing is sent
// anywhere: while collection is enabled, events and user properties go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            Log.d(TAG, "event " + name + " " + params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (enabled) {
            Log.d(TAG, "user property " + name + "=" + value);
        }
    }
}
