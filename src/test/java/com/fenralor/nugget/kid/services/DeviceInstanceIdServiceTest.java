/*
 * The test signs in through a helper that returns the user record's path and sets the flags for an
 * already saved record and topic. It then runs onTokenRefresh, idles the main looper and reads the
 * record back, checking both the token and the school uid.
 */
package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenralor.nugget.StoredValue;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.FirebaseUserDataSaverTest;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * A new push token is written into the signed-in user's record, even when the record was
 * saved before.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceInstanceIdServiceTest {

    @Test
    public void tokenRefreshWritesTheTokenIntoTheUserRecord() {
        String path = FirebaseUserDataSaverTest.signInAndGetRecordPath();
        // These flags model a record that was saved before, so the test shows that a token refresh
        // still writes the record.
        Prefs.setSchoolDataSaved(true);
        Prefs.markNotiTopicRegistered();

        Robolectric.buildService(DeviceInstanceIdService.class).create().get().onTokenRefresh();
        // Runs main-looper work posted by the write before the record is read.
        shadowOf(Looper.getMainLooper()).idle();

        Map<?, ?> record = (Map<?, ?>) StoredValue.read(path);
        assertEquals(FirebaseInstanceId.getInstance().d(), record.get("fcmToken"));
        // The write also carries the stored school user uuid, not only the token.
        assertEquals(Prefs.getSchoolUserUuid(), record.get("schoolUid"));
    }
}
