package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.TaskParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 21: the periodic task starts the auto update, and asks to be run again later while the
 * storage permission is missing.
 */
@RunWith(RobolectricTestRunner.class)
public class DbUpdateServiceTest {

    @Test
    public void reschedulesWithoutStoragePermissionThenStartsTheUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        TaskParams task = new TaskParams("com.fenralor.nugget.kid.services.db_update_periodic_task");

        assertEquals(GcmNetworkManager.RESULT_RESCHEDULE, Robolectric.buildService(DbUpdateService.class).create().get().onRunTask(task));
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(GcmNetworkManager.RESULT_SUCCESS, Robolectric.buildService(DbUpdateService.class).create().get().onRunTask(task));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoUpdateDataService.class.getName(), started.getComponent().getClassName());
        assertEquals("DbUpdateService", started.getStringExtra("extra_trigger"));
    }
}
