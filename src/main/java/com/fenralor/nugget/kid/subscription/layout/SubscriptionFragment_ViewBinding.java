/*
 * Connects a SubscriptionFragment to its inflated view: it fills eleven view fields by id, routes
 * the subscribe, six-month and exit clicks to onSubscribeClick, onBuyClick and exitFragment
 * through debouncing listeners, and keeps the three clicked views so unbind can detach them.
 * unbind nulls the fields, removes the listeners and drops the target, and throws if called again.
 */
package com.fenralor.nugget.kid.subscription.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenralor.nugget.R;

public class SubscriptionFragment_ViewBinding<T extends SubscriptionFragment> implements Unbinder {
  protected T target;

  /**
   * These three references exist only so unbind can clear the listeners; each listener captures
   * target, so leaving them set would keep the fragment reachable from its views.
   */
  private View subscribeButtonView;

  private View sixMonthSubscribeButtonView;

  private View exitButtonView;

  /**
   * Runs on the UI thread with the inflated layout; any id below that is absent, or a view of
   * another class, throws with the named field in the message.
   */
  @UiThread
  public SubscriptionFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.limitedOfferImg = Utils.findRequiredViewAsType(source, R.id.limited_offer_image, "field 'limitedOfferImg'", ImageView.class);
    target.inviteOfferImg = Utils.findRequiredViewAsType(source, R.id.invite_offer_image, "field 'inviteOfferImg'", ImageView.class);
    target.subscriptionPrice = Utils.findRequiredViewAsType(source, R.id.subscription_price, "field 'subscriptionPrice'", TextView.class);
    target.sixMonthSubPrice = Utils.findRequiredViewAsType(source, R.id.one_year_sub_price, "field 'sixMonthSubPrice'", TextView.class);
    target.sixMonthDiscountedPrice = Utils.findRequiredViewAsType(source, R.id.discounted_price, "field 'sixMonthDiscountedPrice'", TextView.class);
    target.subscribedTick = Utils.findRequiredViewAsType(source, R.id.subscribed_tick, "field 'subscribedTick'", ImageView.class);
    target.sixMonthSubTick = Utils.findRequiredViewAsType(source, R.id.buy_once_tick, "field 'sixMonthSubTick'", ImageView.class);
    target.subscribeUnubscribeImage = Utils.findRequiredViewAsType(source, R.id.subscribe_now_image, "field 'subscribeUnubscribeImage'", ImageView.class);
    View view;
    // The subscribe button both fills a field and takes a click, so it is found as a View first
    // and then cast.
    view = Utils.findRequiredView(source, R.id.subscribe_button, "field 'subscribeButton' and method 'onSubscribeClick'");
    target.subscribeButton = Utils.castView(view, R.id.subscribe_button, "field 'subscribeButton'", ImageView.class);
    subscribeButtonView = view;
    subscribeButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubscribeClick();
      }
    });
    // The six-month button calls onBuyClick, the path that buys the yearly or discounted SKU.
    view = Utils.findRequiredView(source, R.id.six_month_sub_button, "field 'sixMonthSubscribeButton' and method 'onBuyClick'");
    target.sixMonthSubscribeButton = Utils.castView(view, R.id.six_month_sub_button, "field 'sixMonthSubscribeButton'", ImageView.class);
    sixMonthSubscribeButtonView = view;
    sixMonthSubscribeButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBuyClick();
      }
    });
    target.subscriptionButtonLayout = Utils.findRequiredViewAsType(source, R.id.subscription_button_layout, "field 'subscriptionButtonLayout'", LinearLayout.class);
    // The exit view only takes a click; no fragment field holds it, so unbind has no field to
    // clear for it.
    view = Utils.findRequiredView(source, R.id.exit_fragment, "method 'exitFragment'");
    exitButtonView = view;
    exitButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitFragment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after a previous unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.limitedOfferImg = null;
    target.inviteOfferImg = null;
    target.subscriptionPrice = null;
    target.sixMonthSubPrice = null;
    target.sixMonthDiscountedPrice = null;
    target.subscribedTick = null;
    target.sixMonthSubTick = null;
    target.subscribeUnubscribeImage = null;
    target.subscribeButton = null;
    target.sixMonthSubscribeButton = null;
    target.subscriptionButtonLayout = null;

    // Listeners are removed after the fields are nulled; fragment code that runs after unbind
    // finds these fields null.
    subscribeButtonView.setOnClickListener(null);
    subscribeButtonView = null;
    sixMonthSubscribeButtonView.setOnClickListener(null);
    sixMonthSubscribeButtonView = null;
    exitButtonView.setOnClickListener(null);
    exitButtonView = null;

    this.target = null;
  }
}
