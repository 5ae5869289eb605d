/*
 * Sets a birth year and a content view count of 3, then signs in anonymously and idles so the
 * sign-in can complete before the home menu starts. After setup the latest dialog must be the
 * rating prompt. Setting four stars and advancing the clock 400 ms lets the delayed reaction run.
 * The dialog then closes, a VIEW intent for the market details URI is started, and the prompt is
 * marked disabled in prefs.
 */
package com.fenralor.nugget.kid.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.google.firebase.auth.FirebaseAuth;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** At the third content view the rating prompt shows; four stars or more open the store page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class RatingDialogTest {

    @Test
    public void fourStarsSaveTheRatingAndOpenTheStorePage() {
        // With the birth year already saved, the latest dialog after startup is expected to be the
        // rating prompt.
        Prefs.setBirthYear(2015);
        Prefs.getPrefs().edit().putInt("content_view_number", 3).apply();
        FirebaseAuth.getInstance().signInAnonymously();
        shadowOf(Looper.getMainLooper()).idle();
        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.rating_bar)).setRating(4f);
        // Advancing 400 ms of looper time, rather than a plain idle, also runs work the rating
        // change posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertFalse(rating.isShowing());
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenralor.nugget", store.getDataString());
        assertTrue(Prefs.isRatingDiagDisabled());
    }
}
