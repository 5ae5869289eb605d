/*
 * Generated Butter Knife binder for the chooser fragment. It finds the grid and the exit button in
 * the inflated view and stores them on the fragment, and unbind sets both back to null.
 */
package com.fenralor.nugget.kid.common.substreamchooser;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class SubStreamChooserFragment_ViewBinding<T extends SubStreamChooserFragment> implements Unbinder {
  protected T target;

  @UiThread
  public SubStreamChooserFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or if the view is not of the given class.
    target.repoGridView = Utils.findRequiredViewAsType(source, R.id.repo_items_grid_view, "field 'repoGridView'", RecyclerView.class);
    target.substreamChooserExitButton = Utils.findRequiredViewAsType(source, R.id.substream_chooser_exit_button, "field 'substreamChooserExitButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time fails, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.repoGridView = null;
    target.substreamChooserExitButton = null;

    this.target = null;
  }
}
