// Stand-in for com.google.android.gms.gcm.GcmNetworkManager (play-services-gcm): the result codes a
// GcmTaskService returns from onRunTask.
package com.google.android.gms.gcm;

public final class GcmNetworkManager {

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;

    private GcmNetworkManager() {
    }
}
