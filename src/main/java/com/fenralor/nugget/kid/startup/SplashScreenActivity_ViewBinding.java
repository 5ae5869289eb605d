/*
 * Binds SplashScreenActivity's VideoView and placeholder FrameLayout by required id lookups from
 * the inflated splash layout. unbind nulls both fields and clears target, so calling it a second
 * time throws IllegalStateException.
 */
package com.fenralor.nugget.kid.startup;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class SplashScreenActivity_ViewBinding<T extends SplashScreenActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SplashScreenActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.splashVideoView = Utils.findRequiredViewAsType(source, R.id.splash_video_view, "field 'splashVideoView'", VideoView.class);
    target.videoPlaceholder = Utils.findRequiredViewAsType(source, R.id.video_placeholder, "field 'videoPlaceholder'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.splashVideoView = null;
    target.videoPlaceholder = null;

    this.target = null;
  }
}
