/*
 * Binds the video view and the back button into the full-screen activity and makes a tap on that
 * button call finishFullscreenActivity. unbind clears both fields and the listener, and throws if
 * it is called a second time.
 */
package com.fenralor.nugget.kid.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class VideoFullScreenActivity_ViewBinding<T extends VideoFullScreenActivity> implements Unbinder {
  protected T target;

  /**
   * The same view as the activity's back button field. It is kept so unbind can remove the
   * listener after the field is nulled.
   */
  private View backButtonView;

  @UiThread
  public VideoFullScreenActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.localVideoView = Utils.findRequiredViewAsType(source, R.id.local_video_view, "field 'localVideoView'", VideoView.class);
    // One lookup serves both the field and the click method. castView then checks that the view is
    // an ImageView before assigning it.
    view = Utils.findRequiredView(source, R.id.video_fullscreen_back_button, "field 'videoFullscreenBackButton' and method 'finishFullscreenActivity'");
    target.videoFullscreenBackButton = Utils.castView(view, R.id.video_fullscreen_back_button, "field 'videoFullscreenBackButton'", ImageView.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finishFullscreenActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a repeated unbind, which would otherwise dereference the nulled
    // backButtonView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.localVideoView = null;
    target.videoFullscreenBackButton = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
