/*
 * Runs the parent sign-in on the login screen against Firebase auth and database, with the sign-in
 * screen's reply supplied through Robolectric's ShadowActivity. A child is first signed in
 * anonymously and given a stored profile. The login activity is then built, its Google button
 * clicked, and the started sign-in screen answered with RESULT_OK. The test then checks the
 * hand-off to the summary activity and reads back the profile stored under the signed-in parent.
 */
package com.fenralor.nugget.parent.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.fenralor.nugget.StoredValue;
import com.fenralor.nugget.R;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.UserProfile2;
import com.fenralor.nugget.parent.summary.SummaryActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Parent login: a child signed in anonymously with a profile opens the parent area,
 * signs in with Google and lands on the summary, the child's profile copied to the parent's user.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void googleSignInCopiesChildProfileAndOpensSummary() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signInAnonymously();
        String childUid = auth.getCurrentUser().a();
        UserProfile2 child = new UserProfile2(childUid, null, null, "angulargirl5-7yr", 2019, false, "device");
        FirebaseDatabase.getInstance()
                .getReference(FirebaseUrls.firebaseUserURI(childUid, DataType2.USER_PROFILE)).setValue(child);
        // Idling the main looper delivers the profile write before the login screen starts looking
        // for it.
        idle();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        View signIn = activity.findViewById(R.id.login_with_google);
        assertTrue("sign-in waits for the profile look-up", signIn.isEnabled());

        signIn.performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The click must start an activity for result. receiveResult then replays that request's
        // reply with an empty data intent and RESULT_OK.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull("no sign-in screen started", request);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        idle();

        Intent next = shadow.getNextStartedActivity();
        assertNotNull("signed-in parent went nowhere", next);
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes itself after starting the summary, so Back does not return to
        // it.
        assertTrue(activity.isFinishing());

        FirebaseUser parent = auth.getCurrentUser();
        assertFalse(parent.b());
        // The profile is read from the parent's own user path. Its user id must be the parent's,
        // while the leader profile, birth year and isBoy come from the child's record.
        UserProfile2 copied = StoredValue.read(FirebaseUrls.firebaseUserURI(parent.a(), DataType2.USER_PROFILE), UserProfile2.class);
        assertNotNull("child profile not copied", copied);
        assertEquals(parent.a(), copied.getUserId());
        assertEquals("angulargirl5-7yr", copied.getLeaderProfileId());
        assertEquals(Integer.valueOf(2019), copied.getBirthYear());
        assertFalse(copied.getIsBoy());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
