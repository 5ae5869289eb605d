/*
 * Connects BaseActivity's Butter Knife fields and its click handler to the views in a given root
 * view. The constructor looks up each view by id, so a missing required view makes binding fail,
 * and it attaches a debounced click listener that calls scrollToFirstElement. unbind nulls every
 * field and removes the listener, and a second call throws.
 */
package com.fenralor.nugget.kid.base;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.common.fullcardstream.recyclerview.FullCardRecyclerView;

public class BaseActivity_ViewBinding<T extends BaseActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the button.
   */
  private View newItemView;

  @UiThread
  public BaseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.fullCardRecyclerView = Utils.findRequiredViewAsType(source, R.id.full_card_recycler_view, "field 'fullCardRecyclerView'", FullCardRecyclerView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // One lookup serves both the field and the click handler, so the error message names both.
    View view = Utils.findRequiredView(source, R.id.new_items_available, "field 'newItemButton' and method 'scrollToFirstElement'");
    target.newItemButton = Utils.castView(view, R.id.new_items_available, "field 'newItemButton'", ImageView.class);
    this.newItemView = view;
    // The debouncing listener ignores rapid repeat taps on the new-items button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scrollToFirstElement();
      }
    });
    target.noDataErrorView = Utils.findRequiredView(source, R.id.no_data_error, "field 'noDataErrorView'");
    target.genericFragmentHolder = Utils.findRequiredViewAsType(source, R.id.fragment_holder, "field 'genericFragmentHolder'", FrameLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Calling unbind twice throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fullCardRecyclerView = null;
    target.progressBar = null;
    target.newItemButton = null;
    target.noDataErrorView = null;
    target.genericFragmentHolder = null;

    this.newItemView.setOnClickListener(null);
    this.newItemView = null;

    // Clearing the target lets the activity be garbage-collected and marks the binding as used.
    this.target = null;
  }
}
