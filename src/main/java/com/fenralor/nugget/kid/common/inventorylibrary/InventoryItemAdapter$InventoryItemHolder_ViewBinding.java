/*
 * Connects an inventory view holder to its item layout: each field is filled with the view found
 * by its id, and taps on the image call the holder's clicked method through a debouncing listener.
 * The constructor runs once per holder with that holder as target. unbind nulls every bound field
 * and removes the click listener, and a second unbind throws because the target is already
 * cleared.
 */
package com.fenralor.nugget.kid.common.inventorylibrary;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;
import com.fenralor.nugget.kid.layout.CustomFontTextView;

public class InventoryItemAdapter$InventoryItemHolder_ViewBinding<T extends InventoryItemAdapter.InventoryItemHolder> implements Unbinder {
  protected T target;

  private View imageViewClickSource;

  @UiThread
  public InventoryItemAdapter$InventoryItemHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the imageView field and the click handler; the description string
    // names both, so the error for a missing view says which uses needed it.
    view = Utils.findRequiredView(source, R.id.inventory_grid_item_image, "field 'imageView' and method 'clicked'");
    target.imageView = Utils.castView(view, R.id.inventory_grid_item_image, "field 'imageView'", ImageView.class);
    // The view is kept here so unbind can still remove its listener after the holder's field has
    // been nulled.
    imageViewClickSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clicked();
      }
    });
    target.requiredStarsNum = Utils.findRequiredViewAsType(source, R.id.required_stars_num, "field 'requiredStarsNum'", CustomFontTextView.class);
    target.inventoryTitle = Utils.findRequiredViewAsType(source, R.id.inventory_title, "field 'inventoryTitle'", CustomFontTextView.class);
    target.requiredStars = Utils.findRequiredViewAsType(source, R.id.required_stars_image, "field 'requiredStars'", ImageView.class);
    target.inventoryCount = Utils.findRequiredViewAsType(source, R.id.inventory_count, "field 'inventoryCount'", CustomFontTextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The null target marks bindings already cleared, so calling unbind twice fails instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.requiredStarsNum = null;
    target.inventoryTitle = null;
    target.requiredStars = null;
    target.inventoryCount = null;

    imageViewClickSource.setOnClickListener(null);
    imageViewClickSource = null;
  }
}
