/*
 * Calls the receiver's onReceive directly with a connectivity action intent after saving a birth
 * year. It then checks the next service intent that Robolectric recorded as started: the auto
 * update service, with the app-start trigger extra. No looper idling is done, so the service must
 * be started inside onReceive itself.
 */
package com.fenralor.nugget.kid.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.services.AutoUpdateDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A connectivity change, once the child's birth year is known, starts the auto update as
 * an app start.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityReceiverTest {

    @Test
    public void connectivityStartsTheAutoUpdate() {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.setBirthYear(2016);

        new NetworkConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // getNextStartedService returns null when nothing was started, in which case the next line
        // fails with a NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutoUpdateDataService.class.getName(), started.getComponent().getClassName());
        assertEquals("Notification_Trigger_App_Start", started.getStringExtra("extra_trigger"));
    }
}
