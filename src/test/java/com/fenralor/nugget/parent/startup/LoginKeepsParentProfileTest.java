/*
 * Sets up a parent account with its own profile, then an anonymous child with a different one. It
 * then runs the Google sign-in on the login screen and checks the parent's stored profile
 * afterwards. The Google account comes from the sign-in API result for an empty intent, and its
 * credential creates the parent account. After the RESULT_OK reply the summary must open, and the
 * current user must again be that first account.
 */
package com.fenralor.nugget.parent.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fenralor.nugget.StoredValue;
import com.fenralor.nugget.R;
import com.fenralor.nugget.model.DataType2;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.UserProfile2;
import com.fenralor.nugget.parent.summary.SummaryActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The copy never overwrites: a parent whose account already holds a profile keeps it when
 * a child's anonymous profile is found at sign-in, and still goes on to the summary.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginKeepsParentProfileTest {

    @Test
    public void existingParentProfileIsKept() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        GoogleSignInAccount account = Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent()).getSignInAccount();
        auth.signInWithCredential(GoogleAuthProvider.getCredential(account.b(), null));
        String parentUid = auth.getCurrentUser().a();
        String parentPath = FirebaseUrls.firebaseUserURI(parentUid, DataType2.USER_PROFILE);
        FirebaseDatabase.getInstance().getReference(parentPath)
                .setValue(new UserProfile2(parentUid, null, null, "angularboy8-10yr", 2016, true, "device"));
        auth.d();

        // The anonymous sign-in makes the child the current user, so the child's profile is stored
        // under a different id from the parent's.
        auth.signInAnonymously();
        String childUid = auth.getCurrentUser().a();
        FirebaseDatabase.getInstance().getReference(FirebaseUrls.firebaseUserURI(childUid, DataType2.USER_PROFILE))
                .setValue(new UserProfile2(childUid, null, null, "angulargirl0-4yr", 2023, false, "device"));
        // Both profile writes are delivered here, before the login screen is created.
        idle();

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.login_with_google).performClick();
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();

        assertEquals(SummaryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Signing in with Google again lands on the same account the parent profile was written
        // for.
        assertEquals(parentUid, auth.getCurrentUser().a());
        UserProfile2 kept = StoredValue.read(parentPath, UserProfile2.class);
        assertEquals("angularboy8-10yr", kept.getLeaderProfileId());
        assertEquals(Integer.valueOf(2016), kept.getBirthYear());
        assertTrue(kept.getIsBoy());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
