/*
 * The test checks that app start has scheduled a GCM periodic task for DbUpdateService with a
 * 12-hour period. It then runs onRunTask twice with the same params, first without and then with
 * the storage permission, and checks the result code and whether the auto update intent was
 * started.
 */
package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start schedules the periodic task every 12 hours; the task starts the auto update, and asks to be run again later while the
 * storage permission is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUpdateServiceTest {

    @Test
    public void scheduledAtStartReschedulesWithoutStoragePermissionThenStartsTheUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes the first scheduled task, which app start queued when Robolectric created the
        // application.
        PeriodicTask scheduled = GcmNetworkManager.getInstance(app).getScheduledTasks().get(0);
        assertEquals(DbUpdateService.class.getName(), scheduled.getServiceName());
        // The period is in seconds: 12 * 60 * 60 = 43200.
        assertEquals(12 * 60 * 60, scheduled.getPeriod());
        TaskParams task = new TaskParams(scheduled.getTag());

        // Without WRITE_EXTERNAL_STORAGE the task asks to be rescheduled, and the next assert
        // shows it started no service.
        assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, Robolectric.buildService(DbUpdateService.class).create().get().onRunTask(task));
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fresh service instance runs the same task; once the permission is granted, it succeeds
        // and starts the update.
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, Robolectric.buildService(DbUpdateService.class).create().get().onRunTask(task));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoUpdateDataService.class.getName(), started.getComponent().getClassName());
        // The extra tells the update which trigger started it.
        assertEquals("DbUpdateService", started.getStringExtra("extra_trigger"));
    }
}
