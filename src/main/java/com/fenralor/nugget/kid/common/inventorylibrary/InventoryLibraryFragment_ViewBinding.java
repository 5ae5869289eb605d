/*
 * Connects the fragment's grid and exit button fields to views in its layout, and routes exit
 * button taps to hideInventoryLibrary through a debouncing listener. unbind nulls both fields and
 * removes the listener, and a second unbind throws because the target is already cleared.
 */
package com.fenralor.nugget.kid.common.inventorylibrary;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class InventoryLibraryFragment_ViewBinding<T extends InventoryLibraryFragment> implements Unbinder {
  protected T target;

  private View exitButtonClickSource;

  @UiThread
  public InventoryLibraryFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.inventoryGrid = Utils.findRequiredViewAsType(source, R.id.inventory_items_grid_view, "field 'inventoryGrid'", RecyclerView.class);
    View view;
    // One lookup serves both the button field and its click handler, so the error message names
    // both.
    view = Utils.findRequiredView(source, R.id.inventory_lib_exit_button, "field 'inventoryLibExitButton' and method 'hideInventoryLibrary'");
    target.inventoryLibExitButton = Utils.castView(view, R.id.inventory_lib_exit_button, "field 'inventoryLibExitButton'", ImageView.class);
    // Kept so unbind can remove the listener after the fragment's field has been nulled.
    exitButtonClickSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideInventoryLibrary();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inventoryGrid = null;
    target.inventoryLibExitButton = null;

    exitButtonClickSource.setOnClickListener(null);
    exitButtonClickSource = null;
  }
}
