/*
 * Starts the deep-link landing screen and checks its layout and its portrait lock.
 */
package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The deep-link landing shows its layout in portrait. */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerDeeplinkTest {

    @Test
    public void showsDeeplinkLayoutInPortrait() {
        AppsFlyerDeeplink landing = Robolectric.buildActivity(AppsFlyerDeeplink.class).setup().get();
        // android.R.id.content is the frame that holds the layout set with setContentView, so its
        // first child is the inflated layout root.
        ViewGroup content = landing.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        // The layout must begin with the progress bar.
        assertTrue(root.getChildAt(0) instanceof ProgressBar);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, landing.getRequestedOrientation());
    }
}
