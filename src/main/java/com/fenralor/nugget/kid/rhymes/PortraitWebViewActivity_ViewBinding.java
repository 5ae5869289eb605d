/*
 * Binds views from a layout into a PortraitWebViewActivity. The web view and the exit and share
 * buttons are looked up by id and assigned to the target's fields. The two buttons call exitGame
 * and shareGame when clicked. The button views are also kept in this binder's own fields.
 */
package com.fenralor.nugget.kid.rhymes;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class PortraitWebViewActivity_ViewBinding<T extends PortraitWebViewActivity> implements Unbinder {
  protected T target;

  private View viewGameExitBtn;

  private View viewGameShareBtn;

  @UiThread
  public PortraitWebViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is missing or the view has the wrong
    // type.
    target.gameWebView = Utils.findRequiredViewAsType(source, R.id.game_web_view, "field 'gameWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.game_exit_btn, "field 'exitButton' and method 'exitGame'");
    target.exitButton = Utils.castView(view, R.id.game_exit_btn, "field 'exitButton'", ImageView.class);
    viewGameExitBtn = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls exitGame only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exitGame();
      }
    });
    view = Utils.findRequiredView(source, R.id.game_share_btn, "field 'shareButton' and method 'shareGame'");
    target.shareButton = Utils.castView(view, R.id.game_share_btn, "field 'shareButton'", ImageView.class);
    viewGameShareBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareGame();
      }
    });
  }

  @Override
  public void unbind() {
    // Bindings are kept for the lifetime of the target.
  }
}
