/*
 * Checks what application start-up leaves behind and how the session timer reports to analytics.
 * The Robolectric runner creates NuggetApplication and runs its onCreate before each test, so the
 * first test only inspects the AppManager singleton and the shared preferences it filled in. The
 * second test drives the session timer by advancing the main looper's clock and reads the
 * analytics events back from the log.
 */
package com.fenralor.nugget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fenralor.nugget.helpers.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.UUID;

/**
 * The app start, and its analytics and session timing: what NuggetApplication.onCreate
 * leaves behind for the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class NuggetApplicationTest {

    @Test
    public void onCreateBuildsTheManagersAndStoresTheUserIds() {
        // The runner has already built the application from the manifest, so every manager below
        // must exist without the test calling onCreate itself.
        assertTrue(RuntimeEnvironment.getApplication() instanceof NuggetApplication);
        AppManager manager = AppManager.getInstance();
        assertNotNull(manager.getHistoryStore());
        assertNotNull(manager.getInventoryLoader());
        assertNotNull(manager.getBackgroundAssetLoader());
        assertNotNull(manager.getSessionTimer());
        assertNotNull(manager.getAnalyticsTracker());
        assertNotNull(manager.getUserSession());
        assertNotNull(manager.getEventBus());
        assertNotNull(manager.getRemoteConfig());
        assertNotNull(manager.getSoundManager());
        assertNotNull(manager.getDownloadQueue());
        assertNotNull(manager.getCloudinary());

        SharedPreferences prefs = Prefs.getPrefs();
        String userId = prefs.getString("school_user_uuid", "");
        String deviceId = prefs.getString("android_id", "");
        // A UUID string is 32 hex digits plus 4 hyphens, so any stored id has 36 characters.
        assertEquals(36, userId.length());
        // With no device id stored there is nothing to derive from, so only the length check
        // applies.
        if (!deviceId.isEmpty()) {
            // The user id is the name-based UUID of the device id's bytes, so the same device
            // always yields the same user id.
            assertEquals(UUID.nameUUIDFromBytes(deviceId.getBytes()).toString(), userId);
        }
        // A fresh install records its first version, and the test expects 319.
        assertEquals(319, prefs.getInt("user_first_version", -1));
        // analytics profile and push registration ran
        assertTrue(prefs.getBoolean("mixpanel_userdetail_updated", false));
        assertTrue(prefs.getLong("user_create_time", 0) > 0);
        assertTrue(prefs.getBoolean("mixpanel_notification_registered", false));
    }

    @Test
    public void sessionTimerSendsSecondsAndMinuteEventsToAnalytics() {
        Handler handler = new Handler(Looper.getMainLooper());
        AppManager.getInstance().getSessionTimer().start(handler);

        // idleFor advances the paused main looper's clock and runs each delayed post that falls
        // due, so after 10 s the 10-second event is logged but not the 30-second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(analyticsLog().contains("event Seconds_10 "));
        assertTrue(!analyticsLog().contains("event Seconds_30 "));
        // Another 50 s brings the total to 60 s, which covers the 30-second event and the first
        // minute, logged with the value 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(analyticsLog().contains("event Seconds_30 "));
        assertTrue(analyticsLog().contains("event Minute_Spent "));
        assertTrue(analyticsLog().contains("Minute_Spent=1"));
        // Pausing stops the timer from posting more callbacks to the handler after the test ends.
        AppManager.getInstance().getSessionTimer().pause(handler);
    }

    /**
     * Joins every message logged under the FirebaseAnalytics tag, one per line, so the checks can
     * search for text such as "event Seconds_10 ", whose trailing space keeps a longer event name
     * from matching.
     */
    private static String analyticsLog() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }
}
