/*
 * The test starts HomeActivity in landscape, waits until startup sets the profile id to "winky",
 * keeps the signed-in uid and clears the stored user id. A click on the favourites stream button
 * must then show the profile fragment offering only "continue". Choosing the boy icon and
 * continuing must hide the fragment, restore the uid, save the avatar in prefs and under
 * users/<uid>/user_profile, and show the card list again.
 */
package com.fenralor.nugget.kid.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenralor.nugget.StoredValue;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.activities.HomeActivity;
import com.fenralor.nugget.kid.content2.AvatarKeys;
import com.fenralor.nugget.kid.content2.AvatarNames;
import com.google.firebase.auth.FirebaseAuth;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * With the stored user ids gone (as the parent area's sign-out leaves them), a stream
 * button asks for the child profile; "continue" saves it and the stream comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ProfileSelectionTest {

    /**
     * Runs every task queued on the main looper; the test calls it after each click so posted UI
     * work is applied before the checks.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBoyProfileIsSavedAndTheStreamReturns() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Polls up to 1000 times with 20 ms sleeps, about 20 seconds in all. Running out of tries
        // does not fail the test here; the later asserts do.
        for (int i = 0; i < 1000 && !"winky".equals(Prefs.getProfileId()); i++) {
            idle();
            Thread.sleep(20);
        }
        // The uid is read before the stored id is cleared; the anonymous user stays signed in and
        // must be restored afterwards.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // An empty user id is the state the parent area's sign-out leaves.
        Prefs.setUserId("");

        activity.findViewById(R.id.favorite_sub_stream).performClick();
        idle();
        View holder = activity.findViewById(R.id.profile_signin_fragment_holder);
        assertEquals(View.VISIBLE, holder.getVisibility());
        // the anonymous user is still signed in, so only "continue" is offered
        assertEquals(View.VISIBLE, holder.findViewById(R.id.signedIn_continue).getVisibility());
        assertEquals(View.GONE, holder.findViewById(R.id.signin_button_layout).getVisibility());

        holder.findViewById(R.id.boy_icon_container).performClick();
        idle();
        holder.findViewById(R.id.signedIn_continue).performClick();
        idle();

        // The expected asset is derived through the same key and name lookups, for index 0 with
        // the boy flag set.
        String avatar = AvatarNames.avatarAsset(AvatarKeys.avatarKey(0, true));
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals(uid, Prefs.getUserId());
        assertEquals(avatar, Prefs.getProfileId());
        // The profile must also be written to the user's record, not only to prefs.
        Map<?, ?> profile = (Map<?, ?>) StoredValue.read("users/" + uid + "/user_profile");
        assertEquals(avatar, profile.get("leaderProfileId"));
        assertEquals(Boolean.TRUE, profile.get("isBoy"));
        // A visible card list shows that the stream came back after the profile was saved.
        assertTrue(activity.findViewById(R.id.full_card_recycler_view).getVisibility() == View.VISIBLE);
    }
}
