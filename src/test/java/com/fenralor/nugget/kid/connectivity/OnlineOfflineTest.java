/*
 * Checks that HomeActivity shows NoInternetFragment, tagged no_internet_fragment, while
 * .info/connected is false and removes it once the flag is true again. serveConnectionStateService
 * creates the real service and registers its binder with the application shadow; it is called
 * before the activity is built, so the binding is in place when the activity starts. setConnected
 * writes the flag and idles so listeners run before the caller asserts. In between, the fragment's
 * go-offline button must open SubStreamActivity with the offline tag.
 */
package com.fenralor.nugget.kid.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.activities.HomeActivity;
import com.fenralor.nugget.kid.activities.SubStreamActivity;
import com.fenralor.nugget.kid.common.NoInternetFragment;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** HomeActivity follows ".info/connected" through ConnectionStateService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class OnlineOfflineTest {

    /** Binding the service hands the activity the binder of the real, created service. */
    static void serveConnectionStateService() {
        ConnectionStateService service = Robolectric.buildService(ConnectionStateService.class).create().get();
        // setComponentNameAndServiceForBindService makes a bindService for this ComponentName
        // receive this binder, taken from onBind with an empty intent.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ConnectionStateService.class),
                service.onBind(new Intent()));
    }

    static void setConnected(boolean connected) {
        FirebaseDatabase.getInstance().getReference(".info/connected").setValue(connected);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineShowsNoInternetWhoseButtonOpensTheOfflineStreamAndOnlineRemovesIt() {
        serveConnectionStateService();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Before any flag is written the fragment is absent.
        assertNull(activity.getFragmentManager().findFragmentByTag("no_internet_fragment"));

        setConnected(false);
        Fragment shown = activity.getFragmentManager().findFragmentByTag("no_internet_fragment");
        assertNotNull(shown);
        assertEquals(NoInternetFragment.class, shown.getClass());
        // The button is looked up inside fragment_holder, which shows that the fragment was placed
        // there.
        assertNotNull(activity.findViewById(R.id.fragment_holder).findViewById(R.id.go_offline_button));

        activity.findViewById(R.id.go_offline_button).performClick();
        Intent offline = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubStreamActivity.class.getName(), offline.getComponent().getClassName());
        // The tag extra key is SubStreamActivity's class name plus ".tag_id".
        assertEquals("offline", offline.getStringExtra(SubStreamActivity.class.getName() + ".tag_id"));

        setConnected(true);
        // Writing true again must remove the fragment, so the lookup by tag returns null.
        assertNull(activity.getFragmentManager().findFragmentByTag("no_internet_fragment"));
    }
}
