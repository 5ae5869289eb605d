// Stand-in for com.google.firebase.crash.FirebaseCrash (firebase-crash): reports go to the log.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported non-fatal exception", throwable);
    }
}
