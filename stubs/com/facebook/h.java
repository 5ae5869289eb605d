// Stand-in for FacebookSdk (facebook-core), called under its obfuscated name com.facebook.h. No
// Facebook app id or network here: it only records the settings the app makes.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

public final class h {

    private static final Set<p> loggingBehaviors = EnumSet.noneOf(p.class);
    private static Context applicationContext;
    private static boolean debugEnabled;

    private h() {
    }

    /** sdkInitialize(context) */
    public static synchronized void a(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** setIsDebugEnabled(enabled) */
    public static synchronized void a(boolean enabled) {
        debugEnabled = enabled;
    }

    /** addLoggingBehavior(behavior) */
    public static synchronized void a(p behavior) {
        loggingBehaviors.add(behavior);
    }
}
