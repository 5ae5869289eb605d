/*
 * Checks the cancelled path of the parent sign-in. A system property is set before the login
 * activity is built, the Google button is clicked, and the started sign-in screen is answered with
 * RESULT_CANCELED. Afterwards no started activity may be the summary, and the login activity must
 * still be running with its button enabled.
 */
package com.fenralor.nugget.parent.startup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenralor.nugget.R;
import com.fenralor.nugget.parent.summary.SummaryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Failed sign-in: the parent cancels Google sign-in; the screen stays, opens no summary and
 * lets the parent try again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFailedTest {

    @After
    public void signInAgain() {
        // System properties are shared by the whole JVM, so the flag is cleared after the test to
        // keep it out of later tests in the same process.
        System.clearProperty("nugget.signin.cancel");
    }

    @Test
    public void cancelledSignInStaysOnLogin() {
        System.setProperty("nugget.signin.cancel", "true");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();

        activity.findViewById(R.id.login_with_google).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        idle();

        // Drains every activity started so far, not just the first, since any of them could be the
        // summary.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertNotEquals(SummaryActivity.class.getName(), started.getComponent().getClassName());
        }
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.login_with_google).isEnabled());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
