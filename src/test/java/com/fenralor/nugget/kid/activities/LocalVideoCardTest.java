/*
 * Drives HomeActivity and VideoFullScreenActivity under Robolectric to check that a local video's
 * playback position makes the round trip. The landscape test launches home with a Video record as
 * an extra and waits for the card at position 1 to bind. It clicks the card's fullscreen button
 * and builds the full-screen activity from the captured request intent. It then seeks that
 * activity's player to 4200 ms, presses its back button, and feeds the result back to home, which
 * must carry 4200 into the card and into the next fullscreen launch. The portrait test starts full
 * screen directly and presses back.
 */
package com.fenralor.nugget.kid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.VideoView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.content2.ContentType;
import com.fenralor.nugget.kid.onboarding.OnBoardingStep;
import com.fenralor.nugget.model.Video;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * A local_videos record (as a notification hands it to HomeActivity) is the first card, an
 * inline video whose fullscreen button plays it in VideoFullScreenActivity, and the card seeks to
 * where the full-screen playback was left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LocalVideoCardTest {

    @Test
    public void fullscreenPlaysTheVideoAndTheCardSeeksToWhereItWasLeft() throws Exception {
        // Set before the activity is built, so the step is already in the preferences when setup
        // runs.
        Prefs.setOnBoardingStep(OnBoardingStep.SWIPE);
        Video video = new Video();
        video.setDataId("lv1");
        video.setDataType("local_videos");
        video.setTitle("Twinkle");
        video.setDuration(42);
        video.setUrl("/sdcard/offline_rhymes/lv1/lv1.mp4");
        // The extra key is HomeActivity's class name plus a fixed suffix; it must match the key
        // the activity reads, or the record never reaches the stream.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra(HomeActivity.class.getName() + ".bundled_nugget_data", video);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        RecyclerView cards = home.findViewById(R.id.full_card_recycler_view);
        // Waits until a view holder exists for position 1, so the card has been laid out before
        // anything reads it.
        HomeStreamTest.waitFor(() -> cards.findViewHolderForAdapterPosition(1) != null);
        // Advancing the main looper 200 ms lets delayed work from binding run before the view type
        // and the holder are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The view type must equal LOCAL_VIDEO's code, which shows the local_videos record became
        // an inline-video card and not another card type.
        assertEquals(ContentType.LOCAL_VIDEO.getCode(), cards.getAdapter().getItemViewType(1));
        RecyclerView.ViewHolder card = cards.findViewHolderForAdapterPosition(1);

        card.itemView.findViewById(R.id.video_full_screen_button).performClick();
        // getNextStartedActivityForResult returns null when nothing was started, so assertNotNull
        // fails if the click started no activity; the request code is then pinned at 1991.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(1991, request.requestCode);
        assertEquals(VideoFullScreenActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(video.getUrl(), request.intent.getStringExtra("video_path"));
        // Nothing has played yet, so the position sent is 0; the -1 default tells a missing extra
        // apart from a real zero.
        assertEquals(0, request.intent.getIntExtra("current_position", -1));

        // full screen: the video plays on to 4.2 s and the back button returns the position
        VideoFullScreenActivity fullScreen = Robolectric.buildActivity(VideoFullScreenActivity.class, request.intent).setup().get();
        VideoView fullScreenVideo = fullScreen.findViewById(R.id.local_video_view);
        assertEquals(video.getUrl(), shadowOf(fullScreenVideo).getVideoURIString());
        // Seeking to 4200 ms puts the full-screen player where 4.2 s of playback would leave it,
        // and the VideoView shadow keeps that position.
        fullScreenVideo.seekTo(4200);
        fullScreen.findViewById(R.id.video_fullscreen_back_button).performClick();
        assertTrue(fullScreen.isFinishing());
        // Back must finish the activity with RESULT_OK and a result intent, and the -1 default
        // again flags a missing extra.
        assertEquals(Activity.RESULT_OK, shadowOf(fullScreen).getResultCode());
        Intent result = shadowOf(fullScreen).getResultIntent();
        assertEquals(4200, result.getIntExtra("local_video_seek_position", -1));

        // receiveResult looks up the request code that was used for this intent and delivers the
        // result to home's onActivityResult with it.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The card's own player, a different view id from the full-screen one, must report 4200 at
        // once, before any idling.
        assertEquals(4200, ((VideoView) card.itemView.findViewById(R.id.local_video_player_view)).getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idle();
        // A second fullscreen click must now send the remembered 4200 as current_position instead
        // of 0.
        card.itemView.findViewById(R.id.video_full_screen_button).performClick();
        assertEquals(4200, shadowOf(home).getNextStartedActivityForResult().intent.getIntExtra("current_position", -1));
    }

    /** Started upright, full screen builds no player; back still returns the position it was given. */
    @Test
    @Config(qualifiers = "port")
    public void aPortraitFullScreenReturnsThePositionOnBack() {
        // createIntent builds the start intent from a path and a 4200 ms position, without a card
        // click.
        Intent start = VideoFullScreenActivity.createIntent(RuntimeEnvironment.getApplication(), "/sdcard/offline_rhymes/lv1/lv1.mp4", 4200);
        VideoFullScreenActivity fullScreen = Robolectric.buildActivity(VideoFullScreenActivity.class, start).setup().get();
        // onBackPressed is called directly instead of clicking a view; the result must still echo
        // the 4200 from createIntent.
        fullScreen.onBackPressed();
        assertTrue(fullScreen.isFinishing());
        assertEquals(4200, shadowOf(fullScreen).getResultIntent().getIntExtra("local_video_seek_position", -1));
    }
}
