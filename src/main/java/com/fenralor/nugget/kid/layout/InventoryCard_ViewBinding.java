/*
 * Binds and later clears the image and name views of an InventoryCard for ButterKnife. The
 * constructor looks up each view by id and assigns it to the target's fields. unbind nulls those
 * fields and drops the target, so a second unbind throws IllegalStateException.
 */
package com.fenralor.nugget.kid.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class InventoryCard_ViewBinding<T extends InventoryCard> implements Unbinder {
  protected T target;

  @UiThread
  public InventoryCard_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is missing or has the wrong type, and the
    // description names the field in that error.
    target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_won, "field 'itemImage'", ImageView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.item_name, "field 'itemName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.itemImage = null;
    target.itemName = null;

    this.target = null;
  }
}
