// Stand-in for AppEventsLogger (facebook-core), called under its obfuscated name
// com.facebook.appevents.g. No events are sent anywhere.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public final class g {

    private g() {
    }

    /** activateApp(application) */
    public static void a(Application application) {
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName());
    }
}
