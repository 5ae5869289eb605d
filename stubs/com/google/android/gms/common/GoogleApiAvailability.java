// Stand-in for com.google.android.gms.common.GoogleApiAvailability (play-services-base). The Play
// services stand-ins need no Play services app, so they are always available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public String getErrorString(int errorCode) {
        return errorCode == ConnectionResult.SUCCESS ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + errorCode + ")";
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
