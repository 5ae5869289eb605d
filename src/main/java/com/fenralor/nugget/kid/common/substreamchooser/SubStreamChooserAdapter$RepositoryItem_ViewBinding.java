/*
 * Generated Butter Knife binder for one sub stream grid cell. The constructor finds the cell's
 * image and title views, stores them on the holder, and makes a tap on the image call
 * gotoSubStream. unbind undoes all of this.
 */
package com.fenralor.nugget.kid.common.substreamchooser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class SubStreamChooserAdapter$RepositoryItem_ViewBinding<T extends SubStreamChooserAdapter.RepositoryItem> implements Unbinder {
  protected T target;

  private View itemImageView;

  @UiThread
  public SubStreamChooserAdapter$RepositoryItem_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id. The quoted text names the field and method in
    // that error.
    view = Utils.findRequiredView(source, R.id.repo_grid_item_image, "field 'itemImage' and method 'gotoSubStream'");
    target.itemImage = Utils.castView(view, R.id.repo_grid_item_image, "field 'itemImage'", ImageView.class);
    itemImageView = view;
    // The debouncing listener drops a click that comes right after one it has already handled, so
    // a double tap opens the sub stream only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoSubStream();
      }
    });
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.repo_grid_item_title, "field 'itemTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemImage = null;
    target.itemTitle = null;

    itemImageView.setOnClickListener(null);
    itemImageView = null;

    this.target = null;
  }
}
