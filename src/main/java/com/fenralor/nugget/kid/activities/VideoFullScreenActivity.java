/*
 * Plays a local video full screen, starting from a position handed over by the caller, and returns
 * the position it reached as the activity result. Setup runs only in landscape. In any other
 * orientation onCreate, onResume, onPause and finishFullscreenActivity skip or guard their work
 * because the fields stay null. Touching the video shows the back button for five seconds.
 * Pressing it, pressing the back key or reaching the end of the video closes the screen. The
 * session timer is started on resume and paused on pause through one shared handler.
 */
package com.fenralor.nugget.kid.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.helpers.SessionTimer;
import com.fenralor.nugget.model.StringUtils;

public class VideoFullScreenActivity extends Activity {

  @BindView(R.id.local_video_view)
  VideoView localVideoView;
  @BindView(R.id.video_fullscreen_back_button)
  ImageView videoFullscreenBackButton;

  private Handler hideHandler; //Handler that hides back to exit full screen button in 5s
  /**
   * Created in onCreate only in landscape. It is passed to both sessionTimer.start and pause so
   * the timer uses the same handler across resumes.
   */
  private Handler callbackHandler;
  private SessionTimer sessionTimer;

  /**
   * Returns null after showing a toast when the path is empty, so callers must check for null
   * before starting the activity. A non-empty path returns an intent carrying the path and
   * position under the keys that onCreate reads.
   */
  public static Intent createIntent(Context context, String videoPath, int currentPlayPosition) {
    Intent localVideoIntent = new Intent(context, VideoFullScreenActivity.class);
    if (StringUtils.isNotEmpty(videoPath)) {
      localVideoIntent.putExtra("video_path", videoPath);
      localVideoIntent.putExtra("current_position", currentPlayPosition);

    } else {
      Toast.makeText(context, R.string.fullscreen_not_available, Toast.LENGTH_SHORT).show();
      localVideoIntent = null;
    }
    return localVideoIntent;
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Configuration config = getResources().getConfiguration();
    // Returns before the layout, binding, handlers and session timer are set up, so those fields
    // stay null in this orientation.
    if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
      return;
    }
    callbackHandler = new Handler();
    sessionTimer = AppManager.getInstance().getSessionTimer();
    Intent intent = getIntent();
    String videoPath = intent.getStringExtra("video_path");
    if (StringUtils.isEmpty(videoPath)) {
      finish();
      return;
    }

    setContentView(R.layout.activity_local_video);
    ButterKnife.bind(this);

    //Hide status bar
    FullscreenHelper.enterImmersiveMode(this);

    //Setup VideoView
    final int currentPlayPosition = intent.getIntExtra("current_position", 0);
    Uri videoUri = Uri.parse(videoPath);
    localVideoView.setVideoURI(videoUri);
    localVideoView.start();
    // Seeking after start resumes the video where the caller left off. For example, a position of
    // 30000 milliseconds continues thirty seconds in.
    localVideoView.seekTo(currentPlayPosition);

    //Close video on End
    localVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mediaPlayer) {
        finish();
      }
    });



    //Back button that exit fullscreen to normal mode.
    hideHandler = new Handler();
    localVideoView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Cancels any pending hide so the five-second countdown restarts from the latest touch.
        // Touches at 0 s and 3 s hide the button at 8 s.
        hideHandler.removeCallbacksAndMessages(null);

        videoFullscreenBackButton.setVisibility(View.VISIBLE);
        hideHandler.postDelayed(new Runnable() {
           @Override
           public void run() {
             videoFullscreenBackButton.setVisibility(View.GONE);
           }
         }, 5 * 1000);

        // Returning true consumes the touch, so the VideoView does not also handle it.
        return true;
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    Configuration config = getResources().getConfiguration();
    // Mirrors the onCreate check, so start is reached only in the orientation where onCreate
    // assigned sessionTimer.
    if (config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
      return;
    }
    sessionTimer.start(callbackHandler);
  }

  @Override
  protected void onPause() {
    // Null when onCreate returned early, because of orientation or an empty path.
    if (sessionTimer != null) {
      sessionTimer.pause(callbackHandler);
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    if (hideHandler != null) {
      // Drops a pending hide so it cannot touch the button after the activity is destroyed.
      hideHandler.removeCallbacksAndMessages(null);
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // The back key takes the same route as the button, so the caller gets a seek position in every
    // exit except video completion.
    finishFullscreenActivity();
  }

  @OnClick
  void finishFullscreenActivity() {
    Intent intent = new Intent();
    // Falls back to the incoming position when the view was never bound, for example outside
    // landscape.
    intent.putExtra("local_video_seek_position", localVideoView != null
        ? localVideoView.getCurrentPosition() : getIntent().getIntExtra("current_position", 0));
    setResult(RESULT_OK, intent);
    finish();

  }

}
