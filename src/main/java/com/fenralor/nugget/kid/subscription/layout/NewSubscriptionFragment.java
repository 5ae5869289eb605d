/*
 * Shows a subscription purchase screen as a fragment. onCreateView checks Play Services, the
 * billing controller and the user's premium state, then fills the plan radio buttons with prices
 * from the subscription manager's SKU details and starts a slide pager that scrolls on its own.
 * The checked radio button sets selectedPlan. Tapping the subscribe view either shows a child lock
 * or calls onUnlocked directly, and onUnlocked maps selectedPlan to a SKU for the billing
 * controller. Exiting either runs a reveal-hide animation, whose end callback removes the
 * fragment, or removes it at once; handler callbacks are cleared in onDetach.
 */
package com.fenralor.nugget.kid.subscription.layout;

import android.app.Dialog;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.ImageLoader;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.helpers.SoundManager;
import com.fenralor.nugget.kid.common.BillingManager;
import com.fenralor.nugget.kid.common.RemoteConfig;
import com.fenralor.nugget.kid.common.SubscriptionManager;
import com.fenralor.nugget.kid.rhymes.BaseGameActivity;
import com.fenralor.nugget.kid.rhymes.ChildLockDialog;
import com.fenralor.nugget.kid.subscription.billing.SkuDetails;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.SubscriptionType;
import com.fenralor.nugget.model.UiType;

/**
 * Acts as its own animation-end listener, so the exit reveal can remove the fragment, and as the
 * child lock's unlock listener, so a passed gate starts the purchase.
 */
public class NewSubscriptionFragment extends Fragment implements AnimationHelper.AnimationEndListener, ChildLockDialog.UnlockListener {

    private static final String LOG_TAG = NewSubscriptionFragment.class.getSimpleName();

    @BindView(R.id.exit_fragment)
    ImageView exitFragmentBtn;
    @BindView(R.id.subscription_button_group)
    RadioGroup subscriptionButtonGroup;
    @BindView(R.id.one_month_btn)
    RadioButton oneMonthButton;
    @BindView(R.id.six_month_btn)
    RadioButton sixMonthButton;
    @BindView(R.id.one_year_btn)
    RadioButton oneYearButton;
    @BindView(R.id.subscribed)
    TextView subscribedTextView;
    @BindView(R.id.cancel_anytime_tv)
    TextView cancelAnytimeTextView;
    @BindView(R.id.left_arrow)
    ImageView leftArrow;
    @BindView(R.id.right_arrow)
    ImageView rightArrow;
    @BindView(R.id.subscription_viewpager)
    ViewPager subscriptionPager;
    @BindView(R.id.subscription_msg)
    TextView subscriptionMsg;
    @BindView(R.id.parent_layout)
    RelativeLayout parentLayout;
    @BindView(R.id.subscription_layout)
    RelativeLayout subscriptionDetailsLayout;
    @BindView(R.id.next_page)
    TextView nextPageText;
    @BindView(R.id.you_are_invited)
    ImageView inviteOfferImage;
    /**
     * SKU ids filled in onCreateView and read later by onUnlocked; they stay null on the path
     * where an active SKU already exists.
     */
    private String monthlySku;
    private String discountedMonthSku;
    private String sixMonthSku;
    private String buyOnceSku;
    private String oneYearSku;
    @BindView(R.id.festive_image)
    ImageView festiveImage;
    /**
     * One of "one_month", "six_month" or "one_year", set by the radio group listener and matched
     * by the switch in onUnlocked.
     */
    private String selectedPlan = null;
    /**
     * The hosting activity, cast in onCreateView; casting fails if the fragment is attached to any
     * other activity type.
     */
    private BaseGameActivity purchaseFlow;
    /**
     * Billing controller taken from the activity; a null controller makes onCreateView return no
     * view.
     */
    private BillingManager purchase;
    /**
     * Read from remote config; when true the subscribe tap shows the parental gate before
     * purchasing.
     */
    private boolean childLockEnabled = false;
    private ChildLockDialog parentalGate;
    /**
     * Set when the argument is the discounted buy-once type, the yearly plan is discounted, or the
     * user has a monthly subscription; it switches onUnlocked to the discounted SKUs.
     */
    private boolean isDiscounted = false;
    /**
     * Argument key under which newInstance stores the optional reveal animation bundle.
     */
    public static final String REVEAL_PARAMS = NewSubscriptionFragment.class.getCanonicalName() + ".reveal_params";
    /**
     * Non-null only when a reveal bundle was passed in; it decides between the reveal exit
     * animation and plain removal.
     */
    private Bundle revealBundle = null;
    /**
     * Per-page message backgrounds indexed by pager position; recycled and nulled in
     * onDestroyView.
     */
    private TypedArray subscriptionMsgBackgrounds;

    private SoundManager soundManager = null;
    /**
     * Created by startAutoScroll; onDetach uses it to cancel both pending runnables.
     */
    private Handler handler = null;
    private Runnable autoScrollRunnable = null;
    private Runnable startScrollRunnable = null;
    /**
     * These labels are static, so the values set by updateLabels or the discount branches stay
     * shared across instances until the next reset.
     */
    private static String oneMonthLabel = "1 Month: ";
    private static String sixMonthLabel = "6 Months: ";
    private static String oneYearLabel = "1 Year: ";
    /**
     * Remote-config image URL; an empty value keeps the festive image hidden in showFestiveImage.
     */
    private String festiveImageUrl;
    /**
     * Pricing experiment variant from remote config. In the shown code, 1 hides the six-month
     * button and sets the yearly factor to 10, 2 sets the yearly factor to 40 and the six-month
     * factor to 4, and 1 or 3 skip the six-month availability check.
     */
    private int planVariant = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is bound before the early returns, but each early return gives the fragment no
        // view at all.
        View view = inflater.inflate(R.layout.subscription_layout_new, container, false);
        ButterKnife.bind(this, view);

        Bundle extras = getArguments();
        String buyOption = null;
        if (CatalogUtils.isNotNull(extras)) {
            buyOption = extras.getString("extra_subscription_type");
            revealBundle = extras.getBundle(REVEAL_PARAMS);
            if (revealBundle != null) {
                // Starts the circular reveal as soon as the view is laid out, using the bundle's
                // parameters.
                AnimationHelper.revealOnLayout(view, revealBundle, ContextCompat.getColor(getActivity(), R.color.anim_color), 0);
            }
        }

        purchaseFlow = (BaseGameActivity) getActivity();
        // checkPlayServices already shows the error dialog and toast, so this path only returns
        // without a view.
        if (!checkPlayServices()) {
            return null;
        }
        purchase = purchaseFlow.getController();
        if (purchase == null) {
            Toast.makeText(getActivity(), "Error purchasing.", Toast.LENGTH_SHORT).show();
            return null;
        }
        AppManager appManager = AppManager.getInstance();
        soundManager = appManager.getSoundManager();
        SubscriptionManager subscriptionManager = appManager.getUserSession();
        // A premium user with no restriction gets no view, so the purchase screen shows nothing.
        if (subscriptionManager.isPremium() && !subscriptionManager.isRestricted()) {
            return null;
        }

        RemoteConfig remoteConfig = AppManager.getInstance().getRemoteConfig();
        planVariant = remoteConfig.getPricingExperiment();

        festiveImageUrl = remoteConfig.getFestiveImage();
        ImageLoader.loadImageFromUrl(getActivity(), festiveImageUrl, festiveImage);

        childLockEnabled = remoteConfig.isKidLockEnabled();
        ViewGroup.LayoutParams params = subscriptionPager.getLayoutParams();
        // The pager width is taken from the full-screen height helper and the height keeps a 2.8:1
        // ratio; for example 1080 gives a height of 1080 / 2.8 = 385.7, cast down to 385.
        params.width = ContentHelper.getFullScreenHeight(getActivity());
        params.height = (int) (params.width / 2.8);
        subscriptionPager.setLayoutParams(params);

        // Any one of the three conditions marks the screen as discounted; none of them is checked
        // again later.
        if ((SubscriptionType.DISCOUNTED_BUY_ONCE.getSubscriptionTypeStr().equals(buyOption)) || (subscriptionManager.isYearlyDiscounted())
                || subscriptionManager.isMonthlySub())
            isDiscounted = true;
        parentalGate = new ChildLockDialog(purchaseFlow);
        subscriptionPager.setAdapter(new SlideAdapter());
        // The colour, message and text arrays are indexed by pager position, so each needs at
        // least as many entries as the pager has pages.
        final int[] colors;
        final int[] bgColors;
        colors = getActivity().getResources().getIntArray(R.array.subscribe_colors);
        bgColors = getActivity().getResources().getIntArray(R.array.subscribe__bg_colors);
        subscriptionMsgBackgrounds = getActivity().getResources().obtainTypedArray(R.array.subcribe_msg_bgs);
        final String[] msgs = getActivity().getResources().getStringArray(R.array.subscribe_msgs);
        final String[] nextPageTexts = getActivity().getResources().getStringArray(R.array.next_page_texts);

        subscriptionPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateLeftArrow(position);
                updateRightArrow(position);
                subscriptionDetailsLayout.setBackgroundColor(colors[position]);
                parentLayout.setBackgroundColor(bgColors[position]);
                subscriptionMsg.setBackgroundResource(subscriptionMsgBackgrounds.getResourceId(position, -1));
                subscriptionMsg.setText(msgs[position]);
                hideNextPageText(position, nextPageTexts);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        setUiMode(UiType.DETAILED_UI_WITH_SLIDES);
        // The yearly plan starts checked, and selectedPlan is set by hand to match it because the
        // listener is attached only after this check.
        subscriptionButtonGroup.check(R.id.one_year_btn);
        selectedPlan = "one_year";
        subscriptionButtonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the three buttons leaves selectedPlan unchanged.
                switch (checkedId) {
                    case R.id.one_month_btn:
                        selectedPlan = "one_month";
                        break;
                    case R.id.six_month_btn:
                        selectedPlan = "six_month";
                        break;
                    case R.id.one_year_btn:
                        selectedPlan = "one_year";
                        break;

                }
            }
        });
        if (Build.VERSION.SDK_INT >= 21) {
            subscribedTextView.setElevation(20);
        }
        // With an active SKU the plan buttons are hidden and the subscribe view turns into a
        // non-clickable status label, so none of the price setup below runs.
        SkuDetails skuDetails = subscriptionManager.getActiveSkuDetails();
        if (skuDetails != null) {
            subscriptionButtonGroup.setVisibility(View.GONE);
            // Timed SKUs show an expiry line, while ongoing subscriptions show the cancel-anytime
            // text.
            if (SubscriptionManager.isTimedSku(skuDetails.getSku())) {
                subscribedTextView.setText(R.string.purchased);
                showExpiryText(subscriptionManager, "Valid till: ");
            } else {
                subscribedTextView.setText(R.string.subscribed);
                cancelAnytimeTextView.setText(R.string.cancel_anytime);
            }
            subscribedTextView.setClickable(false);
        } else {
            // The subscribe view's text is chosen in this order: old builds get the free-trial
            // text, a lapsed timed purchase gets buy-now with an expiry line, then ad-unlock or a
            // variant above 0 gets buy-now, then unlock-all-with-ads gets remove-ads, and
            // otherwise subscribe-now.
            if (ContentHelper.isBuildAtMost241()) {
                subscribedTextView.setText(R.string.start_free_trial);
                cancelAnytimeTextView.setText(R.string.cancel_anytime);
            } else if (subscriptionManager.isTimedPurchase()) {
                subscribedTextView.setText(R.string.buy_now);
                showExpiryText(subscriptionManager, "Expired on: ");
            } else {
                if (AppManager.getInstance().getRemoteConfig().isAdUnlockEnabled() || planVariant > 0) {
                    subscribedTextView.setText(R.string.buy_now);
                } else{
                    if(AppManager.getInstance().getRemoteConfig().isUnlockAllWithAds()) {
                        subscribedTextView.setText(R.string.remove_ads);
                    }else {
                        subscribedTextView.setText(R.string.subscribe_now);
                    }
                } cancelAnytimeTextView.setText(R.string.cancel_anytime);
            }
            // The six-month button is hidden on old builds and under variant 1, and is also hidden
            // later if its SKU details are missing.
            if (ContentHelper.isBuildAtMost241() || planVariant == 1){
                sixMonthButton.setVisibility(View.GONE);
            } else {
                sixMonthButton.setVisibility(View.VISIBLE);
            }
            monthlySku = subscriptionManager.getDefaultMonthlySku();
            sixMonthSku = subscriptionManager.getSixMonthSku();
            oneYearSku = subscriptionManager.getYearlySku();
            ContentHelper.logInfo(LOG_TAG, "Sub sku:" + monthlySku + " six month sku" + sixMonthSku + " one year sku:" + oneYearSku);
            // skuDetails now holds the monthly details, and monthlyPlan holds the details of the
            // yearly SKU despite its name.
            skuDetails = subscriptionManager.getSkuDetails(monthlySku);
            SkuDetails sixMonthSkuDetails = subscriptionManager.getSkuDetails(sixMonthSku);
            SkuDetails monthlyPlan = subscriptionManager.getSkuDetails(oneYearSku);
            // Must run before the buttons are filled, because buildPriceLabel reads the label
            // fields it resets.
            updateLabels(monthlySku, sixMonthSku, oneYearSku);

            // Prices are shown only when monthly and yearly details both exist and the six-month
            // plan is not required-but-missing; otherwise the else branch shows a retry toast and
            // restarts billing setup.
            if (monthlyPlan != null && skuDetails != null && !isSixMonthUnavailable(sixMonthSkuDetails)) {
                ContentHelper.logInfo(LOG_TAG, "Subscription Sku Price " + skuDetails.getPrice());
                ContentHelper.logInfo(LOG_TAG, "Sub One Year Price " + monthlyPlan.getPrice());

                String oneMonthPrice = skuDetails.getPrice();
                String oneYearPrice = monthlyPlan.getPrice();

                // The trailing newline on the monthly label gives it an extra blank line next to
                // the struck-through lines the other buttons carry.
                oneMonthButton.setText(buildPriceLabel(null, oneMonthLabel, oneMonthPrice).append("\n"));

                if (sixMonthSkuDetails != null) {
                    String sixMonthPrice = sixMonthSkuDetails.getPrice();
                    // The six-month strike price comes from the one-month price with a factor of
                    // 6, or 4 under variant 2, and is shown struck through under the real price.
                    String strikePrice = StringUtils.getMultipliedValueForPriceDiscounts(oneMonthPrice,  planVariant == 2 ? 4 : 6 );
                    sixMonthButton.setText(buildPriceLabel(strikePrice, sixMonthLabel, sixMonthPrice));
                } else {
                    sixMonthButton.setVisibility(View.GONE);
                }
                // The factor for the yearly strike price: 12 by default, 10 under variant 1 and 40
                // under variant 2, applied to the one-month price string.
                int discount = 12;
                if(planVariant == 1){
                    discount = 10;
                } else if(planVariant == 2){
                    discount = 40;
                }
                String strikePrice = StringUtils.getMultipliedValueForPriceDiscounts(oneMonthPrice, discount);
                oneYearButton.setText(buildPriceLabel(strikePrice, oneYearLabel, oneYearPrice));
                String finalMonthPrice;

                // The discounted path replaces the yearly button text with the discounted SKU's
                // price and lists the regular yearly price struck through under it.
                if (isDiscounted) {
                    inviteOfferImage.setVisibility(View.VISIBLE);
                    // Discounted yearly SKU details that are not yet loaded abort view creation
                    // and restart billing setup, so the next opening can retry.
                    if (!subscriptionManager.isYearlyDiscounted()) {
                        buyOnceSku = subscriptionManager.getDiscountedYearlySku();
                        skuDetails = subscriptionManager.getSkuDetails(buyOnceSku);
                        if (skuDetails == null) {
                            Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                            purchase.startSetup();
                            return null;
                        } if (buyOnceSku != null) {
                            // The yearly label follows the discounted SKU id: "1_year" keeps "1
                            // Year: ", and "buy_once" switches it to "Buy Once: ".
                            if (buyOnceSku.contains("1_year")) {
                                oneYearLabel = "1 Year: ";
                            } else {
                                if (buyOnceSku.contains("buy_once")) {
                                    oneYearLabel = "Buy Once: ";
                                }
                            }
                        }finalMonthPrice = skuDetails.getPrice();
                        oneYearButton.setText(buildDetailedPriceLabel(strikePrice, oneYearLabel, finalMonthPrice, oneYearPrice));
                        // Appending newlines to the other buttons gives them the extra lines the
                        // detailed yearly label now has.
                        sixMonthButton.append("\n");
                        oneMonthButton.append("\n");
                    }
                    // On old builds without plan 3, the monthly button shows the discounted
                    // monthly price with the regular monthly price struck through.
                    if (ContentHelper.isBuildAtMost241()) {
                        if(!subscriptionManager.isPlan3()) {
                            discountedMonthSku = subscriptionManager.getDiscountedMonthlySku();
                            skuDetails = subscriptionManager.getSkuDetails(discountedMonthSku);
                            if (skuDetails == null) {
                                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                                purchase.startSetup();
                                return null;
                            }
                            if (discountedMonthSku != null) {
                                // The discounted monthly SKU id picks the label: "1_month" gives
                                // "1 Month: " and "1_week" gives "1 Week: ".
                                if (discountedMonthSku.contains("1_month")) {
                                    oneMonthLabel = "1 Month: ";
                                } else {
                                    if (discountedMonthSku.contains("1_week")) {
                                        oneMonthLabel = "1 Week: ";
                                    }
                                }
                            } finalMonthPrice = skuDetails.getPrice();
                            oneMonthButton.setText(buildPriceLabel(oneMonthPrice, oneMonthLabel, finalMonthPrice).append("\n"));
                        }
                    }
                }
                // Auto-scroll starts only when prices were filled; the active-SKU path returns
                // below without it.
                startAutoScroll();
                return view;
            } else {
                Toast.makeText(getActivity(), "Please try again", Toast.LENGTH_SHORT).show();
                purchase.startSetup();
                return null;
            }
        }
        return view;
    }

    /**
     * Resets the three static labels to their defaults and then adjusts each from its SKU id. For
     * example, a monthly id with "1_week" gives "1 Week: ", a six-month id with "1_month" gives "1
     * Month: ", and a yearly id with "buy_once" gives "Buy Once: ". Empty or null ids keep the
     * defaults.
     */
    private void updateLabels(String monthlySku, String sixMonthSku , String yearlySku) {
        oneMonthLabel = "1 Month: ";
        sixMonthLabel = "6 Months: ";
        oneYearLabel = "1 Year: ";
        if(StringUtils.isNotEmpty(monthlySku) && monthlySku.contains("1_week")){
            oneMonthLabel = "1 Week: ";
        }
        if(StringUtils.isNotEmpty(sixMonthSku) && sixMonthSku.contains("1_month")){
            sixMonthLabel = "1 Month: ";
        }
        if(StringUtils.isNotEmpty(yearlySku) && yearlySku.contains("buy_once")){
            oneYearLabel = "Buy Once: ";
        }
    }

    /**
     * True only when the six-month plan is expected (variant is neither 1 nor 3, and the build is
     * newer than 241) but its details are null. For example, variant 0 with null details returns
     * true, while variant 1 returns false whatever the details are.
     */
    private boolean isSixMonthUnavailable(SkuDetails sixMonthSkuDetails) {
        return planVariant != 1 && planVariant != 3 && !ContentHelper.isBuildAtMost241() && sixMonthSkuDetails == null;
    }

    /**
     * The runnable moves the pager forward one page every 3500 ms while the next index stays below
     * 3. On page 2 it jumps back to page 0 without reposting, so the pager makes one pass and then
     * stops. The 3-page limit is fixed here and not read from the adapter.
     */
    private void startAutoScroll() {
        handler = new Handler();
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                ContentHelper.logInfo(LOG_TAG, "Auto Scroll Runnable running.");
                // The null checks let a run that is still queued after teardown do nothing.
                if (subscriptionPager != null && handler != null) {
                    if (subscriptionPager.getCurrentItem() + 1 < 3) {
                        subscriptionPager.setCurrentItem(subscriptionPager.getCurrentItem() + 1, true);
                        handler.postDelayed(autoScrollRunnable, 3500);
                    } else {
                        subscriptionPager.setCurrentItem(0);
                    }
                }
            }
        };
        // Without the unlock-with-ads mode, the ask-adult sound plays 400 ms in and the scroll
        // starts from there. If soundManager is null, the scroll never starts.
        if(AppManager.getInstance().getRemoteConfig().isUnlockAllWithAds()){
            handler.postDelayed(autoScrollRunnable, 3500);
        }else {
            startScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    if (soundManager != null) {
                        soundManager.playAskAdultSound();
                        handler.postDelayed(autoScrollRunnable, 3500);
                    }
                }
            };
            handler.postDelayed(startScrollRunnable, 400);
        }
    }

    /**
     * Removes both pending runnables so neither touches the pager or plays a sound once the
     * fragment has left its activity.
     */
    @Override
    public void onDetach() {
        if (handler != null) {
            if (autoScrollRunnable != null) {
                handler.removeCallbacks(autoScrollRunnable);
            }
            if (startScrollRunnable != null) {
                handler.removeCallbacks(startScrollRunnable);
            }
        }
        super.onDetach();
    }

    /**
     * Releases the TypedArray obtained in onCreateView; the null assignment keeps a second call
     * from recycling it twice.
     */
    @Override
    public void onDestroyView() {
        if (subscriptionMsgBackgrounds != null) {
            subscriptionMsgBackgrounds.recycle();
            subscriptionMsgBackgrounds = null;
        }
        super.onDestroyView();
    }


    /**
     * Hides the secondary text when there is no expiry label; otherwise it shows the given prefix
     * followed by the date label, for example "Valid till: " plus the label.
     */
    public void showExpiryText(SubscriptionManager subscriptionManager, String endDateLabel) {
        String endDate = subscriptionManager.getPurchaseExpiryLabel();
        if (StringUtils.isEmpty(endDate)) {
            cancelAnytimeTextView.setVisibility(View.GONE);
        } else {
            String archDateLabel =endDateLabel  + endDate;
            cancelAnytimeTextView.setText(archDateLabel);
            cancelAnytimeTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Short form with no original price, so at most one struck-through line follows the bold label
     * and price.
     */
    private SpannableStringBuilder buildPriceLabel(String strikePrice, String label, String finalPrice) {
        return buildDetailedPriceLabel(strikePrice, label, finalPrice, null);
    }

    /**
     * Builds a bold "label + final price" line and then appends optional struck-through lines: the
     * original price first, then the strike price at 0.8 size. For example "1 Year: ", "5", "10",
     * "12" gives a bold "1 Year: 5", then "10" struck through, then a smaller "12" struck through.
     * Empty or null prices add no line.
     */
    private SpannableStringBuilder buildDetailedPriceLabel(String strikePrice, String label, String finalPrice, String originalPrice) {
        SpannableStringBuilder btnText = new SpannableStringBuilder();
        btnText.append(label).append(finalPrice);
        btnText.setSpan(new StyleSpan(Typeface.BOLD), 0, btnText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spann = new SpannableStringBuilder();
        spann.append(btnText);
        if (StringUtils.isNotEmpty(originalPrice)) {
            SpannableString skuStrikeText = new SpannableString(originalPrice);
            skuStrikeText.setSpan(new StrikethroughSpan (), 0, originalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            skuStrikeText.setSpan(new StyleSpan(Typeface.NORMAL), 0, originalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spann.append("\n").append(skuStrikeText);
        }
        if (StringUtils.isNotEmpty(strikePrice)) {
            SpannableString skuStrikeText = new SpannableString(strikePrice);
            skuStrikeText.setSpan(new StrikethroughSpan (), 0, strikePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            skuStrikeText.setSpan(new StyleSpan(Typeface.NORMAL), 0, strikePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            skuStrikeText.setSpan(new RelativeSizeSpan(0.8f), 0, strikePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spann.append("\n").append(skuStrikeText);
        }
        return spann;
    }

    public void setUiMode(UiType uiType) {
        // In the shown code this is only called with the detailed mode, while the pager is still
        // on page 0, so the left arrow stays as laid out and the festive image shows if a URL
        // exists.
        if (UiType.DETAILED_UI_WITH_SLIDES.equals(uiType)) {
            subscriptionPager.setVisibility(View.VISIBLE);
            showFestiveImage();
            if (subscriptionPager.getCurrentItem() != 0) {
                leftArrow.setVisibility(View.VISIBLE);
                festiveImage.setVisibility(View.INVISIBLE);
            }
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            subscriptionPager.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }
    }


    /**
     * Only makes the image visible; hiding it is left to updateLeftArrow and setUiMode on pages
     * past the first.
     */
    private void showFestiveImage() {
        if(StringUtils.isNotEmpty(festiveImageUrl)) {
            festiveImage.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides the next-page text on every page change, whatever the position or texts.
     */
    private void hideNextPageText(int position, String[] nextPageTexts) {
        nextPageText.setVisibility(View.GONE);
    }

    /**
     * With the child lock on, the gate is shown and onUnlocked runs only when it is passed;
     * without it the purchase starts at once. Either way the fragment is then removed.
     */
    @OnClick(R.id.subscribed)
    public void onFreeWeekButtonClick() {
        if (childLockEnabled) {
            parentalGate.showChildLock("Subscribe", this);
        } else {
            ContentHelper.logInfo(LOG_TAG, "Subscribe Skipping Child Lock");
            onUnlocked();
        }
        ContentHelper.removeFragment(this, getActivity());
    }

    @OnClick(R.id.exit_fragment)
    public void exitFragment() {
        SoundManager soundManager = AppManager.getInstance().getSoundManager();
        if (soundManager != null) {
            soundManager.stopAllSounds();
        }
        // With reveal parameters the fragment is removed in onAnimationFinished once the hide
        // animation ends; without them it is removed at once.
        if (revealBundle != null) {
            runExitAnimation();
        } else {
            AnimationHelper.bounceShort(purchaseFlow, exitFragmentBtn);
            ContentHelper.removeFragment(this, getActivity());
        }
        exitFragmentBtn.setClickable(false);
    }

    /**
     * Passes this fragment as the animation-end listener, which is what later removes it.
     */
    public void runExitAnimation() {
        AnimationHelper.hideWithReveal(getView(), revealBundle, this, 0,
                ContextCompat.getColor(getActivity(), R.color.anim_color));
    }

    @OnClick(R.id.left_arrow)
    public void swipeLeft() {
        AnimationHelper.bounceShort(purchaseFlow, leftArrow);
        // Moving below page 0 is ignored, so taps on the first page do nothing beyond the bounce.
        int decrementedValue = subscriptionPager.getCurrentItem() - 1;
        if (decrementedValue >= 0) {
            subscriptionPager.setCurrentItem(decrementedValue, true);
        }
    }

    @OnClick(R.id.next_page)
    public void swipeRightText() {
        swipeRight();
    }

    @OnClick(R.id.right_arrow)
    public void swipeRight() {
        AnimationHelper.bounceShort(purchaseFlow, rightArrow);
        int incrementedValue = subscriptionPager.getCurrentItem() + 1;
        // Moves forward only up to page 2, the same fixed 3-page limit that auto-scroll uses.
        if (incrementedValue < 3) {
            subscriptionPager.setCurrentItem(incrementedValue, true);
        }
    }

    /**
     * Page 0 hides the left arrow, makes it unclickable and brings back the festive image, while
     * later pages show the arrow and hide the image.
     */
    private void updateLeftArrow(int position) {
        if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
            leftArrow.setClickable(false);
            showFestiveImage();
        } else {
            leftArrow.setVisibility(View.VISIBLE);
            leftArrow.setClickable(true);
            festiveImage.setVisibility(View.INVISIBLE);
        }
    }

    private void updateRightArrow(int position) {
        // The last page removes the right arrow from the layout with GONE rather than INVISIBLE.
        if (position == 2) {
            rightArrow.setVisibility(View.GONE);
        } else {
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reached from the child lock or straight from the subscribe tap. It maps selectedPlan to a
     * SKU, using the buy-once and discounted monthly SKUs when isDiscounted is set, and enters
     * fullscreen before buying, leaving it again if the purchase call returns false.
     */
    @Override
    public void onUnlocked() {
        if (CatalogUtils.isNotNull(purchaseFlow, purchase, selectedPlan)) {
            String selectedSkuFinal = isDiscounted ? buyOnceSku : oneYearSku;
            String selectedMonthlySku = isDiscounted ? discountedMonthSku : monthlySku;

            String selectedSubscription = null;
            switch (selectedPlan) {
                case "one_month":
                    selectedSubscription = selectedMonthlySku;
                    break;
                case "six_month":
                    selectedSubscription = sixMonthSku;
                    break;
                case "one_year":
                    selectedSubscription = selectedSkuFinal;
                    break;
            }
            purchaseFlow.setFullscreen(true);
            if (!purchase.purchase(selectedSubscription)) {
                purchaseFlow.setFullscreen(false);
            }
        } else {
            ContentHelper.logErrorMessage(LOG_TAG, "Skipping payment, params null");
        }
    }

    @Override
    public void onAnimationFinished() {
        ContentHelper.removeFragment(this, getActivity());
    }

    public static NewSubscriptionFragment newInstance(@NonNull SubscriptionType buyType) {
        return newInstance(buyType, null);
    }

    /**
     * A user whose session is flagged as discounted buy-once gets the discounted type whatever
     * buyType was, and that final type is both stored as the argument and sent to analytics.
     */
    public static NewSubscriptionFragment newInstance(@NonNull SubscriptionType buyType, @Nullable Bundle revealBundle) {
        SubscriptionManager session = AppManager.getInstance().getUserSession();
        boolean wasDiscountBuyOnceShown = session.isDiscountedBuyOnce();
        final String buyOption = buyType.getSubscriptionTypeStr();
        NewSubscriptionFragment fragment = new NewSubscriptionFragment();
        Bundle bundle = new Bundle();
        if (revealBundle != null) {
            bundle.putBundle(REVEAL_PARAMS, revealBundle);
        }
        String finalBundleType = buyOption;
        if (wasDiscountBuyOnceShown) {
            finalBundleType = SubscriptionType.DISCOUNTED_BUY_ONCE.getSubscriptionTypeStr();
        }
        bundle.putString("extra_subscription_type", finalBundleType);
        fragment.setArguments(bundle);
        // The analytics label depends only on whether the session is subscribed.
        String eventLabel = session.isSubscribed() ? "Premium User UI" : "Buy Options UI";
        AppManager.getInstance().getAnalyticsTracker().trackValue(eventLabel, finalBundleType);
        return fragment;
    }

    /**
     * Returns true only on SUCCESS. Otherwise it logs and tracks the error, shows the library's
     * resolution dialog when the error is user-resolvable (666 is the request code passed to it),
     * and always shows a toast before returning false.
     */
    private boolean checkPlayServices() {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (result == ConnectionResult.SUCCESS) {
            ContentHelper.logInfo(LOG_TAG, "Google Play Services Available! " + result);
            return true;
        } else {
            String errorMsg = "Google Play Services not available: " + googleAPI.getErrorString(result);
            ContentHelper.logErrorMessage(LOG_TAG, errorMsg);
            AppManager.getInstance().getAnalyticsTracker().trackError(LOG_TAG, errorMsg);
            if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                Dialog dialog = googleAPI.getErrorDialog(getActivity(), result, 666);
                if (dialog != null) {
                    dialog.show();
                }
            }
            Toast.makeText(getActivity(), "Google Play Services not available", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Supplies one image page per entry of the slide image array, each inflated from a
     * single-image layout.
     */
    private class SlideAdapter extends PagerAdapter {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        TypedArray imageArray = getActivity().getResources().obtainTypedArray(R.array.subscription_images);

        @Override
        public int getCount() {
            // The count comes from the array currently held, which may be the alternate array
            // swapped in by instantiateItem.
            return imageArray.length();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view.equals(object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // While the alternate games flag is set, every page creation recycles the current
            // array and loads the alternate slide images in its place.
            if (Prefs.isCbGamesActive()) {
                    imageArray.recycle();
                    imageArray = getActivity().getResources().obtainTypedArray(R.array.subscription_images_bheem);
            }
            View view = inflater.inflate(R.layout.subscription_page_item, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.slide_image);
            // A missing resource gives -1, which is then passed to setImageResource.
            int resId = imageArray.getResourceId(position, -1);
            imageView.setImageResource(resId);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the exact view that instantiateItem added and returned as the page key.
            container.removeView((View) object);
        }
    }

}
