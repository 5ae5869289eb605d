/*
 * receiveMessage is shared with the throttle and auto update tests. It saves one book item,
 * delivers a push message to NotificationService, idles the main looper and returns the
 * notification manager. The test checks that notification 300 names the item with a "Read Book! "
 * prefix and opens CategoryStream on the item's category, scrolled to its dataId.
 */
package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.kid.rhymes.CategoryStream;
import com.fenralor.nugget.model.ContentItem2;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * A push message brings the content notification of an item the child has not seen, which
 * opens its category scrolled to it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    static NotificationManager receiveMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // The item's category "ibook" is where the notice must lead, and its title feeds the
        // notification's title.
        new ContentRepository(app).saveContent(new ContentItem2("Tiny Turtle", "tiny_turtle", "http://localhost/t.png",
                "ibook", 1, "ibook", "book", false, "", "", false, 0, "A turtle story", 0L), true);
        Robolectric.buildService(NotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("dataId", "x")));
        // Runs the work the service posted to the main looper, so the notification exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void postsTheNotificationOfAnUnseenItem() {
        Notification notification = shadowOf(receiveMessage()).getNotification(300);

        assertNotNull(notification);
        // The title is the fixed prefix "Read Book! " followed by the item's title.
        assertEquals("Read Book! Tiny Turtle", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CategoryStream.class.getName(), opens.getComponent().getClassName());
        assertEquals("ibook", opens.getStringExtra("category"));
        // The extra makes CategoryStream scroll to the notified item.
        assertEquals("tiny_turtle", opens.getStringExtra("scroll_to_dataId"));
    }
}
