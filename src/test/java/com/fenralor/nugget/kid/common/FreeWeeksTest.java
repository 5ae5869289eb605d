/*
 * Runs the drawer's free-weeks flow against a local RefusingBackendServer, whose address the app
 * gets from the nugget.backend.url system property. The @Before method starts the server and
 * publishes the URL returned by start(). The @After method stops it and clears the property, so
 * later tests do not reach a stopped server. The test prepares Remote Config, Prefs and an
 * anonymous sign-in, opens CategoryMenu and clicks the drawer item, then waits for the server's
 * request. It then checks that no free time was granted, that the session is lapsed, and that the
 * referral screen shows.
 */
package com.fenralor.nugget.kid.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.kid.rhymes.MenuDrawer;
import com.fenralor.nugget.kid.subscription.layout.ReferralFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import example.backend.api.RefusingBackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The drawer's "get free weeks" asks the (refusing) backend stand-in and shows the referral screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class FreeWeeksTest {

    private RefusingBackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new RefusingBackendServer(0);
        // The property is set before any activity is built, so the app reads the local server's
        // URL.
        System.setProperty("nugget.backend.url", backend.start());
    }

    @After
    public void stopBackend() {
        backend.stop();
        // Clearing the property keeps later tests in the same JVM from picking up this URL.
        System.clearProperty("nugget.backend.url");
    }

    @Test
    public void refusedFreeWeeksLeaveNoFreeTimeAndReferralScreenShows() throws Exception {
        // Remote Config turns free weeks on for this restricted-country user.
        FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("enable_freeweek", "true"));
        // Country, birth year and a content view count of 1 go into Prefs before CategoryMenu is
        // built, so they are present when it starts.
        Prefs.trySaveCountry("US");
        Prefs.setBirthYear(2015);
        Prefs.getPrefs().edit().putInt("content_view_number", 1).apply();
        FirebaseAuth.getInstance().signInAnonymously();
        // Idling lets the sign-in settle before the menu is created.
        shadowOf(Looper.getMainLooper()).idle();

        CategoryMenu menu = Robolectric.buildActivity(CategoryMenu.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuDrawer.click(menu, "get free weeks");
        // The request is made off the main thread, so idling alone cannot wait for it; up to 400
        // rounds of idle plus a 50 ms sleep give about 20 s, and the loop stops at the first
        // request.
        for (int i = 0; i < 400 && backend.requestCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one request: a retry would push the count above 1.
        assertEquals(1, backend.requestCount());
        // The extra 300 ms and idle let the refused reply reach the main thread and its callbacks
        // run before state is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        // 0 shows that no free-time timestamp was stored from the refused reply.
        assertEquals(0L, Prefs.getReferralFreeTs());
        assertFalse(AppManager.getInstance().getUserSession().isReferral());
        assertTrue(AppManager.getInstance().getUserSession().isLapsed());
        Fragment referral = menu.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(referral instanceof ReferralFragment);
        // The share button is present and the free-weeks count view is absent in the shown
        // referral layout.
        assertTrue(referral.getView().findViewById(R.id.share_now_button) != null);
        assertTrue(referral.getView().findViewById(R.id.free_weeks_num) == null);
    }
}
