/*
 * Offers a monthly subscription and a six-month plan, with an optional discounted six-month price,
 * and starts the purchase after a child-lock check. onCreateView reads the user's plan flags from
 * the session, sets ticks, buttons and offer images, then looks up SKU details for the monthly,
 * yearly and discounted SKUs and formats their prices; if billing or a needed detail is missing it
 * shows a toast and returns null. The subscribe and buy clicks record the choice in
 * subscribeSelected, run onUnlocked directly or through ChildLockDialog, and remove the fragment;
 * onUnlocked then opens the store's subscription page or calls purchase with the chosen SKU.
 */
package com.fenralor.nugget.kid.subscription.layout;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.BillingManager;
import com.fenralor.nugget.kid.common.SubscriptionManager;
import com.fenralor.nugget.kid.rhymes.BaseGameActivity;
import com.fenralor.nugget.kid.rhymes.ChildLockDialog;
import com.fenralor.nugget.kid.subscription.billing.SkuDetails;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.SubscriptionType;

@Deprecated
public class SubscriptionFragment extends Fragment implements ChildLockDialog.UnlockListener {

    @BindView(R.id.subscribe_now_image)
    ImageView subscribeButton, sixMonthSubscribeButton, limitedOfferImg, inviteOfferImg, subscribeUnubscribeImage;

    @BindView(R.id.buy_once_tick)
    ImageView subscribedTick, sixMonthSubTick;

    @BindView(R.id.discounted_price)
    TextView subscriptionPrice, sixMonthSubPrice, sixMonthDiscountedPrice;

    @BindView(R.id.subscription_button_layout)
    LinearLayout subscriptionButtonLayout;

    private BillingManager billingManager;
    private BaseGameActivity paymentHost;

    private ChildLockDialog subscriptionFlow;

    /**
     * Null until a button is clicked; true means the monthly subscribe button, false the six-month
     * button. onUnlocked checks it before unboxing.
     */
    private Boolean subscribeSelected = null;

    /**
     * Read from the session in onCreateView; onUnlocked picks one of them as the purchase key.
     */
    private String yearlySku, subSku, discountedSku;
    private boolean subscribed = false;
    /**
     * Copied from the tracker's isSendEnabled(); when true, both purchase clicks bypass the child
     * lock dialog.
     */
    private boolean childLockOn = false;
    /**
     * Set when the argument asks for the discounted buy-once type or the user owns the buy-once
     * pack; it switches both the shown price and the purchased SKU.
     */
    private boolean discounted = false;

    private final static String TAG = SubscriptionFragment.class.getSimpleName();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        AnalyticsTracker tracker = AppManager.getInstance().getAnalyticsTracker();
        View subscriptionView = inflater.inflate(R.layout.subscription_layout, container, false);
        // Must run before any view field is touched below.
        ButterKnife.bind(this, subscriptionView);
        // The host must be a BaseGameActivity or this cast throws; it also supplies the billing
        // manager.
        paymentHost = (BaseGameActivity) getActivity();
        billingManager = paymentHost.getController();

        Bundle args = getArguments();
        String type = null;
        if(CatalogUtils.isNotNull(args)) {
            type = args.getString("subscription_type");
        }

        SubscriptionManager manager = AppManager.getInstance().getUserSession();
        subscribed = manager.isPlan3();
        boolean buyOnce = manager.isBuyOncePlan2();
        boolean buyOncePack = manager.isBuyOncePack();
        boolean yearlySub = manager.isYearlySub();
        boolean yearlyDiscountedSub = manager.isYearlyDiscounted();

        // Any one of these four flags counts as already owning the six-month plan: its tick shows
        // and both purchase buttons are hidden.
        boolean buyOnceUnlocked = buyOnce || buyOncePack || yearlySub || yearlyDiscountedSub;
        if(SubscriptionType.DISCOUNTED_BUY_ONCE.getSubscriptionTypeStr().equals(type) || buyOncePack) {
            discounted = true;
        }

        if(buyOnceUnlocked) {
            ViewCompat.setTranslationZ(sixMonthSubTick, 10f);
            sixMonthSubTick.setVisibility(View.VISIBLE);

            sixMonthSubscribeButton.setVisibility(View.INVISIBLE);
            subscribeButton.setVisibility(View.INVISIBLE);

        } else {
            sixMonthSubTick.setVisibility(View.GONE);
            sixMonthSubscribeButton.setVisibility(View.VISIBLE);
        }

        // The visibility changes above are applied even when billing is missing; returning null
        // then leaves the fragment without a view.
        if(billingManager == null){
            Toast.makeText(getActivity(), "Error purchasing.", Toast.LENGTH_SHORT).show();
            return null;
        }
        subscriptionFlow = new ChildLockDialog(paymentHost);

        ViewCompat.setTranslationZ(limitedOfferImg, 10f);

        childLockOn = tracker.isSendEnabled();
        // A current subscriber sees the subscribe button swapped for a cancel button; onUnlocked
        // sends that case to the store instead of purchasing.
        if(subscribed){
            subscribedTick.setVisibility(View.VISIBLE);
            limitedOfferImg.setVisibility(View.GONE);
            ViewCompat.setTranslationZ(subscribedTick, 10f);
            subscribeUnubscribeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.subscribed_text));
            subscribeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.cancel_subscription_btn));
        }
        else{
            subscribedTick.setVisibility(View.GONE);
            subscribeUnubscribeImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.subscribe_text));
            subscribeButton.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.subscribe_btn));
        }

        SubscriptionManager subscriptionManager = AppManager.getInstance().getUserSession();

        subSku = subscriptionManager.getDefaultMonthlySku();
        yearlySku = subscriptionManager.getYearlySku();
        discountedSku = subscriptionManager.getDiscountedYearlySku();

        ContentHelper.logInfo(TAG, "Sub sku:" + subSku + " six month sku:" + yearlySku
                + " discounted six month:" + discountedSku);

        SkuDetails subscriptionSkuDetails = subscriptionManager.getSkuDetails(subSku);
        SkuDetails yearlySkuDetails =  subscriptionManager.getSkuDetails(yearlySku);
        SkuDetails discountedDetails = subscriptionManager.getSkuDetails(discountedSku);

        // When both details are missing, the yearly SKU is the one reported; billing setup is
        // restarted and no view is returned.
        if (yearlySkuDetails == null || subscriptionSkuDetails == null) {
            String sku = (yearlySkuDetails == null) ? yearlySku : subSku;
            Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
            tracker.trackPaymentErrorWithSku("Missing sku", "Sku Details null", sku);
            billingManager.startSetup();
            return null;
        }

        ContentHelper.logInfo(TAG, "Subscription Sku " + subSku);
        ContentHelper.logInfo(TAG, "Buy Once Sku " + yearlySku);

        String sixMonthSubscriptionPrice = yearlySkuDetails.getPrice();
        String subPrice = subscriptionSkuDetails.getPrice() + "/month";
        SpannableString subText = new SpannableString(subPrice);
        // Everything after the first two characters is bold: a price "US$5" gives "US$5/month"
        // with "US" regular and "$5/month" bold. The suffix keeps the text at least six characters
        // long, so the span range is valid even for an empty price.
        subText.setSpan(new StyleSpan(Typeface.BOLD), 2, subPrice.length(), 0);
        subscriptionPrice.setText(subText);

        sixMonthSubscriptionPrice += "/6 month";
        SpannableString pack = new SpannableString(sixMonthSubscriptionPrice);
        pack.setSpan(new StyleSpan(Typeface.BOLD), 2, sixMonthSubscriptionPrice.length(), 0);
        sixMonthSubPrice.setText(pack);

        if(discounted){
            // The discounted detail is required only when discounted is set; a missing one fails
            // the same way as the regular SKUs.
            if(discountedDetails == null) {
                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                tracker.trackPaymentErrorWithSku("Missing sku","Sku Details null", discountedSku);
                billingManager.startSetup();
                return null;
            }
            // Show the discounted price and strike through the regular six month price
            limitedOfferImg.setVisibility(View.GONE);
            inviteOfferImg.setVisibility(View.VISIBLE);
            ViewCompat.setTranslationZ(inviteOfferImg, 10f);
            sixMonthDiscountedPrice.setVisibility(View.VISIBLE);
            sixMonthSubPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            // OR-ing the flag keeps the view's existing paint flags while adding the
            // strike-through.
            sixMonthSubPrice.setPaintFlags(sixMonthSubPrice.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
            String sixMonthSubDiscountedPrice = discountedDetails.getPrice() + "/6 month";
            pack = new SpannableString(sixMonthSubDiscountedPrice);
            pack.setSpan(new StyleSpan(Typeface.BOLD), 2, sixMonthSubDiscountedPrice.length(), 0);
            sixMonthDiscountedPrice.setText(pack);
        }
        return subscriptionView;
    }

    @OnClick
    public void onSubscribeClick(){
        // Set before the lock check because onUnlocked reads it, whether it runs here or later
        // from the dialog.
        subscribeSelected = true;
        if(childLockOn) {
            ContentHelper.logInfo(TAG, "Subscribe Skipping Child Lock");
            onUnlocked();
        }
        else
            subscriptionFlow.showChildLock("Subscribe", SubscriptionFragment.this);
        // The fragment is removed at once, before the dialog's callback; onUnlocked uses only
        // fields set in onCreateView and the app context, not getActivity(), so it can still run
        // after removal.
        removeFragment();
    }

    @OnClick
    public void onBuyClick(){
        subscribeSelected = false;
        if(childLockOn) {
            ContentHelper.logInfo(TAG, "Buy Skipping Child Lock");
            onUnlocked();
        }
        else
            subscriptionFlow.showChildLock("One Time Buy", SubscriptionFragment.this);
        removeFragment();
    }

    @OnClick
    public void exitFragment(){
        removeFragment();
    }

    private void removeFragment() {
        // commit() is asynchronous, so the fragment leaves the screen on a later main-thread pass.
        getActivity().getFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onUnlocked() {
        // Skips payment when the host, billing manager or choice is null, as when no button set
        // subscribeSelected; the flag is unboxed only after this check.
        if(CatalogUtils.isNotNull(paymentHost, billingManager, subscribeSelected)) {
            // An existing subscriber pressing subscribe is sent to the Play Store to manage the subscription
            if(subscribed && subscribeSelected){
                AnalyticsTracker tracker = AppManager.getInstance().getAnalyticsTracker();
                tracker.trackPurchase("Cancel Subscription");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The intent is started from the application context, which has no task of its
                // own, so FLAG_ACTIVITY_NEW_TASK is required.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://play.google.com/store/account?feature=gp_receipt"));
                AppManager.getInstance().getContext().startActivity(intent);
            } else {
                // Example: with discounted set, the six-month button buys discountedSku and the
                // subscribe button buys subSku; without it, the six-month button buys yearlySku.
                String yearlySub = (discounted) ? discountedSku : yearlySku;
                String key = (subscribeSelected) ? subSku : yearlySub;

                paymentHost.setFullscreen(true);
                billingManager.purchase(key);
            }
        }
        else {
            ContentHelper.logErrorMessage(TAG, "Skipping payment, params null");
        }
    }
}
