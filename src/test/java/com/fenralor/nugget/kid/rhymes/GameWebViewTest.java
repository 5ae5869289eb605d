/*
 * Opens the landscape web player on a downloaded-game url as a US user past the trial sessions who
 * has not paid. It checks that the web view loads exactly that url, that back shows a pause dialog
 * instead of finishing, and that the dialog's quit button does finish the player.
 */
package com.fenralor.nugget.kid.rhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.ContentItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameWebViewTest {

    @Test
    public void loadsGameWithoutUnlockParamsForUnpaidUserAndBackShowsPauseDialog() {
        Application app = RuntimeEnvironment.getApplication();
        // a US user past the trial sessions, who has not paid
        Prefs.trySaveCountry("US");
        Prefs.setSessionNumber(4);
        ContentItem2 game = new ContentItem2("Learn English", "games_learnenglish", "local:menu_learn_english",
                "games", 1, "english_game", "gs://bucket/games/learnenglish.zip", false, "", "alphabet",
                false, 0, "", 0L);
        // The page path under the app's external files folder, which must load unchanged.
        String url = "file:///" + app.getExternalFilesDir(null) + "/offline_games/learnenglish/index.html";

        LandscapeWebViewActivity player = Robolectric.buildActivity(LandscapeWebViewActivity.class,
                LandscapeWebViewActivity.createIntent(app, url, game)).setup().get();
        WebView web = player.findViewById(R.id.game_web_view);
        // Exact equality shows that nothing was appended to the url for this unpaid user.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        player.onBackPressed();
        // Runs the work queued by back before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog paused = ShadowDialog.getLatestDialog();
        assertTrue(paused.isShowing());
        // Back alone leaves the player open behind the dialog.
        assertFalse(player.isFinishing());

        paused.findViewById(R.id.quit_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only quit ends the player.
        assertTrue(player.isFinishing());
    }
}
