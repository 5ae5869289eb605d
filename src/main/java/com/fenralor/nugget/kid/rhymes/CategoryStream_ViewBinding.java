/*
 * Binds CategoryStream's annotated view fields and click handlers to a root view, and clears them
 * again on unbind. The constructor looks up each required view by id and casts it to the field's
 * type. For each of the four clickable views, it keeps a reference and sets a debouncing listener
 * that calls the matching activity method. unbind nulls the target's fields, detaches each
 * listener and drops the target, so a second call throws IllegalStateException.
 */
package com.fenralor.nugget.kid.rhymes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class CategoryStream_ViewBinding<T extends CategoryStream> implements Unbinder {
  /**
   * Set until unbind; null afterwards marks the bindings as cleared.
   */
  protected T target;

  /**
   * The clickable views are kept so unbind can detach their listeners.
   */
  private View categoryStreamBackView;

  private View streamBottomArrowView;

  private View streamTopArrowView;

  private View paymentBgCoverView;

  @UiThread
  public CategoryStream_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // ButterKnife's required lookups fail when the id is missing from source; the description
    // string names the field and method in that error.
    target.categoryStreamRecyclerView = Utils.findRequiredViewAsType(source, R.id.category_stream_recycler_view, "field 'categoryStreamRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.category_stream_back, "field 'categoryStreamBack' and method 'onClickCategoryStreamBack'");
    target.categoryStreamBack = Utils.castView(view, R.id.category_stream_back, "field 'categoryStreamBack'", ImageView.class);
    categoryStreamBackView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling the handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCategoryStreamBack();
      }
    });
    target.loadProgressLayout = Utils.findRequiredViewAsType(source, R.id.load_progress, "field 'loadProgressLayout'", CardView.class);
    view = Utils.findRequiredView(source, R.id.category_stream_bottom_arrow, "field 'streamBottomArrow' and method 'scrollListBottom'");
    target.streamBottomArrow = Utils.castView(view, R.id.category_stream_bottom_arrow, "field 'streamBottomArrow'", ImageView.class);
    streamBottomArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scrollListBottom();
      }
    });
    view = Utils.findRequiredView(source, R.id.category_stream_top_arrow, "field 'streamTopArrow' and method 'scrollListTop'");
    target.streamTopArrow = Utils.castView(view, R.id.category_stream_top_arrow, "field 'streamTopArrow'", ImageView.class);
    streamTopArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.scrollListTop();
      }
    });
    view = Utils.findRequiredView(source, R.id.category_payment_fullscreen_bg, "field 'paymentBgCover' and method 'onClickPaymentFullBg'");
    target.paymentBgCover = Utils.castView(view, R.id.category_payment_fullscreen_bg, "field 'paymentBgCover'", ImageView.class);
    paymentBgCoverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPaymentFullBg();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.categoryStreamRecyclerView = null;
    target.categoryStreamBack = null;
    target.loadProgressLayout = null;
    target.streamBottomArrow = null;
    target.streamTopArrow = null;
    target.paymentBgCover = null;

    // Each listener is detached before its reference is dropped.
    categoryStreamBackView.setOnClickListener(null);
    categoryStreamBackView = null;
    streamBottomArrowView.setOnClickListener(null);
    streamBottomArrowView = null;
    streamTopArrowView.setOnClickListener(null);
    streamTopArrowView = null;
    paymentBgCoverView.setOnClickListener(null);
    paymentBgCoverView = null;

    this.target = null;
  }
}
