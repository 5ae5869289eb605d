/*
 * Binds the full-screen image activity's image and title fields and sends back-button taps to
 * onBackClicked through a debouncing listener. The back button has no field on the activity, so
 * only this binding holds it, for unbind to detach. unbind nulls the fields and the listener, and
 * a second call throws IllegalStateException because target is already null.
 */
package com.fenralor.nugget.kid.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class ImageFullScreenActivity_ViewBinding<T extends ImageFullScreenActivity> implements Unbinder {
  protected T target;

  private View backButtonView;

  @UiThread
  public ImageFullScreenActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.full_image, "field 'imageView'", ImageView.class);
    target.fullScreenTitle = Utils.findRequiredViewAsType(source, R.id.full_screen_title_text, "field 'fullScreenTitle'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.image_full_screen_back_button, "method 'onBackClicked'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.fullScreenTitle = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
