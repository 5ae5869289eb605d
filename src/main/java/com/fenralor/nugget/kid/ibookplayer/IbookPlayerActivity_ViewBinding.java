/*
 * Binds the player's views and clicks from a layout root. It assigns the pager, arrow and
 * hand-pointer fields on the target and routes clicks on the arrows and exit button to swipeLeft,
 * swipeRight and exitGame. The clicked views are kept so unbind can detach their listeners and
 * null the target's fields.
 */
package com.fenralor.nugget.kid.ibookplayer;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class IbookPlayerActivity_ViewBinding<T extends IbookPlayerActivity> implements Unbinder {
  protected T target;

  /**
   * The three stored views exist only so unbind can remove their click listeners.
   */
  private View leftArrowView;

  private View rightArrowView;

  private View exitButtonView;

  @UiThread
  public IbookPlayerActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw if an id is missing from the layout; the description strings
    // name the field or method in that error.
    target.ibookViewPager = Utils.findRequiredViewAsType(source, R.id.ibook_viewpager, "field 'ibookViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.left_arrow, "field 'leftArrow' and method 'swipeLeft'");
    target.leftArrow = Utils.castView(view, R.id.left_arrow, "field 'leftArrow'", ImageView.class);
    leftArrowView = view;
    // ButterKnife's debouncing listener drops a repeat click that arrives before the previous one
    // has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.swipeLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_arrow, "field 'rightArrow' and method 'swipeRight'");
    target.rightArrow = Utils.castView(view, R.id.right_arrow, "field 'rightArrow'", ImageView.class);
    rightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.swipeRight();
      }
    });
    target.handPointer = Utils.findRequiredViewAsType(source, R.id.hand_pointer, "field 'handPointer'", ImageView.class);
    // The exit button has no field on the target; it is looked up only to attach the exitGame
    // handler.
    view = Utils.findRequiredView(source, R.id.book_exit_btn, "method 'exitGame'");
    exitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitGame();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run once; after it nulls target, a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ibookViewPager = null;
    target.leftArrow = null;
    target.rightArrow = null;
    target.handPointer = null;

    leftArrowView.setOnClickListener(null);
    leftArrowView = null;
    rightArrowView.setOnClickListener(null);
    rightArrowView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;

    this.target = null;
  }
}
