// Stand-in for com.google.android.gms.gcm.GcmTaskService (play-services-gcm): a service whose
// onRunTask does a scheduled task. No scheduler runs here; a test may call onRunTask.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {

    /** Does the task; returns a GcmNetworkManager result code. */
    public abstract int onRunTask(TaskParams params);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
