/*
 * Connects a LandscapeWebViewActivity to its layout: the constructor looks up the web view and the
 * two buttons, casting each to its field type, and wires the buttons' clicks to exitGame and
 * shareGame. unbind reverses this once, clearing the fields and listeners.
 */
package com.fenralor.nugget.kid.rhymes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class LandscapeWebViewActivity_ViewBinding<T extends LandscapeWebViewActivity> implements Unbinder {
  protected T target;

  private View exitGameView;

  private View shareGameView;

  @UiThread
  public LandscapeWebViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout, and the message text names the field.
    target.gameWebView = Utils.findRequiredViewAsType(source, R.id.game_web_view, "field 'gameWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.game_exit_btn, "field 'exitButton' and method 'exitGame'");
    target.exitButton = Utils.castView(view, R.id.game_exit_btn, "field 'exitButton'", ImageView.class);
    // Kept only so unbind can remove the listener later.
    exitGameView = view;
    // Debouncing listener collapses rapid repeated taps into one call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitGame();
      }
    });
    view = Utils.findRequiredView(source, R.id.game_share_btn, "field 'shareButton' and method 'shareGame'");
    target.shareButton = Utils.castView(view, R.id.game_share_btn, "field 'shareButton'", ImageView.class);
    shareGameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareGame();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here instead of clearing bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gameWebView = null;
    target.exitButton = null;
    target.shareButton = null;

    exitGameView.setOnClickListener(null);
    exitGameView = null;
    shareGameView.setOnClickListener(null);
    shareGameView = null;

    this.target = null;
  }
}
