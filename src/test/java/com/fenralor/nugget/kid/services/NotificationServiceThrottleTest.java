/*
 * Two push messages arrive within the same twelve hours, with the notifications cleared between
 * them; only the first may post.
 */
package com.fenralor.nugget.kid.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages bring at most one notification in twelve hours.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceThrottleTest {

    @Test
    public void aSecondMessageWithinTwelveHoursPostsNothing() {
        NotificationManager manager = NotificationServiceTest.receiveMessage();
        assertEquals(1, shadowOf(manager).size());
        // Clearing first means the size check below counts only what the second message posts.
        manager.cancelAll();

        NotificationServiceTest.receiveMessage();

        assertEquals(0, shadowOf(manager).size());
    }
}
