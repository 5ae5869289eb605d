/*
 * Shows a landscape-only, horizontally scrolling menu: either the home menu or a sub-menu for the
 * category named in the intent's "Category" extra. onCreate decides which mode applies, builds the
 * menu rows, the adapter and the drawer, and creates the broadcast receivers. onResume registers
 * those receivers and a shared-preference listener, and onPause removes them, so purchase,
 * new-data and download events reach the screen only while it is in the foreground. Those events
 * lead either to refreshSubscriptionState, which updates the subscribe button and trial badge and
 * may start the birth-year and subscription prompts, or to redraws of the game rows. Subscription
 * and referral fragments are added to fragment_container, and onBackPressed closes them before it
 * closes anything else.
 */
package com.fenralor.nugget.kid.rhymes;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.helpers.SoundManager;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.FreeWeekSync;
import com.fenralor.nugget.kid.common.RemoteConfig;
import com.fenralor.nugget.kid.common.ShareHelper;
import com.fenralor.nugget.kid.common.SubscriptionManager;
import com.fenralor.nugget.kid.navigation.NavMenuAdapter;
import com.fenralor.nugget.kid.navigation.NavMenuItem;
import com.fenralor.nugget.kid.layout.BirthYearDialog;
import com.fenralor.nugget.kid.receivers.IntentCallbackReceiver;
import com.fenralor.nugget.kid.receivers.SchoolDataReceiver;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DownloadStatus;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.SubscriptionType;
import com.fenralor.nugget.kid.receivers.UpdatePurchasedItemReceiver;
import com.fenralor.nugget.kid.services.AutoUpdateDataService;
import com.fenralor.nugget.kid.subscription.layout.NewSubscriptionFragment;
import com.fenralor.nugget.kid.subscription.layout.ReferralFragment;
import com.fenralor.nugget.kid.subscription.layout.TrialSessionDialog;
import com.fenralor.nugget.kid.subscription.layout.TrialWeekDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the preference listener so that download, country, trial, referral and session keys
 * written through Prefs update the screen; the listener is attached only between onResume and
 * onPause.
 */
public class CategoryMenu extends BaseGameActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = CategoryMenu.class.getSimpleName();
    private RecyclerView categoryRecycler;
    /**
     * Pixel distance for each tap on an arrow button. onCreate sets it from
     * ContentHelper.getFullScreenHeight, and it is passed to smoothScrollBy, negated for the left
     * arrow.
     */
    private int scrollStep;
    private LinearLayoutManager layoutManager;
    /**
     * Rows shown in the horizontal list. setupCategoryView replaces the list, and
     * addContinueHeader changes it in place. Positions in this list are used directly as adapter
     * positions by notifyItemChanged.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * These four home-menu lookups are made only while the field is null, so a repeated
     * setupCategoryView reuses the first results.
     */
    private List<ContentItem2> popularStreams = null;
    private List<ContentItem2> recentStreams = null;
    private ContentItem2 englishGame = null;
    private ContentItem2 mathGame = null;

    private MenuAdapter categoryAdapter;
    @BindView(R.id.learn_by_topic_button)
    ImageView learnByTopicButton;
    @BindView(R.id.category_main_logo)
    ImageView logoBanner;
    @BindView(R.id.category_main_banner)
    ImageView mainBanner;
    @BindView(R.id.category_menu_left_arrow)
    ImageView leftArrow;
    @BindView(R.id.category_menu_right_arrow)
    ImageView rightArrow;
    @BindView(R.id.back_button)
    ImageView backButton;
    @BindView(R.id.app_exit_button)
    ImageView appExitButton;
    @BindView(R.id.app_menu_button)
    ImageView appMenuButton;
    @BindView(R.id.main_payment_fullscreen_bg)
    ImageView paymentFullScreenBg;
    @BindView(R.id.cat_menu_subscribe_now)
    TextView catMenuSubscribeNow;
    @BindView(R.id.trial_and_free_imgview)
    ImageView trialAndFreeImageView;

    /**
     * Locked closed in setupDrawer, so only toggleNavDrawer opens it.
     */
    private DrawerLayout drawerLayout;

    private BroadcastReceiver newDataReceiver;
    private UpdatePurchasedItemReceiver updatePurchasedReceiver;
    private IntentCallbackReceiver skuPurchasedReceiver;
    private AnalyticsTracker statsTracker;
    private SoundManager soundManager;
    /**
     * False only when the intent names YOUTUBE_VIDEOS or MODULES. It controls the header layout,
     * the Continue row, the daily-limit check, the subscribe button and back handling.
     */
    private boolean isHomeMenu = true;
    /**
     * Timestamp in seconds taken in onResume; saveTimeSpent measures from it and then resets it to
     * 0.
     */
    private long resumeTimeSeconds = 0;
    /**
     * Ensures showInitialSubscription makes its startup attempt at most once per activity
     * instance.
     */
    private boolean subscriptionPromptShown = false;
    /**
     * Set when the birth-year dialog is first shown, so later refreshes go straight to
     * onAppStarted even if no year was saved.
     */
    private boolean welcomeShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In any orientation other than landscape, onCreate returns straight after super.onCreate.
        // Views, receivers, the adapter and soundManager then stay unset, which is why onResume
        // and onPause test some of them for null.
        int orientation = getResources().getConfiguration().orientation;
        // The UI is only built in landscape. In any other orientation this returns right after
        // super.onCreate, so views, receivers, the adapter and soundManager stay unset.
        // onResume's null checks on categoryAdapter and soundManager cover this path.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }
        setContentView(R.layout.activity_category_menu);
        ButterKnife.bind(this);
        FullscreenHelper.enterImmersiveMode(this);

        Category category = getCategoryFromIntent();
        categoryRecycler = (RecyclerView) findViewById(R.id.category_list_view);

        // A null category (no extra) counts as the home menu, so a plain launch intent shows the
        // home layout.
        isHomeMenu = isStreamCategory(category);
        // setupCategoryView and SchoolDataReceiver below both read getContentManager(), so this
        // runs before them.
        initContentManager();
        final AppManager appManager = AppManager.getInstance();
        soundManager = appManager.getSoundManager();
        statsTracker = appManager.getAnalyticsTracker();
        statsTracker.startSession();
        setupDrawer();
        updateNavButtons();
        handleDeepLink();
        // The full screen height is used as the horizontal scroll distance for the arrow buttons.
        scrollStep = ContentHelper.getFullScreenHeight(this);
        // The list starts at its first item, so there is nothing to scroll back to yet.
        leftArrow.setVisibility(View.INVISIBLE);
        // setupCategoryView creates categoryAdapter. setAdapter2 and the SchoolDataReceiver
        // constructor both use that field, so they must come after this call.
        setupCategoryView(category, Prefs.isCbGamesActive());
        setFullscreenButton(paymentFullScreenBg);
        setAdapter2(categoryAdapter);
        // The receiver holds the adapter so it can refresh rows when "new_data_available" is
        // broadcast; onResume registers it.
        newDataReceiver = new SchoolDataReceiver(getContentManager(), categoryAdapter, this);
        appManager.getContentCategoryIndex().loadItems(getContentManager());
        TrialWeekDialog.show(this);
        refreshIfNeeded();
    }

    /**
     * Plays the welcome sound only on the home menu, and only on the first session (session number
     * 0) or when the user session asks for it; sub-menus stay silent.
     */
    private void refreshIfNeeded() {
        if (!isHomeMenu) {
            return;
        }
        if (Prefs.getSessionNumber() == 0 ||
            AppManager.getInstance().getUserSession().shouldPlayWelcome()) {
            soundManager.playWelcome();
        }
    }

    /**
     * Handles a tap on the trial badge. A trial with trial sessions enabled opens
     * TrialSessionDialog. A lapsed user under the unlock-all-with-ads config gets the free-trial
     * dialog. Everyone else goes to the referral flow. Whether taps arrive at all depends on the
     * clickable state set in updateTrialImage.
     */
    @OnClick
    public void onTrialImageClick() {
        AnimationHelper.bounceShort(this, trialAndFreeImageView);
        AppManager manager = AppManager.getInstance();
        SubscriptionManager subscriptionManager = manager.getUserSession();
        if (subscriptionManager.isTrial() && subscriptionManager.isTrialSessionEnabled()) {
            new TrialSessionDialog().show(this, true);
        } else if (subscriptionManager.isLapsed() && manager.getRemoteConfig().isUnlockAllWithAds()) {
            ContentHelper.showFreeTrialDialog(this);
        } else {
            showReferralWithArgs();
        }
    }

    /**
     * Tapping the full-screen payment background leaves fullscreen mode.
     */
    @OnClick
    void onClickPaymentFullBg() {
        setFullscreen(false);
    }

    /**
     * Builds the drawer entries from the current session state, so the list differs for buy-once
     * packs, paywall users and logging builds. Also creates the two purchase receivers that
     * onResume registers.
     */
    private void setupDrawer() {
        ArrayList<NavMenuItem> menuItems = new ArrayList<>();
        // The first entry has an empty title and shows only the menu icon.
        menuItems.add(new NavMenuItem("", R.drawable.ic_menu));
        menuItems.add(new NavMenuItem("for parents", R.drawable.for_parent_icon));
        SubscriptionManager userSession = AppManager.getInstance().getUserSession();
        if (userSession.isBuyOncePack()) {
            menuItems.add(new NavMenuItem("purchase", R.drawable.ic_purchase));
        }
        // The share entry is the same in both cases; only its label changes with paywall state.
        if (userSession.shouldShowPaywall()) {
            menuItems.add(new NavMenuItem("invite friends", R.drawable.share_icon));
        } else {
            menuItems.add(new NavMenuItem("get free weeks", R.drawable.share_icon));
        }
        menuItems.add(new NavMenuItem("contact us", R.drawable.contact_us_icon));
        menuItems.add(new NavMenuItem("feedback", R.drawable.ic_purchase));
        menuItems.add(new NavMenuItem("learn by topics", R.drawable.learn_by_topic_icon));
        // Extra entries are added only when ContentHelper logging is enabled.
        if (ContentHelper.isLoggingEnabled()) {
            menuItems.add(new NavMenuItem("load ad", R.drawable.ic_purchase));
            menuItems.add(new NavMenuItem("show ad", R.drawable.ic_purchase));
            menuItems.add(new NavMenuItem("override purcha", R.drawable.ic_purchase));
            menuItems.add(new NavMenuItem("set country", R.drawable.ic_purchase));
            menuItems.add(new NavMenuItem("toggle purchase", R.drawable.ic_purchase));
            menuItems.add(new NavMenuItem("toggle free user", R.drawable.ic_purchase));
            menuItems.add(new NavMenuItem("toggle free trial", R.drawable.ic_purchase));
            menuItems.add(new NavMenuItem("toggled timed buy", R.drawable.ic_purchase));
            menuItems.add(new NavMenuItem("toggle eng learn", R.drawable.ic_purchase));
            menuItems.add(new NavMenuItem("sub with discount", R.drawable.ic_purchase));
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavMenuAdapter navAdapter = new NavMenuAdapter(this, R.layout.drawer_list_item, menuItems);
        // Locked closed so a swipe does not open it; openDrawer in toggleNavDrawer still works
        // while it is locked.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        ListView navList = (ListView) findViewById(R.id.left_drawer);
        navList.setAdapter(navAdapter);

        // Both receivers do the same work: they refresh the subscription UI first and then redraw
        // the game rows. This one is registered at context level in onResume, and the other
        // through LocalBroadcastManager.
        updatePurchasedReceiver = new UpdatePurchasedItemReceiver(new UpdatePurchasedItemReceiver
                .PurchaseUpdateListener() {
            @Override
            public void onPurchasedItemUpdated() {
                refreshSubscriptionState();
                ContentHelper.logInfo(TAG, "Purchase broadcast received");
                notifyItemsChanged();
            }
        });
        skuPurchasedReceiver = new IntentCallbackReceiver(new IntentCallbackReceiver
                .IntentListener() {
            @Override
            public void onIntentReceived(Intent intent) {
                refreshSubscriptionState();
                ContentHelper.logInfo(TAG, "SKU purchased broadcast received");
                notifyItemsChanged();
            }
        });
    }

    /**
     * Decides the trial badge. It is hidden unless the user has a buy-once pack, is on the home
     * menu and is not subscribed. After that: referral shows freeweeksactivebutton and cannot be
     * tapped; unlock-all-with-ads shows free_trial_on and can be tapped; a trial shows
     * free_trial_on, tappable only if trial sessions are enabled; a user without a paywall sees
     * refer_and_earn; anyone else sees nothing. Example: buy-once, home, not referral, no ads
     * unlock, trial with sessions disabled gives free_trial_on that ignores taps.
     */
    private void updateTrialImage(SubscriptionManager subs) {
        if (!subs.isBuyOncePack() || !isHomeMenu || subs.isSubscribed()) {
            trialAndFreeImageView.setVisibility(View.GONE);
            trialAndFreeImageView.setClickable(false);
            return;
        }
        trialAndFreeImageView.setVisibility(View.VISIBLE);
        if (subs.isReferral()) {
            trialAndFreeImageView.setImageResource(R.drawable.freeweeksactivebutton);
            trialAndFreeImageView.setClickable(false);
        } else {
            boolean withAds = AppManager.getInstance().getRemoteConfig().isUnlockAllWithAds();
            if (withAds) {
                ContentHelper.logInfo(TAG, "Trial image update made Visible - All Unlocked");
                trialAndFreeImageView.setImageResource(R.drawable.free_trial_on);
                trialAndFreeImageView.setClickable(true);
            } else {
                if (subs.isTrial()) {
                    trialAndFreeImageView.setImageResource(R.drawable.free_trial_on);
                    trialAndFreeImageView.setClickable(subs.isTrialSessionEnabled());
                } else if (!subs.shouldShowPaywall()) {
                    trialAndFreeImageView.setImageResource(R.drawable.refer_and_earn);
                    trialAndFreeImageView.setClickable(true);
                } else {
                    trialAndFreeImageView.setVisibility(View.GONE);
                    trialAndFreeImageView.setClickable(false);
                }
            }
        }
    }

    /**
     * The order matters: the visibility returned for the subscribe button decides whether
     * handleAppStart can later open the subscription prompt.
     */
    public void refreshSubscriptionState() {
        SubscriptionManager userSession = AppManager.getInstance().getUserSession();
        boolean isSubscribeBtn = updateSubscribeButton(userSession);
        updateTrialImage(userSession);
        handleAppStart(isSubscribeBtn);
    }

    private void handleAppStart(final boolean isSubscribeBtn) {
        // The birth-year dialog appears only while Prefs holds no birth year (0), and at most once
        // per activity. Dismissing it clears the school-data-saved flag and continues along the
        // same startup path.
        if (welcomeShown || Prefs.getBirthYear() != 0) {
            onAppStarted(isSubscribeBtn, this);
        } else {
            welcomeShown = true;
            BirthYearDialog.show2(this, new BirthYearDialog.Callback() {
                @Override
                public void onDismissed() {
                    Prefs.setSchoolDataSaved(false);
                    onAppStarted(isSubscribeBtn, CategoryMenu.this);
                }
            });
        }
    }

    /**
     * Starts the auto-update service with the app-start trigger on every call. Because
     * updateSubscribeButton returns true only on the home menu, sub-menus never reach
     * showInitialSubscription.
     */
    private void onAppStarted(boolean isSubscribeBtn, NsdkBaseActivity activity) {
        AutoUpdateDataService.startAutoUpdate(activity, "Notification_Trigger_App_Start");
        // Only the home menu is limited by the daily limit
        boolean shouldPrompt = true;
        if (isHomeMenu) {
            shouldPrompt = !ContentHelper.isDailyLimitReached();
        }
        if(shouldPrompt) {
            if(isSubscribeBtn) {
                showInitialSubscription();
            }
        }
    }

    /**
     * Shows the button only to a lapsed user on the home menu, and returns that visibility. The
     * label is buy_now for timed purchases or when all voice is disabled; otherwise it is
     * remove_ads when the Cb voice is disabled, and subscribe_now when it is not.
     */
    private boolean updateSubscribeButton(SubscriptionManager subs) {
        boolean visible = true;
        RemoteConfig remoteConfig = AppManager.getInstance().getRemoteConfig();
        if (!isHomeMenu || !subs.isLapsed()) {
            visible = false;
            // INVISIBLE rather than GONE, so the button keeps its place in the layout.
            catMenuSubscribeNow.setVisibility(View.INVISIBLE);
            catMenuSubscribeNow.setClickable(false);
        } else {
            if(!subs.isTimedPurchase() && !remoteConfig.isAllVoiceDisabled()) {
                if (remoteConfig.isCbVoiceDisabled()) {
                    catMenuSubscribeNow.setText(R.string.remove_ads);
                } else {
                    catMenuSubscribeNow.setText(R.string.subscribe_now);
                }
            } else {
                catMenuSubscribeNow.setText(R.string.buy_now);
            }
            catMenuSubscribeNow.setVisibility(View.VISIBLE);
            catMenuSubscribeNow.setClickable(true);
        }
        return visible;
    }

    /**
     * Reports the seconds since onResume under an event named "CategoryMenu" followed by the
     * category string. With no category the name is just "CategoryMenu". Nothing is sent until
     * onCreate has set statsTracker.
     */
    private void saveTimeSpent(Category category) {
        String category1 = category == null ? "" : category.getCategoryStr();
        if (statsTracker != null) {
            final long duration = AnalyticsTracker.getElapsedSeconds(resumeTimeSeconds);
            ContentHelper.logInfo(TAG, "Time Spent " + duration + " seconds ");
            statsTracker.trackActivityPause("CategoryMenu" + category1,
                    duration);
            resumeTimeSeconds = 0;
        }
    }

    private void handleDeepLink() {
        // Asks Firebase Dynamic Links for a link attached to the launch intent. The success
        // listener is tied to this activity, so it is dropped when the activity stops.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
            @Override
            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                AnalyticsTracker tracker = AppManager.getInstance().getAnalyticsTracker();
                ShareHelper.ShareData shareData = ShareHelper.parseShareData(pendingDynamicLinkData);
                // Nothing happens when parsing returns null or the content manager is not ready. A
                // valid payload is handled as a promo invite; any other payload is treated as a
                // pointer to shared content.
                if (shareData != null && getContentManager() != null) {
                    if (shareData.isValid()) {
                        applyPromo(tracker, shareData);
                    } else {
                        openSharedCategory(shareData);
                    }
                }
            }
        });

    }

    /**
     * Only buy-once users without a subscription act on an invite: the invite is tracked, the
     * referral dialog is shown and the free-week referral state is synced. Other users see
     * nothing.
     */
    public void applyPromo(AnalyticsTracker tracker, ShareHelper.ShareData shareData) {
        SubscriptionManager userSession = AppManager.getInstance().getUserSession();
        if (userSession.isBuyOncePack() && !userSession.isSubscribed()) {
            tracker.trackInviteReceived(shareData.getCode(), shareData.getSender());
            ContentHelper.logInfo(TAG, "Decrypted Value: Promo intent received ");
            ReferralReceiverDialog.show(this, shareData);
            FreeWeekSync.updateReferral();
        }
    }

    /**
     * Opens CategoryStream scrolled to the shared item when the local catalogue has that id.
     * Otherwise it tracks a not-found share and shows a long toast asking the user to update.
     */
    private void openSharedCategory(ShareHelper.ShareData shareData) {
        Category category = shareData.getType();
        String dataId = shareData.getDataId();
        if (getContentManager().getContentById(dataId) != null) {
            AppManager.getInstance().getAnalyticsTracker()
                    .trackValueWithDataId("Share", "Received_Found", dataId);
            startActivity(CategoryStream.createIntentForCategoryScrolledTo(this, category, dataId));
        } else {
            AppManager.getInstance().getAnalyticsTracker()
                    .trackValueWithDataId("Share", "Received_NOT_Found", dataId);
            Toast.makeText(this, "Shared data not found; Please Update.", Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * The drawer and learn-by-topic buttons show only on the home menu.
     */
    private void updateNavButtons() {
        if (isHomeMenu) {
            appMenuButton.setVisibility(View.VISIBLE);
            learnByTopicButton.setVisibility(View.VISIBLE);
        } else {
            appMenuButton.setVisibility(View.GONE);
            learnByTopicButton.setVisibility(View.GONE);
        }
    }

    /**
     * True for null and for any category except YOUTUBE_VIDEOS and MODULES. For example, null
     * gives true (home menu) and MODULES gives false (sub-menu).
     */
    private boolean isStreamCategory(Category category) {
        return category == null || (!Category.YOUTUBE_VIDEOS.equals(category) && !Category
                .MODULES.equals(category));
    }

    /**
     * Puts a Continue row at index 1 holding up to two offline-history items. onResume calls this
     * on every resume, and the title check replaces an existing Continue row instead of adding a
     * second one. With no history, the rows are left unchanged.
     */
    private void addContinueHeader() {
        if (!isHomeMenu || menuItems == null || getContentManager() == null) {
            return;
        }
        List<ContentItem2> items = getContentManager().getOfflineHistory(2);
        if (items == null || items.isEmpty()) {
            return;
        }
        MenuItem continueItem = new MenuItem("header_continue", "menu_stream", "Continue",
                items);
        if ("Continue".equals(menuItems.get(1).getTitle())) {
            menuItems.set(1, continueItem);
        } else {
            menuItems.add(1, continueItem);
        }
    }

    /**
     * Returns null when there is no intent or the extra is empty; otherwise Category.fromString
     * parses the extra.
     */
    private Category getCategoryFromIntent() {
        Intent intent = getIntent();
        Category category = null;
        if (intent != null && !StringUtils.isEmpty(intent.getStringExtra("Category"))) {
            category = Category.fromString(intent.getStringExtra("Category"));
        }
        return category;
    }

    @Override
    protected void onResume() {
        // Every registration here is undone in onPause, so broadcasts and preference changes that
        // occur while paused are not delivered to this screen.
        super.onResume();
        resumeTimeSeconds = CatalogUtils.getCurrentTimestampSeconds();
        IntentFilter updateFilter = new IntentFilter("new_data_available");
        IntentFilter purchaseFilter = new IntentFilter("update_purchased_item");
        IntentFilter skuUpdate = new IntentFilter("sku_purchased");
        Prefs.getPrefs().registerOnSharedPreferenceChangeListener(this);
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
        bManager.registerReceiver(newDataReceiver, updateFilter);
        bManager.registerReceiver(skuPurchasedReceiver, skuUpdate);
        // The purchase receiver is registered on the context rather than through
        // LocalBroadcastManager, so it listens for normal broadcasts, not local ones.
        registerReceiver(updatePurchasedReceiver, purchaseFilter);
        // Both are null when onCreate returned early outside landscape. Otherwise the Continue row
        // is rebuilt and the whole list redrawn on every resume.
        if (categoryAdapter != null) {
            addContinueHeader();
            categoryAdapter.notifyDataSetChanged();
        }
        if (soundManager != null) {
            soundManager.resumeSounds();
        }
    }

    @Override
    protected void onPause() {
        // Undoes each registration from onResume before super.onPause, then reports time spent for
        // the category given in the intent.
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
        bManager.unregisterReceiver(newDataReceiver);
        bManager.unregisterReceiver(skuPurchasedReceiver);
        // This receiver is created in setupDrawer, so it is null when onCreate returned early.
        if (updatePurchasedReceiver != null) {
            unregisterReceiver(updatePurchasedReceiver);
        }
        Prefs.getPrefs().unregisterOnSharedPreferenceChangeListener(this);
        saveTimeSpent(getCategoryFromIntent());
        if (soundManager != null) {
            soundManager.pauseSounds();
        }
        super.onPause();
    }

    /**
     * The home menu builds its rows from two latest items, two discovered items and the two game
     * entries. A sub-menu swaps the exit button and logo for a back button and category banner,
     * and takes its rows from MenuFactory.menuItemsFor. In both cases a new adapter replaces the
     * current one.
     */
    private void setupCategoryView(Category category, boolean allowNSFW) {
        if (isHomeMenu || category == null) {
            // allowNSFW is passed unchanged to both content queries. When there is no content
            // manager, null values go to MenuFactory.
            if (getContentManager() != null) {
                if (recentStreams == null) {
                    recentStreams = getContentManager().getLatestContent(2, allowNSFW);
                }
                if (popularStreams == null) {
                    popularStreams = getContentManager().discoverContent(2, allowNSFW);
                }
                if (englishGame == null) {
                    englishGame = getContentManager().getContentById("games_learnenglish");
                }
                if (mathGame == null) {
                    mathGame = getContentManager().getContentById("games_learnmath");
                }
            }
            menuItems = MenuFactory.mainMenuItems(recentStreams, popularStreams, englishGame,
                    mathGame);
        } else {
            appExitButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            logoBanner.setVisibility(View.GONE);
            // MODULES gets the learn-by-topics header; any other sub-menu category gets the
            // youtube header.
            mainBanner.setImageResource(category.equals(Category.MODULES) ? R.drawable
                    .cat_head_learn_by_topics : R.drawable.cat_head_youtube);
            mainBanner.setVisibility(View.VISIBLE);
            menuItems = MenuFactory.menuItemsFor(category);
        }
        categoryAdapter = new MenuAdapter(menuItems, this, isHomeMenu);
        categoryRecycler.setAdapter(categoryAdapter);
        // The adapter is sized from the shorter screen side, which is the height in landscape.
        int screenWidth = ContentHelper.getShorterSide(this);
        categoryAdapter.resize(screenWidth);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryRecycler.setHasFixedSize(true);
        categoryRecycler.setLayoutManager(layoutManager);
        // The arrows are recomputed on each scroll-state change. The left arrow hides while item 0
        // is fully visible, and the right arrow hides while the last item is. With five rows, for
        // example, the right arrow hides once position 4 is fully visible.
        categoryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    leftArrow.setVisibility(View.INVISIBLE);
                } else {
                    leftArrow.setAlpha(1f);
                    leftArrow.setVisibility(View.VISIBLE);
                }

                // menuItems is read at scroll time, so a Continue row added later is counted.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == menuItems.size() - 1) {
                    rightArrow.setVisibility(View.INVISIBLE);
                } else {
                    rightArrow.setAlpha(1f);
                    rightArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick
    public void toggleNavDrawer() {
        AnimationHelper.bounceShort(this, findViewById(R.id.app_menu_button));
        if (drawerLayout != null) {
            // The drawer is attached at Gravity.RIGHT, so that side is both tested and toggled.
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
        }
    }

    @OnClick
    void onClickLearnByTopicButton() {
        // Opens a new CategoryMenu in the MODULES sub-menu mode.
        startActivity(createCategoryIntent(this, Category.MODULES.getCategoryStr()));
    }

    /**
     * The check runs before the scroll starts. The arrow fades out only if the first item is
     * already fully visible; otherwise it stays fully opaque. The right arrow is always shown, and
     * the scroll listener corrects both arrows once scrolling settles.
     */
    @OnClick
    void scrollListLeft() {
        AnimationHelper.bounceLong(this, findViewById(R.id.category_menu_left_arrow));
        ObjectAnimator leftFade = ObjectAnimator.ofFloat(leftArrow, "alpha", 1f, 0f);
        leftFade.setDuration(300);
        if (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            leftFade.start();
        } else {
            leftFade.pause();
            leftFade.cancel();
            leftArrow.setAlpha(1f);
            leftArrow.setVisibility(View.VISIBLE);
        }
        rightArrow.setVisibility(View.VISIBLE);
        categoryRecycler.smoothScrollBy(-scrollStep, 0);
    }

    /**
     * Mirror of scrollListLeft: the right arrow fades only when the last row is already fully
     * visible, and the left arrow is always shown.
     */
    @OnClick
    void scrollListRight() {
        AnimationHelper.bounceLong(this, findViewById(R.id.category_menu_right_arrow));
        ObjectAnimator rightFade = ObjectAnimator.ofFloat(rightArrow, "alpha", 1f, 0f);
        rightFade.setDuration(300);

        if (layoutManager != null && layoutManager
                .findLastCompletelyVisibleItemPosition() == menuItems.size() - 1) {
            rightFade.start();
        } else {
            rightFade.pause();
            rightFade.cancel();
            rightArrow.setAlpha(1f);
            rightArrow.setVisibility(View.VISIBLE);
        }

        leftArrow.setVisibility(View.VISIBLE);
        categoryRecycler.smoothScrollBy(scrollStep, 0);
    }

    /**
     * OK logs out through AppManager. Cancel dismisses the dialog and restores immersive mode. A
     * touch outside the dialog also cancels it.
     */
    @OnClick
    void confirmAppExit() {
        AnimationHelper.bounceShort(this, findViewById(R.id.app_exit_button));
        AlertDialog.Builder builder = ContentHelper.createAlertDialogBuilder(this);
        builder.setIcon(R.drawable.warning)
                .setTitle(R.string.exit)
                .setMessage(R.string.exit_alert_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AppManager.getInstance().logout(CategoryMenu.this);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        FullscreenHelper.enterImmersiveMode(CategoryMenu.this);
                    }
                });
        AlertDialog alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    @OnClick
    void goBack() {
        AnimationHelper.bounceShort(this, findViewById(R.id.back_button));
        onBackPressed();
    }

    /**
     * Passes withArgs true, so the subscription fragment receives the on-screen position of this
     * button.
     */
    @OnClick
    void subscribeNow() {
        AnimationHelper.bounceShort(this, catMenuSubscribeNow);
        showSubscriptionFor(SubscriptionType.DEFAULT, true);
    }

    /**
     * On the home menu, back closes things in this order: the top fragment in fragment_container,
     * then fullscreen mode, then an open drawer, and finally the exit confirmation. A subscription
     * fragment runs its own exit animation instead of being removed directly. Sub-menus use the
     * default back behaviour.
     */
    @Override
    public void onBackPressed() {
        if (isHomeMenu) {
            Fragment f = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (f != null) {
                if (f instanceof NewSubscriptionFragment) {
                    ((NewSubscriptionFragment) f).runExitAnimation();
                } else {
                    ContentHelper.removeFragment(f, this);
                }
            } else if (isFullscreen()) {
                setFullscreen(false);
            } else if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                confirmAppExit();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        boolean updateUi = true;
        boolean updateFreeImage = false;
        // Progress keys start with "downloading"; onDownloadProgress sends the progress to the
        // matching row without redrawing the others.
        if (key.startsWith("downloading")) {
            onDownloadProgress(key);
            updateUi = false;
        } else if ("user_country".equals(key)) {
            String country = Prefs.getUserCountry();
            // Billing restarts only once a country is actually stored and a controller exists.
            if (country != null && getController() != null) {
                ContentHelper.logInfo(TAG, "Country just found, restarting billing");
                getController().restartBilling();
            }
            updateUi = false;
        } else if ("trial_end_ts".equals(key)) {
            TrialWeekDialog.show(this);
            updateUi = false;
            updateFreeImage = true;
        } else if ("referral_free_ts".equals(key) || "session_number".equals
                (key)) {
            refreshSubscriptionState();
            updateUi = false;
            updateFreeImage = true;
        } else if ("auto_thumb_download_complete".equals(key)) {
            onThumbDownloadComplete();
            updateUi = false;
        } else {
            // Any other key is tried as a stored download status. A non-null status redraws the
            // game rows and, for DOWNLOADED, also shows a toast; keys with no status are ignored.
            DownloadStatus status = Prefs.getStoredDownloadStatus(key);
            if (status != null) {
                if (DownloadStatus.DOWNLOADED.equals(status)) {
                    Toast.makeText(this, "Downloaded!", Toast.LENGTH_SHORT).show();
                }
            } else {
                updateUi = false;
            }
        }
        if (updateFreeImage) {
            SubscriptionManager subscriptionManager = AppManager.getInstance().getUserSession();
            updateTrialImage(subscriptionManager);
        }

        if (updateUi) {
            notifyItemsChanged();
        }
    }

    /**
     * Reloads the content category index only when the last notification payload, after
     * StringUtils cleaning, starts with "final_id:".
     */
    private void onThumbDownloadComplete() {
        String last = Prefs.getLastNotificationData();
        if (StringUtils.getCleanStr(last).startsWith("final_id:")) {
            AppManager.getInstance().getContentCategoryIndex().loadItems(getContentManager());
        }
    }

    /**
     * Paywall users get ShareHelper.share with empty fields. Other users get a ReferralFragment,
     * but only when fragment_container exists in the layout.
     */
    public void maybeShowInterstitial() {
        SubscriptionManager sm = AppManager.getInstance().getUserSession();
        if (sm.shouldShowPaywall()) {
            ShareHelper.share("", "", "", "", this);
        } else if (findViewById(R.id.fragment_container) != null) {
            ReferralFragment f = new ReferralFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
        }
    }

    /**
     * Same branching as maybeShowInterstitial, but the referral fragment also receives geometry
     * taken from the trial badge.
     */
    public void showReferralWithArgs() {
        SubscriptionManager sm = AppManager.getInstance().getUserSession();
        if (sm.shouldShowPaywall()) {
            ShareHelper.share("", "", "", "", this);
        } else {
            ReferralFragment f = new ReferralFragment();
            f.setArguments(buildReferralArgs(trialAndFreeImageView));
            if (findViewById(R.id.fragment_container) != null) {
                getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
            }
        }
    }

    /**
     * Does nothing when the layout has no fragment_container.
     */
    @Override
    public void showInterstitial(@NonNull SubscriptionType type) {
        if (findViewById(R.id.fragment_container) != null) {
            NewSubscriptionFragment f = NewSubscriptionFragment.newInstance(type);
            getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
        }
    }

    /**
     * Without args this falls back to showInterstitial. With args, the fragment is built with the
     * anchor geometry of the subscribe button.
     */
    public void showSubscriptionFor(@NonNull SubscriptionType type, boolean withArgs) {
        if (!withArgs) {
            showInterstitial(type);
        } else if (findViewById(R.id.fragment_container) != null) {
            NewSubscriptionFragment f = NewSubscriptionFragment.newInstance(type,
                    buildReferralArgs(catMenuSubscribeNow));
            getFragmentManager().beginTransaction().add(R.id.fragment_container, f).commit();
        }
    }

    /**
     * Stores the display size, plus a point inside the anchor: x plus width/1.2 and y plus half
     * the height. Example: x=1000, width=120, y=50, height=60 gives 1100 and 80. If either value
     * is below 1, as for a view not yet laid out, the code uses 85% and 80% of the display
     * instead; for 1920x1080 that is 1632 and 864.
     */
    private Bundle buildReferralArgs(View anchorView) {
        Bundle args = new Bundle();
        Point size = ContentHelper.getDisplaySize((Activity) this);
        int desiredWidth = (int) (anchorView.getX() + (anchorView
                .getWidth() / 1.2));
        int desiredHeight = (int) (anchorView.getY() + (anchorView.getHeight() /
                2));
        args.putInt("container_width", size.x);
        args.putInt("container_height", size.y);
        if (desiredWidth < 1 || desiredHeight < 1) { //take default
            desiredWidth = (int) (size.x * 0.85);
            desiredHeight = (int) (size.y * 0.8);
        }
        args.putInt("button_width", desiredWidth);
        args.putInt("button_height", desiredHeight);

        return args;
    }

    /**
     * At most once per activity. showSessionPopup gets the first chance. Only if it showed
     * nothing, the session number is above 1 and the user is lapsed does the default subscription
     * fragment open. The flag is set even when nothing was shown.
     */
    private void showInitialSubscription() {
        if (!subscriptionPromptShown) {
            if (!showSessionPopup(this) && Prefs.getSessionNumber() > 1 && AppManager
                    .getInstance().getUserSession().isLapsed()) {
                showSubscriptionFor(SubscriptionType.DEFAULT, true);
            }
            subscriptionPromptShown = true;
        }
    }

    /**
     * Redraws only rows whose thumbnail equals MENU_GAME_TYPE, using each row's index in menuItems
     * as its adapter position.
     */
    private void notifyItemsChanged() {
        int index = 0;
        for (MenuItem item : menuItems) {
            if (MenuItem.MENU_GAME_TYPE.equals(item.getThumbnail())) {
                categoryAdapter.notifyItemChanged(index);
            }
            index++;
        }
    }

    /**
     * Keys of 12 characters or fewer are ignored. Longer keys drop the "downloading" prefix and
     * one separator character; for example, "downloading" plus one character plus
     * "games_learnmath" yields the id games_learnmath. Each game row containing that id is
     * notified with the queue's progress as a payload, which lets the adapter bind a partial
     * update.
     */
    private void onDownloadProgress(String key) {
        ContentHelper.logInfo(TAG, "onSharedPreferenceChanged: notify downloading item called "
                + key);
        // Key is the prefix followed by a separator and the data id
        int keyLength = "downloading".length() + 1;
        if (key.length() > keyLength) {
            String dataId = key.substring(keyLength);
            int position = 0;
            for (MenuItem item : menuItems) {
                if (MenuItem.MENU_GAME_TYPE.equals(item
                        .getThumbnail())) {
                    if (containsDataId(item.getItems(), dataId)) {
                        ContentHelper.logInfo(TAG, "onSharedPreferenceChanged: " +
                                "progress sent " + key);
                        int percentage = AppManager
                                .getInstance().getDownloadQueue().getProgress(dataId);
                        categoryAdapter.notifyItemChanged(position, percentage);
                    }
                }
                position++;
            }
        }
    }

    /**
     * A null list gives false, and null entries are skipped.
     */
    private boolean containsDataId(List<ContentItem2> items, String dataId) {
        if (items != null) {
            for (ContentItem2 item : items) {
                if (item != null && item.getDataId().equals(dataId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only for the two game ids that setupCategoryView loads as the English and math entries.
     */
    public static boolean isGameCategory(String category) {
        return "games_learnenglish".equals(category) ||
                "games_learnmath".equals(category);
    }

    /**
     * When ContentHelper reports a free category, the app skips this menu and launches the default
     * CategoryStream.
     */
    public static Intent createLaunchIntent(Context context) {
        if (ContentHelper.isFreeCategory()) {
            return CategoryStream.createDefaultIntent(context);
        }
        return new Intent(context, CategoryMenu.class);
    }

    /**
     * Puts the category string in the "Category" extra that getCategoryFromIntent reads back;
     * MODULES or YOUTUBE_VIDEOS open a sub-menu.
     */
    public static Intent createCategoryIntent(CategoryMenu context, String category) {
        Intent intent = new Intent(context, CategoryMenu.class);
        intent.putExtra("Category", category);
        return intent;
    }


}
