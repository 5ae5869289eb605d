/*
 * Connects a NewSubscriptionFragment to its inflated view: the constructor looks up 16 views by
 * id, stores each in a target field, and routes clicks on five of them to swipeRightText,
 * swipeLeft, swipeRight, onFreeWeekButtonClick and exitFragment. The five clicked views are also
 * kept in this object so unbind can detach their listeners later. The constructor runs first,
 * while the view exists; unbind runs once afterwards and nulls the fields, removes the listeners
 * and drops the target, so any target code reading these fields after that sees null.
 */
package com.fenralor.nugget.kid.subscription.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class NewSubscriptionFragment_ViewBinding<T extends NewSubscriptionFragment> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value marks the binding as already
   * cleared, and unbind uses that to reject a second call.
   */
  protected T target;

  /**
   * Each of these five fields keeps a clicked view so unbind can detach its listener; the
   * anonymous listeners capture target, so leaving them attached would keep the fragment reachable
   * from the view tree.
   */
  private View nextPageView;

  private View leftArrowView;

  private View rightArrowView;

  private View subscribedTextView;

  private View exitFragmentView;

  /**
   * Runs on the UI thread with the inflated layout; each lookup throws if its id is absent from
   * source or the view has another class, naming the field in the message, so a layout that drops
   * or retypes one of these views fails here.
   */
  @UiThread
  public NewSubscriptionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.parent_view, "field 'parentLayout'", RelativeLayout.class);
    target.subscriptionDetailsLayout = Utils.findRequiredViewAsType(source, R.id.subscription_details_layout, "field 'subscriptionDetailsLayout'", RelativeLayout.class);
    target.subscriptionMsg = Utils.findRequiredViewAsType(source, R.id.subscription_msg, "field 'subscriptionMsg'", TextView.class);
    View view;
    // A view that also takes a click is found first as a plain View and then cast, so one
    // reference fills the target field and carries the listener.
    view = Utils.findRequiredView(source, R.id.next_page_text, "field 'nextPageText' and method 'swipeRightText'");
    target.nextPageText = Utils.castView(view, R.id.next_page_text, "field 'nextPageText'", TextView.class);
    nextPageView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself, so a rapid
    // double tap reaches swipeRightText once.
    nextPageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.swipeRightText();
      }
    });
    target.subscriptionButtonGroup = Utils.findRequiredViewAsType(source, R.id.subscription_btn_group, "field 'subscriptionButtonGroup'", RadioGroup.class);
    target.oneMonthButton = Utils.findRequiredViewAsType(source, R.id.one_month_btn, "field 'oneMonthButton'", RadioButton.class);
    target.sixMonthButton = Utils.findRequiredViewAsType(source, R.id.six_month_btn, "field 'sixMonthButton'", RadioButton.class);
    target.oneYearButton = Utils.findRequiredViewAsType(source, R.id.one_year_btn, "field 'oneYearButton'", RadioButton.class);
    target.inviteOfferImage = Utils.findRequiredViewAsType(source, R.id.invite_offer_image, "field 'inviteOfferImage'", ImageView.class);
    target.subscriptionPager = Utils.findRequiredViewAsType(source, R.id.subscription_pager, "field 'subscriptionPager'", ViewPager.class);
    target.festiveImage = Utils.findRequiredViewAsType(source, R.id.festive_image, "field 'festiveImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.left_arrow, "field 'leftArrow' and method 'swipeLeft'");
    target.leftArrow = Utils.castView(view, R.id.left_arrow, "field 'leftArrow'", ImageView.class);
    leftArrowView = view;
    leftArrowView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.swipeLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_arrow, "field 'rightArrow' and method 'swipeRight'");
    target.rightArrow = Utils.castView(view, R.id.right_arrow, "field 'rightArrow'", ImageView.class);
    rightArrowView = view;
    rightArrowView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.swipeRight();
      }
    });
    view = Utils.findRequiredView(source, R.id.subscribed_textview, "field 'subscribedTextView' and method 'onFreeWeekButtonClick'");
    target.subscribedTextView = Utils.castView(view, R.id.subscribed_textview, "field 'subscribedTextView'", TextView.class);
    subscribedTextView = view;
    subscribedTextView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFreeWeekButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.exit_fragment, "field 'exitFragmentBtn' and method 'exitFragment'");
    target.exitFragmentBtn = Utils.castView(view, R.id.exit_fragment, "field 'exitFragmentBtn'", ImageView.class);
    exitFragmentView = view;
    exitFragmentView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitFragment();
      }
    });
    target.cancelAnytimeTextView = Utils.findRequiredViewAsType(source, R.id.cancel_anytime_txt, "field 'cancelAnytimeTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Only a previous unbind leaves target null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.parentLayout = null;
    target.subscriptionDetailsLayout = null;
    target.subscriptionMsg = null;
    target.nextPageText = null;
    target.subscriptionButtonGroup = null;
    target.oneMonthButton = null;
    target.sixMonthButton = null;
    target.oneYearButton = null;
    target.inviteOfferImage = null;
    target.subscriptionPager = null;
    target.festiveImage = null;
    target.leftArrow = null;
    target.rightArrow = null;
    target.subscribedTextView = null;
    target.exitFragmentBtn = null;
    target.cancelAnytimeTextView = null;

    // setOnClickListener(null) breaks each view's hold on its listener and, through it, on the
    // target before the reference itself is dropped.
    nextPageView.setOnClickListener(null);
    nextPageView = null;
    leftArrowView.setOnClickListener(null);
    leftArrowView = null;
    rightArrowView.setOnClickListener(null);
    rightArrowView = null;
    subscribedTextView.setOnClickListener(null);
    subscribedTextView = null;
    exitFragmentView.setOnClickListener(null);
    exitFragmentView = null;

    this.target = null;
  }
}
