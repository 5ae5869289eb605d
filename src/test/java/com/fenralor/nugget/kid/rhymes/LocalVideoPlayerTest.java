/*
 * Plays a downloaded local video in the local player. write puts a small .3gp and a matching .srt
 * under offline_rhymes/<id>/, and ShadowMediaPlayer is given the video's length so it will play.
 * The test then checks the controller, the selected timed-text track, and a subtitle shown from a
 * cue built by cue. Finally it checks play/pause toggling and the back button finishing the
 * activity. cue builds a TimedText through the platform's Parcel constructor, reached by
 * reflection.
 */
package com.fenralor.nugget.kid.rhymes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenralor.nugget.R;
import com.fenralor.nugget.model.ContentItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LocalVideoPlayerTest {

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates the nested offline folders so the write does not fail on a missing parent.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /**
     * Writes the parcel in the order the constructor reads it: the local-setting key, the
     * start-time key and value, then the text key, byte count and bytes. For example, cue(0, "One,
     * two, three\n") writes start 0 and 16 bytes.
     */
    private static TimedText cue(int startMs, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        Parcel parcel = Parcel.obtain();
        // The keys are read by reflection, as TimedText does not expose them publicly.
        parcel.writeInt(ReflectionHelpers.getStaticField(TimedText.class, "KEY_LOCAL_SETTING"));
        parcel.writeInt(ReflectionHelpers.getStaticField(TimedText.class, "KEY_START_TIME"));
        parcel.writeInt(startMs);
        parcel.writeInt(ReflectionHelpers.getStaticField(TimedText.class, "KEY_STRUCT_TEXT"));
        parcel.writeInt(bytes.length);
        parcel.writeByteArray(bytes);
        // Rewinds the parcel so the constructor reads from the first int.
        parcel.setDataPosition(0);
        return ReflectionHelpers.callConstructor(TimedText.class,
                ReflectionHelpers.ClassParameter.from(Parcel.class, parcel));
    }

    @Test
    public void playsDownloadedVideoWithControllerAndSubtitlesAndBackFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String id = "local_videos_counting_to_ten";
        // the folder ContentHelper.openContent plays a downloaded local video from
        String base = app.getExternalFilesDir(null) + "/offline_rhymes/" + id + "/" + id;
        write(new File(base + ".3gp"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4'});
        // A single SRT cue, shown from 0 to 5 seconds.
        write(new File(base + ".srt"), "1\n00:00:00,000 --> 00:00:05,000\nOne, two, three\n\n"
                .getBytes(StandardCharsets.UTF_8));
        // Robolectric's media player plays any file it is told the length of
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + ".3gp"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ContentItem2 video = new ContentItem2("Counting to ten", id, "local:sub_math", "local_videos", 1,
                "learning_videos", "", false, "", "numbers", false, 0, "", 0L);

        LocalVideoPlayerActivity player = Robolectric.buildActivity(LocalVideoPlayerActivity.class,
                LocalVideoPlayerActivity.createIntent(app, base, video)).setup().get();
        ViewGroup container = player.findViewById(R.id.videoSurfaceContainer);
        // The controller is the last child added to the surface container, and its first child
        // being visible means it shows at start.
        View controller = container.getChildAt(container.getChildCount() - 1);
        assertTrue(controller instanceof VideoController);
        assertEquals(View.VISIBLE, ((ViewGroup) controller).getChildAt(0).getVisibility());

        // the .srt beside the video is the player's selected timed-text track
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(player, "mediaPlayer");
        // The index of the selected timed-text track; its type confirms the .srt was added as a
        // timed-text track.
        int track = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
        assertEquals(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo()[track].getTrackType());
        // Robolectric's player has no native part to time the cues, so the test hands the first
        // cue to the listener in the form the platform's SRT track sends it.
        player.onTimedText(mediaPlayer, cue(0, "One, two, three\n"));
        // Runs any display work the listener posted before the subtitle view is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView subtitle = player.findViewById(R.id.subtitleTV);
        // The cue's trailing newline does not appear in the shown text.
        assertEquals("One, two, three", subtitle.getText().toString());

        // the controller's play button pauses, then resumes
        View playButton = ((ViewGroup) ((ViewGroup) controller).getChildAt(1)).getChildAt(0);
        playButton.performClick();
        // The first tap pauses and the second resumes, so the same button toggles playback.
        assertFalse(mediaPlayer.isPlaying());
        playButton.performClick();
        assertTrue(mediaPlayer.isPlaying());

        player.findViewById(R.id.local_video_back_button).performClick();
        // The back button finishes the player directly.
        assertTrue(player.isFinishing());
    }
}
