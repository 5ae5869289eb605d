/*
 * Runs the auto-update from the Google Play services GCM network manager on a 12-hour period.
 * schedule registers the periodic task under a fixed tag. Each run of onRunTask starts
 * AutoUpdateDataService once storage write permission is granted.
 */
package com.fenralor.nugget.kid.services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;

public class DbUpdateService extends GcmTaskService {
    private static final String logTag = DbUpdateService.class.getSimpleName();
    /**
     * Built from the Package object's string form plus the suffix; schedule uses it to name the
     * task.
     */
    private static final String PERIODIC_TASK_TAG = DbUpdateService.class.getPackage() + ".db_update_periodic_task";

    private Context context = AppManager.getInstance().getContext();

    /** Schedules this task under its tag, every 12 hours, as often as the update may run. */
    public static void schedule(Context context) {
        GcmNetworkManager.getInstance(context).schedule(new PeriodicTask.Builder()
                .setService(DbUpdateService.class)
                .setTag(PERIODIC_TASK_TAG)
                .setPeriod(12 * 60 * 60)
                .build());
    }

    /**
     * Without write permission, the run returns RESULT_RESCHEDULE. Otherwise it reports success as
     * soon as the service start is requested, without waiting for the update, passing
     * "DbUpdateService" as the trigger.
     */
    @Override
    public int onRunTask (final TaskParams taskParams) {
        int result = GcmNetworkManager.RESULT_SUCCESS;
        final int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ContentHelper.logErrorMessage(logTag, "External storage write permission not set.");
            return GcmNetworkManager.RESULT_RESCHEDULE;
        } else {
            ContentHelper.logInfo(logTag, "starting firebase service");
            AutoUpdateDataService.startAutoUpdate(this, logTag);
        }
        return result;
    }
}
