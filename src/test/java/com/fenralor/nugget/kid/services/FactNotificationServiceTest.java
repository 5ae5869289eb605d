/*
 * receiveAlarm stands in for the alarm. It delivers a "fact_alarm" broadcast, takes the intent
 * that started FactNotificationService, runs that intent synchronously and idles the main looper.
 * The test writes a fact to the "news" node and checks notification 200 and the screen it opens.
 * It then backdates the last notice by thirteen hours and runs the alarm twice more: first with
 * the same fact, which must post nothing, then with a newer fact, whose notice must open that
 * fact.
 */
package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.activities.ImageFullScreenActivity;
import com.fenralor.nugget.kid.receivers.NotificationReceiver;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The alarm broadcast starts the fact service, which posts the news node's fact; the same
 * fact half a day later is not posted again, and a newer fact's notice opens that fact.
 */
@RunWith(RobolectricTestRunner.class)
public class FactNotificationServiceTest {

    private static void receiveAlarm(Application app) {
        // The receiver must route this action to the fact service; the next line fails if it
        // started something else.
        new NotificationReceiver().onReceive(app, new Intent("fact_alarm"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FactNotificationService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the notification exists once
        // the looper idles.
        Robolectric.buildIntentService(FactNotificationService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postsTheFactOfTheDayOnceAndNotItsRepeat() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> news = new HashMap<>();
        news.put("title", "Octopuses have three hearts");
        news.put("imagePath", "facts/octopus");
        FirebaseDatabase.getInstance().getReference("news").setValue(news);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        receiveAlarm(app);

        // The fact notice is posted under id 200.
        Notification notification = shadowOf(manager).getNotification(200);
        assertNotNull(notification);
        assertEquals("Octopuses have three hearts", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's channel must exist in the manager, so the service must create it
        // before posting.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ImageFullScreenActivity.class.getName(), opens.getComponent().getClassName());
        // The extra keys are prefixed with the activity's class name.
        assertTrue(opens.getBooleanExtra(ImageFullScreenActivity.class.getName() + ".is_notification", false));
        assertTrue(opens.getStringExtra(ImageFullScreenActivity.class.getName() + ".gif_url").contains("facts/octopus"));

        // thirteen hours later the news node still holds the same fact
        manager.cancelAll();
        // 13 * 3600 * 1000 = 46,800,000 ms, which is more than half a day ago. Time alone
        // therefore does not block this alarm, and the empty manager afterwards shows that the
        // same fact is what blocks it.
        Prefs.setFactNotified(System.currentTimeMillis() - 13 * 3600 * 1000L);
        receiveAlarm(app);

        assertEquals(0, shadowOf(manager).size());

        // a newer fact, while the first notice's intent was never sent, opens the newer fact
        news.put("imagePath", "facts/bee");
        // Both the image path and the title change, so this counts as a different fact.
        news.put("title", "Bees dance to give directions");
        FirebaseDatabase.getInstance().getReference("news").setValue(news);
        // Backdated again, so the only change from the blocked run is the fact itself.
        Prefs.setFactNotified(System.currentTimeMillis() - 13 * 3600 * 1000L);
        receiveAlarm(app);

        // Notification 200 must now open the newer fact's image.
        opens = shadowOf(shadowOf(manager).getNotification(200).contentIntent).getSavedIntent();
        assertTrue(opens.getStringExtra(ImageFullScreenActivity.class.getName() + ".gif_url").contains("facts/bee"));
    }
}
