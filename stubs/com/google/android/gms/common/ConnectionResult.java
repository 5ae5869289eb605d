// Stand-in for com.google.android.gms.common.ConnectionResult (play-services-basement): the result
// code of a connection or availability check.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /** getErrorCode() */
    public int e() {
        return errorCode;
    }
}
