/*
 * Saves a profile for an anonymous user and checks that the parent summary screen reads it back
 * and shows the child's age. The main looper is idled after each step so the posted database
 * callbacks run before anything is checked.
 */
package com.fenralor.nugget.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.parent.summary.SummaryActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The profile saved for a new user lands in the database stand-in, and the parent summary reads it
 * back and shows the child's age.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ProfileSaverTest {

    @Test
    public void savedProfileIsShownByTheSummary() {
        // Signing in anonymously first gives getCurrentUser a user to return.
        FirebaseAuth.getInstance().signInAnonymously();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // The age passed here is 6, which the summary shows at the end as "6 years".
        ProfileSaver.saveUserProfile(user, "angulargirl5-7yr", 6, true, "cartoons");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(user.a(), Prefs.getUserId());

        // setupActivity runs create, start and resume; the following idle lets the summary's
        // database read deliver.
        SummaryActivity summary = Robolectric.setupActivity(SummaryActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("6 years", ((TextView) summary.findViewById(R.id.kid_name_toolbar)).getText().toString());
    }
}
