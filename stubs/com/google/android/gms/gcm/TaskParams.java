// Stand-in for com.google.android.gms.gcm.TaskParams (play-services-gcm): names the scheduled task
// that is run.
package com.google.android.gms.gcm;

public class TaskParams {

    private final String tag;

    public TaskParams(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
