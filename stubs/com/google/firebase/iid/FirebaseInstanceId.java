// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid), called under real and
// obfuscated names. The instance token is made once and kept in the SharedPreferences of the
// FirebaseApp context.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** getInstance() */
    public static FirebaseInstanceId a() {
        return getInstance();
    }

    /** getToken(): this installation's token. */
    public synchronized String d() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase_iid_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
