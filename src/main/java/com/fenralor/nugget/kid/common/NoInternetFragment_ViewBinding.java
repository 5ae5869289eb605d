/*
 * Connects the fragment's views and click handler through ButterKnife. The constructor finds both
 * loader images and the offline button in the inflated view, assigns the images to the fragment's
 * fields and sends button clicks to goOffline. unbind removes the click listener and clears those
 * references.
 */
package com.fenralor.nugget.kid.common;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class NoInternetFragment_ViewBinding<T extends NoInternetFragment> implements Unbinder {
  protected T target;

  private View goOfflineView;

  @UiThread
  public NoInternetFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.loader2 = Utils.findRequiredViewAsType(source, R.id.reconnecting_loader_2, "field 'loader2'", ImageView.class);
    target.loader3 = Utils.findRequiredViewAsType(source, R.id.reconnecting_loader_3, "field 'loader3'", ImageView.class);
    goOfflineView = Utils.findRequiredView(source, R.id.go_offline_button, "method 'goOffline'");
    // The debouncing listener ignores rapid repeat taps, so a quick double tap does not open the
    // offline activity twice.
    goOfflineView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goOffline();
      }
    });
  }

  @Override
  public void unbind() {
    goOfflineView.setOnClickListener(null);
    goOfflineView = null;
    target.loader2 = null;
    target.loader3 = null;
    target = null;
  }
}
