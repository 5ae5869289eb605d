/*
 * Plays a single video full-screen in landscape through a MediaPlayer drawn on a SurfaceView, with
 * on-screen controls from VideoController and optional SubRip subtitles. onCreate reads the intent
 * extras and builds the player from either a raw resource (offline) or a path, then registers as
 * surface callback; playback starts once the surface exists and again on each resume. The activity
 * itself implements the control interface the controller calls, forwarding each call to the player
 * and returning safe defaults once it is released. Any pause reports play time and then releases
 * the player and finishes, so the screen never comes back from the background.
 */
package com.fenralor.nugget.kid.rhymes;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.ShareHelper;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.StringUtils;

public class LocalVideoPlayerActivity extends NsdkBaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl, SurfaceHolder.Callback,
        MediaPlayer.OnTimedTextListener, VideoController.Callback {
    private static final String logTag = LocalVideoPlayerActivity.class.getSimpleName();
    /**
     * Subtitle text is applied through this handler rather than directly inside the timed-text
     * callback.
     */
    private static Handler mainHandler = new Handler();

    /**
     * createIntent writes these keys and onCreate reads them, so the two must change together.
     */
    private static final String VIDEO_URL = "local_video_url";
    private static final String DATA_ID = "data_id";
    private static final String DATA_TYPE = "data_type";
    private static final String CATEGORY = "cagtegory";
    private static final String IMAGE_PATH = "image_path";
    private static final String IS_OFFLINE = "is_offline";

    private MediaPlayer mediaPlayer;
    private VideoController mediaController;
    private SurfaceView surfaceView;
    private TextView subtitleView;
    private String videoUrl, dataId, dataType, category, imagePath;
    /**
     * completed is set by onCompletion and cleared on resume and on prepare; offline picks the
     * raw-resource source.
     */
    private boolean completed, offline;

    private AnalyticsTracker analytics = null;
    private long sessionStartTime;

    /**
     * Writes no offline flag, so onCreate reads its default of false and loads from the path.
     */
    public static Intent createIntent(Context context, String videoUrl, ContentItem2 contentItem) {
        Intent intent = new Intent(context, LocalVideoPlayerActivity.class);
        intent.putExtra(VIDEO_URL, videoUrl);
        intent.putExtra(DATA_ID, contentItem.getDataId());
        intent.putExtra(DATA_TYPE, contentItem.getDataType());
        intent.putExtra(CATEGORY, contentItem.getCategory());
        intent.putExtra(IMAGE_PATH, contentItem.getImagePath());
        return intent;
    }

    public static Intent createIntent(Context context, String videoUrl, ContentItem2 contentItem, boolean isOffline) {
        Intent intent = new Intent(context, LocalVideoPlayerActivity.class);
        intent.putExtra(VIDEO_URL, videoUrl);
        intent.putExtra(DATA_ID, contentItem.getDataId());
        intent.putExtra(DATA_TYPE, contentItem.getDataType());
        intent.putExtra(CATEGORY, contentItem.getCategory());
        intent.putExtra(IMAGE_PATH, contentItem.getImagePath());
        intent.putExtra(IS_OFFLINE, isOffline);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside landscape nothing is set up and mediaPlayer stays null, so the control methods
        // return their defaults and later lifecycle calls do no work.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        setContentView(R.layout.activity_local_video_player);
        ButterKnife.bind(this);
        FullscreenHelper.enterImmersiveMode(this);

        Intent intent = getIntent();
        videoUrl = intent.getStringExtra(VIDEO_URL);
        dataId = intent.getStringExtra(DATA_ID);
        dataType = intent.getStringExtra(DATA_TYPE);
        category = intent.getStringExtra(CATEGORY);
        imagePath = intent.getStringExtra(IMAGE_PATH);
        offline = intent.getBooleanExtra(IS_OFFLINE, false);

        analytics = AppManager.getInstance().getAnalyticsTracker();

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        subtitleView = (TextView) findViewById(R.id.subtitleTV);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // Fixes the surface buffer at 176 by 144 pixels; the system scales it to the view's size.
        surfaceHolder.setFixedSize(176, 144);

        boolean isToko = DataType.TOKO_RHYMES.getDataTypeStr().equals(dataType);
        // TOKO content uses the URL as given; other content adds the extension, so "rhymes/abc"
        // becomes "rhymes/abc.3gp".
        String videoPath = isToko ? videoUrl : videoUrl + ".3gp" ;

        if (offline) {
            // The data id is used as the name of a raw resource; an unknown name yields id 0, the
            // player is not created, and the error branch below runs.
            int id = getResources().getIdentifier(dataId, "raw", getPackageName());
            mediaPlayer = MediaPlayer.create(this, id);
        } else {
            mediaPlayer = MediaPlayer.create(this, Uri.parse(videoPath));
        }

        // MediaPlayer.create returns null when the source cannot be opened or prepared.
        if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);

            /**
             * Configure Media Controller
             */
            mediaController = new VideoController.Builder(this, this)
                    .withSurfaceView(surfaceView)
                    .canControlVolume(true)
                    .canControlBrightness(true)
                    .canSeek(true)
                    .exitIcon(R.drawable.back_button)
                    .shareIcon(R.drawable.share_button)
                    .pauseIcon(R.drawable.ic_media_pause)
                    .playIcon(R.drawable.ic_media_play)
                    .shrinkIcon(R.drawable.ic_media_fullscreen_shrink)
                    .build((FrameLayout) findViewById(R.id.videoSurfaceContainer));

            /**
             * Setup Subtitles / Timed Text
             */
            // Don't add sub titles for TOKO content
            if (!isToko) {
                try {
                    String SRT_MIME_TYPE = "application/x-subrip";
                    mediaPlayer.addTimedTextSource(AppManager.getInstance().getContext(),
                            Uri.parse("file:///" + videoUrl + ".srt"), SRT_MIME_TYPE);
                    // The first timed-text track is selected, which is normally the one just
                    // added.
                    int textTrackIndex = findTrackIndex(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, mediaPlayer.getTrackInfo());
                    if (textTrackIndex >= 0) {
                        mediaPlayer.selectTrack(textTrackIndex);
                        mediaPlayer.setOnTimedTextListener(this);
                    }
                } catch (Exception e) {
                    if (analytics != null) {
                        analytics.trackErrorWithException(logTag, "Local media load error", e);
                    }
                }
            }
        } else {
            // The video player is null - show this error and track
            Toast.makeText(this, "Error playing, video. Try Delete & Download", Toast.LENGTH_LONG).show();
            if (analytics != null) {
                analytics.trackError(logTag, "Video Player null");
            }
        }
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FullscreenHelper.enterImmersiveMode(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        sessionStartTime = CatalogUtils.getCurrentTimestampSeconds();
        if (mediaPlayer != null) {
            // Starting here as well as in surfaceCreated covers a resume whose surface already
            // exists.
            mediaPlayer.start();
            completed = false;
        }
    }


    @Override
    protected void onPause() {

        if (analytics != null) {
            long elapsedSeconds = AnalyticsTracker.getElapsedSeconds(sessionStartTime);
            analytics.trackActivityWithData("LocalVideoPlayerActivity", Category.fromString(category), DataType.fromString(dataType), dataId, elapsedSeconds);
            sessionStartTime = 0;

        }

        super.onPause();
        // Leaving the screen always releases the player and closes the activity, so onResume runs
        // only once per launch.
        releaseAndFinish();
    }

    /**
     * Linear scan returning the first index whose type matches, or -1; for tracks [video, audio,
     * timed text] and the timed-text type it returns 2.
     */
    private int findTrackIndex(int trackType, MediaPlayer.TrackInfo[] trackInfo) {
        for (int i = 0; i < trackInfo.length; i++) {
            if (trackInfo[i].getTrackType() == trackType) {
                return i;
            }
        }
        return -1;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Cleared so every later control call and a second release see null and do nothing.
            mediaPlayer = null;
        }
    }

    @Override public void onTimedText(MediaPlayer mp, TimedText timedText) {
        if (timedText != null) {
            final String subtitle = timedText.getText();
            if (StringUtils.isNotEmpty(subtitle)) {
                // Empty or missing subtitle text keeps the previous line on screen rather than
                // clearing it.
                mainHandler.post(new Runnable() {
                    @Override public void run() {
                        subtitleView.setText(subtitle.trim());
                    }
                });
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Binds the output to the new surface, keeps the screen on during playback and plays from
        // the start.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setScreenOnWhilePlaying(true);
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        } else {
            // Without a player there is nothing to show, so the activity closes.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface can go away after onPause has already released, in which case this does
        // nothing.
        releasePlayer();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        completed = true;
    }

    @Override
    public void start() {
        if (mediaPlayer == null) return;
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        if (mediaPlayer == null) return;
        mediaPlayer.pause();
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer == null) return;
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is reported; the source is treated as fully available.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //Configure Video
        surfaceView.setVisibility(VideoView.VISIBLE);
        // Preparation clears any earlier completion so the controller shows the playing state.
        completed = false;
    }

    public boolean isLandscape() {
        // Compares the requested orientation, not the current one, so an unspecified request
        // counts as portrait and toggleOrientation then asks for landscape.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleOrientation() {
        if(isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override public void releaseAndFinish() {
        releasePlayer();
        // Called from onPause and possibly by the controller's exit; releasing before finish stops
        // playback at once.
        finish();
    }

    @OnClick(R.id.local_video_back_button) void goBack() {
        AnimationHelper.bounceShort(this, findViewById(R.id.local_video_back_button));
        onBackPressed();
    }

    @OnClick(R.id.video_share_button) void shareVideo() {
        AnimationHelper.bounceShort(this, findViewById(R.id.video_share_button));
        ShareHelper.share(dataId, category, dataType, imagePath, this);
    }

    @Override
    public void onBackPressed() {
        // Requests landscape before leaving, whatever toggleOrientation last set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        super.onBackPressed();
    }
}
