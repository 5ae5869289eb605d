/*
 * The test grants the storage permission, builds the splash in landscape and idles the main
 * looper. It checks that no dialog appeared, that an On_CreateActivity analytics event was logged
 * and that a two-letter country was stored. It also checks that the catalogue load started with
 * the offline JSON flag on and the CB flag off. The video must be playing with no activity opened
 * yet; firing its completion listener must open CategoryMenu and finish the splash.
 */
package com.fenralor.nugget.kid.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.kid.services.LoadJsonDataToDbService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The launcher screen with the storage permission held. It stores a country, starts the
 * catalogue load, plays the splash video and, when the video ends, opens the home menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class SplashScreenActivityTest {

    @Test
    public void withPermissionLoadsCatalogueAndOpensMenuAfterVideo() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting before the activity is built means onCreate sees the permission, so no
        // explainer is shown.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull("no permission dialog", ShadowAlertDialog.getLatestAlertDialog());
        // Matches any log line under the analytics tag that starts with the event name, whatever
        // follows it.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event On_CreateActivity ")));
        // Only the length is checked, so any two-letter code passes.
        assertEquals(2, Prefs.getUserCountry().length());

        Intent load = shadowOf(app).getNextStartedService();
        assertNotNull(load);
        assertEquals(LoadJsonDataToDbService.class.getName(), load.getComponent().getClassName());
        // The default is false, so a missing extra fails the check.
        assertTrue(load.getBooleanExtra("offline_json", false));
        // The default is true, so the check fails unless the extra is present and false.
        assertFalse(load.getBooleanExtra("is_cb_active", true));

        VideoView video = splash.findViewById(R.id.splash_video_view);
        // The video URI is built from the package name and the raw resource id.
        assertEquals("android.resource://com.fenralor.nugget/" + R.raw.ad_video_cut,
                shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        // Nothing may open before the video ends.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The listener is called directly with a null player, so it must not use the player
        // argument.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CategoryMenu.class.getName(), next.getComponent().getClassName());
        // The splash finishes, so back does not return to it.
        assertTrue(splash.isFinishing());
    }
}
