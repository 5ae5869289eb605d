// Stand-in for com.google.android.gms.common.api.Status (play-services-basement): the status code of
// a Google Sign-In result. The stand-in sign-in never needs a resolution.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** getStatusCode() */
    public int a() {
        return statusCode;
    }

    public PendingIntent getResolution() {
        return null;
    }

    /** getResolution() */
    public PendingIntent g() {
        return getResolution();
    }
}
