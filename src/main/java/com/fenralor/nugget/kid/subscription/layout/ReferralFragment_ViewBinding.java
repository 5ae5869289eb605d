/*
 * Connects a ReferralFragment to its inflated view: it assigns the share and exit image fields and
 * routes their clicks to onShareButtonClick and onExitPressed through debouncing listeners. unbind
 * undoes both steps and can run only once.
 */
package com.fenralor.nugget.kid.subscription.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class ReferralFragment_ViewBinding<T extends ReferralFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the listeners, which hold the target, after the target fields are
   * cleared.
   */
  private View shareButtonView;

  private View exitButtonView;

  @UiThread
  public ReferralFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.share_now_button, "field 'shareButton' and method 'onShareButtonClick'");
    target.shareButton = Utils.castView(view, R.id.share_now_button, "field 'shareButton'", ImageView.class);
    shareButtonView = view;
    shareButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onShareButtonClick();
      }
    });
    // A missing exit_fragment or share_now_button id in the inflated layout makes these lookups
    // throw.
    view = Utils.findRequiredView(source, R.id.exit_fragment, "field 'exitBtn' and method 'onExitPressed'");
    target.exitBtn = Utils.castView(view, R.id.exit_fragment, "field 'exitBtn'", ImageView.class);
    exitButtonView = view;
    exitButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onExitPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so the second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.shareButton = null;
    target.exitBtn = null;

    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;

    this.target = null;
  }
}
