/*
 * Wires the LocalVideoPlayerActivity back and share buttons to goBack and shareVideo through
 * debouncing click listeners; no fields are assigned, so unbind only detaches the two listeners
 * and drops the target.
 */
package com.fenralor.nugget.kid.rhymes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class LocalVideoPlayerActivity_ViewBinding<T extends LocalVideoPlayerActivity> implements Unbinder {
  protected T target;

  private View goBackView;

  private View shareVideoView;

  @UiThread
  public LocalVideoPlayerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails at bind time if the layout lacks this id, and the message names the method.
    view = Utils.findRequiredView(source, R.id.local_video_back_button, "method 'goBack'");
    goBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_share_button, "method 'shareVideo'");
    shareVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareVideo();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws rather than detaching listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    goBackView.setOnClickListener(null);
    goBackView = null;
    shareVideoView.setOnClickListener(null);
    shareVideoView = null;

    this.target = null;
  }
}
