// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging). There is no
// push server: topic subscriptions are only logged.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** subscribeToTopic(topic) */
    public void a(String topic) {
        Log.d("FirebaseMessaging", "Subscribed to topic " + topic);
    }
}
