// Stand-in for com.google.firebase.FirebaseApp (firebase-common), called under obfuscated names.
// It keeps the application Context once the app initializes it, for the other Firebase stand-ins
// (Auth and Instance ID persistence, Remote Config defaults).
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * getApps(context): empty until initializeApp, then the default app. An app initialized for
     * another Application (a host such as Robolectric makes one per test) does not count.
     */
    public static synchronized List<FirebaseApp> a(Context context) {
        List<FirebaseApp> apps = new ArrayList<>();
        if (instance != null && instance.applicationContext == context.getApplicationContext()) {
            apps.add(instance);
        }
        return apps;
    }

    /** initializeApp(context, options) */
    public static synchronized FirebaseApp a(Context context, d_2 options) {
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /** The default app; throws until the app is initialized, as the SDK does. */
    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
