/*
 * Shows one catalogue stream as a three-column grid whose first cell is a full-width banner. The
 * stream is chosen by category, module or data type, read from Intent extras that the static
 * factories write. onCreate binds views and builds the receivers; onResume registers them and the
 * preference listener, loads items from the content manager, sets the loader's visibility and
 * posts a delayed sound; onPause undoes each registration and reports time spent. Preference
 * changes then drive partial updates: one item's download progress, full reloads when offline data
 * changes, a billing restart or a trial dialog. After each load, index 0 of the shared items list
 * holds the banner.
 */
package com.fenralor.nugget.kid.rhymes;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.helpers.NetworkUtils;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.helpers.SoundManager;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.DownloadQueueManager;
import com.fenralor.nugget.kid.receivers.IntentCallbackReceiver;
import com.fenralor.nugget.kid.receivers.SchoolDataReceiver;
import com.fenralor.nugget.kid.receivers.UpdatePurchasedItemReceiver;
import com.fenralor.nugget.kid.services.AutoUpdateDataService;
import com.fenralor.nugget.kid.subscription.layout.NewSubscriptionFragment;
import com.fenralor.nugget.kid.subscription.layout.TrialWeekDialog;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.DownloadStatus;
import com.fenralor.nugget.model.Module;
import com.fenralor.nugget.model.StringUtils;
import com.fenralor.nugget.model.SubscriptionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The activity is itself the preference listener, so onResume and onPause register and unregister
 * this instance with Prefs.
 */
public class CategoryStream extends BaseGameActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String logTag = CategoryStream.class.getSimpleName();
    @BindView(R.id.category_stream_recycler_view)
    RecyclerView categoryStreamRecyclerView;
    @BindView(R.id.category_stream_back)
    ImageView categoryStreamBack;
    @BindView(R.id.load_progress)
    CardView loadProgressLayout;
    @BindView(R.id.category_stream_bottom_arrow)
    ImageView streamBottomArrow;
    @BindView(R.id.category_stream_top_arrow)
    ImageView streamTopArrow;
    @BindView(R.id.category_payment_fullscreen_bg)
    ImageView paymentBgCover;
    private SoundManager soundManager;

    /**
     * Banner reference read from the "banner_url" extra; createBannerItem places it in the
     * synthetic item at index 0.
     */
    private String bannerUrl;
    /**
     * Backing list for the adapter. loadStreamData clears and refills it in place, so the field
     * keeps the same object across reloads.
     */
    private List<ContentItem2> items;
    private CategoryStreamAdapter adapter2;
    /**
     * With buildIntent, each of these three selectors is an empty string when it was not given.
     */
    private String category;
    private String module;
    private String dataType;

    /**
     * Display height in pixels; it sets the scroll offset in scrollToPosition (30%) and the arrow
     * scroll step (two thirds).
     */
    private int screenHeight;
    /**
     * Data ID to bring into view after each load; indexOfDataId turns it into a position, or -1
     * when absent.
     */
    private String scrollToDataId = null;

    private AnalyticsTracker analyticsTracker = null;
    /**
     * Auto-push ID CSV last seen; refreshOnFinalIdChange compares the current CSV with it to
     * decide on a reload.
     */
    private String lastFinalId;

    private BroadcastReceiver newDataReceiver;
    private UpdatePurchasedItemReceiver purchasedItemReceiver;
    private IntentCallbackReceiver skuPurchasedReceiver;

    /**
     * Seconds timestamp set in onResume; onPause turns it into elapsed time and resets it to 0.
     */
    private long streamStartTime = 0;
    GridLayoutManager gridLayoutManager = null;
    private Category categoryType = null;
    /**
     * Cleared by showInterstitial; once false, scheduleDataRefresh posts nothing.
     */
    private boolean canScheduleRefresh = true;

    /**
     * Kept in fields so onPause can cancel the pending post.
     */
    private Handler refreshHandler = null;
    private Runnable refreshRunnable = null;

    /**
     * Creates the list and adapter before onCreate runs. It seeds lastFinalId with the current
     * auto-push CSV, so only later changes count as new.
     */
    public CategoryStream() {
        items = new ArrayList<ContentItem2>();
        adapter2 = new CategoryStreamAdapter(this);
        bannerUrl = "";
        lastFinalId = Prefs.getAutopushDataIdCsv();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentHelper.logInfo(logTag, "onCreate");
        // All setup runs only in landscape. In any other orientation the views, receivers,
        // selectors and sound manager stay unset.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_category_stream);
            ButterKnife.bind(this);
            FullscreenHelper.enterImmersiveMode(this);

            Intent contentIntent = getIntent();

            bannerUrl = contentIntent.getStringExtra("banner_url");
            category = contentIntent.getStringExtra("category");
            module = contentIntent.getStringExtra("module");
            dataType = contentIntent.getStringExtra("datatype");
            scrollToDataId = contentIntent.getStringExtra("scroll_to_dataId");

            categoryStreamRecyclerView.setAdapter(adapter2);
            Point size = ContentHelper.getDisplaySize(this);
            int width = size.x;
            screenHeight = size.y;
            adapter2.setWidth(width);

            // Must follow ButterKnife.bind, since it uses the bound RecyclerView and the arrow
            // views.
            setupRecyclerView();
            initContentManager();

            setFullscreenButton(paymentBgCover);
            setAdapter2(adapter2);

            analyticsTracker = AppManager.getInstance().getAnalyticsTracker();
            analyticsTracker.startSession();

            // Must follow the tracker assignment above, because maybeShowInterstitial reads
            // analyticsTracker.
            maybeShowInterstitial();
            if (ContentHelper.isFreeCategory()) {
                categoryStreamBack.setImageResource(R.drawable.notification_cross_button);
            }

            soundManager = AppManager.getInstance().getSoundManager();
            // Registered in onResume for "new_data_available"; it gets the content manager,
            // adapter, activity and category string.
            newDataReceiver = new SchoolDataReceiver(getContentManager(), adapter2, this, category);

            purchasedItemReceiver = new UpdatePurchasedItemReceiver(new UpdatePurchasedItemReceiver.PurchaseUpdateListener() {
                @Override
                public void onPurchasedItemUpdated() {
                    ContentHelper.logInfo(logTag, "updating purchased items");
                    adapter2.notifyDataSetChanged();
                }
            });

            // Local broadcast that carries the SKU in "extra_sku_id". It only logs the SKU and
            // redraws every cell; a null Intent is ignored.
            skuPurchasedReceiver = new IntentCallbackReceiver(new IntentCallbackReceiver.IntentListener() {
                @Override
                public void onIntentReceived(Intent intent) {
                    if( intent != null) {
                        String sku = intent.getStringExtra("extra_sku_id");
                        ContentHelper.logInfo(logTag, "Purchased Sku " + sku);
                        adapter2.notifyDataSetChanged();
                    }
                }
            });

            if( ContentHelper.isFreeCategory()) {
                AutoUpdateDataService.startAutoUpdate(this, "Notification_Trigger_App_Start");
            }

            // Parsed once here; scheduleDataRefresh uses it to pick the sound.
            categoryType = Category.fromString(category);
        }
    }

    /**
     * Only sets the adapter's offline-only flag. The flag is true when
     * NetworkUtils.isActiveNetworkMetered2 returns false or the tracker has sending disabled; for
     * example, with sending disabled it is true on any network.
     */
    public void maybeShowInterstitial() {
        boolean sendDisabled = analyticsTracker.isSendDisabled();
        boolean isOffline = (!NetworkUtils.isActiveNetworkMetered2(this) || sendDisabled);
        adapter2.setOfflineOnly(isOffline);
    }

    private void setupRecyclerView() {
        // RecyclerView Setup
        gridLayoutManager = new GridLayoutManager(this, 3);
        // Position 0, the banner, spans all three columns and every other position takes one.
        // Positions 1–3 therefore form the first row under the banner.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 0 == position ? 3 : 1;
            }
        };
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        categoryStreamRecyclerView.setHasFixedSize(true);
        categoryStreamRecyclerView.setLayoutManager(gridLayoutManager);
        categoryStreamRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // On each scroll-state change, the top arrow hides while position 0 is fully
                // visible and the bottom arrow hides while the last item is fully visible.
                if (gridLayoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                    streamTopArrow.setVisibility(View.INVISIBLE);
                else
                    streamTopArrow.setVisibility(View.VISIBLE);

                if (gridLayoutManager.findLastCompletelyVisibleItemPosition() == items.size() - 1)
                    streamBottomArrow.setVisibility(View.INVISIBLE);
                else
                    streamBottomArrow.setVisibility(View.VISIBLE);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Start of the timed visit that onPause reports.
        this.streamStartTime = CatalogUtils.getCurrentTimestampSeconds();
        ContentHelper.logInfo(logTag, "======= Country " + Prefs.getUserCountry());

        IntentFilter newDataFilter = new IntentFilter("new_data_available");
        IntentFilter updatePurchasedItemFilter = new IntentFilter("update_purchased_item");
        IntentFilter purchasedSkuFilter = new IntentFilter("sku_purchased");

        // Two receivers go through LocalBroadcastManager and one through the Context's global
        // registerReceiver. onPause must unregister each with the same mechanism.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(newDataReceiver, newDataFilter);
        lbm.registerReceiver(skuPurchasedReceiver, purchasedSkuFilter);

        registerReceiver(purchasedItemReceiver, updatePurchasedItemFilter);
        Prefs.getPrefs().registerOnSharedPreferenceChangeListener(this);

        // loadStreamData returns false when a dependency is missing; the error is logged and the
        // screen is left.
        if (!loadStreamData(category, module, dataType)) {
            if (analyticsTracker != null) {
                analyticsTracker.trackError(logTag, "Skipping stream fetch");
            }
            this.onBackPressed();
        }

        // Runs after the load so the loader reflects the current prefs.
        updateProgressVisibility();
        scheduleDataRefresh();
    }

    /**
     * Posts a one-shot task that plays categoryType's item sound 400 ms later. Nothing is posted
     * when the sound manager is unset or after a subscription fragment has been shown. Each call
     * stores a new Handler and Runnable in the fields, and onPause cancels the one held there.
     */
    public void scheduleDataRefresh() {
        if( soundManager != null && canScheduleRefresh) {
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    soundManager.playItemSound(categoryType);
                }
            };

            // Created during onResume, so it posts to the main thread's Looper.
            refreshHandler = new Handler();
            refreshHandler.postDelayed(refreshRunnable, 400);
        }
    }

    /**
     * Shows the loader card when shouldShowLoader holds or the pending item counter is active.
     * Otherwise it hides the card only if it is VISIBLE, so an INVISIBLE card is left as it is.
     * The null check covers layouts that were never bound or were unbound.
     */
    private void updateProgressVisibility() {
        if (null != loadProgressLayout) {
            boolean isYouTube = Category.isYoutube(category);
            boolean send = AppManager.getInstance().getPendingItemCounter().isActive();
            if (shouldShowLoader(isYouTube) || send) {
                loadProgressLayout.setVisibility(View.VISIBLE);
            } else if (loadProgressLayout.getVisibility() == View.VISIBLE) {
                loadProgressLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * YouTube categories wait for the offline table to load; all others wait while offline data is
     * stale. For example, a non-YouTube category with stale data gives true.
     */
    private static boolean shouldShowLoader(boolean isYouTube) {
        return (isYouTube && !Prefs.isOfflineTableLoaded()) ||
                (!isYouTube && Prefs.isOfflineDataStale());
    }

    /**
     * loadStreamData passes the list size, banner included. Below 9, both arrows become GONE.
     * Otherwise each arrow is INVISIBLE at its end of the list and VISIBLE elsewhere. For example,
     * 10 entries with position 0 showing hide the top arrow, and the bottom arrow stays VISIBLE
     * until position 9 is at least partly visible.
     */
    private void updateScrollArrows(int positionStart) {
        if (positionStart < 9 || gridLayoutManager == null) {
            streamBottomArrow.setVisibility(View.GONE);
            streamTopArrow.setVisibility(View.GONE);
        } else {
            if (gridLayoutManager.findFirstVisibleItemPosition() <= 0) {
                streamTopArrow.setVisibility(View.INVISIBLE);
            } else {
                streamTopArrow.setVisibility(View.VISIBLE);
            }

            // Uses partly visible positions, unlike the scroll listener, which checks fully
            // visible ones.
            if (items != null && gridLayoutManager.findLastVisibleItemPosition() >= items.size() - 1) {
                streamBottomArrow.setVisibility(View.INVISIBLE);
            } else {
                streamBottomArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        // Mirrors the registrations made in onResume.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(newDataReceiver);
        lbm.unregisterReceiver(skuPurchasedReceiver);

        if (purchasedItemReceiver != null) {
            unregisterReceiver(purchasedItemReceiver);
        }
        Prefs.getPrefs().unregisterOnSharedPreferenceChangeListener(this);

        if (analyticsTracker != null) {
            // Reports seconds since onResume with the parsed category and module, then clears the
            // start time.
            long secondsElapsed = AnalyticsTracker.getElapsedSeconds(streamStartTime);
            analyticsTracker.trackActivity("Stream",
                    Category.fromString(category),
                    Module.fromString(module), secondsElapsed);
            this.streamStartTime = 0;
        }

        if( soundManager != null) {
            soundManager.pauseSounds();
        }

        // Cancels the sound still pending from scheduleDataRefresh.
        if( refreshHandler != null && refreshRunnable != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }

        super.onPause();
    }

    /**
     * Each factory fills one selector and passes null for the rest; buildIntent turns each null
     * into an empty string.
     */
    public static Intent createIntentForDataType(Context context, DataType type) {
        return buildIntent(context, null, null, type, null);
    }

    public static Intent createIntentForCategory(Context context, Category category) {
        return buildIntent(context, category, null, null, null);
    }

    public static Intent createIntentForCategoryScrolledTo(Context context,
                                                           Category category,
                                                           String scrollToId) {
        return buildIntent(context, category, null, null, scrollToId);
    }

    public static Intent createIntentForModule(Context context, Module module) {
        return buildIntent(context, null, module, null, null);
    }

    /**
     * Writes all five extras on every Intent, with empty strings for absent selectors. Banner
     * precedence follows the order of the branches: a data type overrides a module, which
     * overrides a category, because each later non-null branch reassigns contentBanner. For
     * example, a category and a module together yield the module's banner.
     */
    private static Intent buildIntent(Context context, Category category, Module module,
                                      DataType dataType, String scrollToId) {
        Intent intent = new Intent(context, CategoryStream.class);

        String contentBanner = "";
        String categoryStr = "";
        if (category != null) {
            categoryStr = StringUtils.getCleanStr(category.getCategoryStr());
            contentBanner = Category.getBannerUrlFromCategory(categoryStr);
        }
        intent.putExtra("category", categoryStr);

        String moduleStr = "";
        if (module != null) {
            moduleStr = StringUtils.getCleanStr(module.getModuleStr());
            contentBanner = Module.getBannerUrlFromModule(moduleStr);
        }
        intent.putExtra("module", moduleStr);

        String dataStr = "";
        if (dataType != null) {
            // Data-type streams always use this fixed banner key.
            contentBanner = "cat_head_sschool";
            dataStr = dataType.getDataTypeStr();
        }
        intent.putExtra("datatype", dataStr);

        intent.putExtra("banner_url", contentBanner);
        intent.putExtra("scroll_to_dataId", StringUtils.getCleanStr(scrollToId));

        return intent;
    }

    /**
     * Opens the first free area in a fixed order: math, language, e-books, then learning videos.
     * When none is free, it opens the games data-type stream.
     */
    public static Intent createDefaultIntent(Context context) {
        if (ContentHelper.isMathFree()) {
            return createIntentForCategory(context, Category.MATH_GAME);
        } else if (ContentHelper.isLanguageFree()) {
            return createIntentForCategory(context, Category.ENGLISH_GAME);
        } else if (ContentHelper.isEbooksFree()) {
            return createIntentForCategory(context, Category.EDUCATIONAL_BOOKS);
        } else if (ContentHelper.isLearnVideoFree()) {
            return createIntentForCategory(context, Category.LEARNING_VIDEOS);
        } else {
            return createIntentForDataType(context, DataType.GAMES);
        }
    }

    /**
     * Returns false, leaving the list untouched, when CatalogUtils.isNotNull rejects the content
     * manager, list or adapter. Otherwise it queries items, sorts them by module rank when a
     * module is set, prepends the banner and clears stale download flags. It then swaps the list
     * contents and scrolls to scrollToDataId, which it does again on every reload.
     */
    private boolean loadStreamData(String category, String module, String dataType) {
        boolean result = true;
        if (CatalogUtils.isNotNull(getContentManager(), items, adapter2)) {
            ContentHelper.logInfo(logTag, "Loading data for " +
                    "cat:" + category + " module:" + module
                    + " type:" + dataType);

            List<ContentItem2> localItems;
            // The selector strings are parsed back into enums here; empty selectors are handled by
            // each fromString.
            localItems = getContentManager().queryContentList(
                    Category.fromString(category),
                    Module.fromString(module),
                    DataType.fromString(dataType));

            localItems = sortByModuleRank(localItems, module);
            // The banner is inserted after sorting so it stays at index 0, where the span lookup
            // makes it full width. The target position is found afterwards, so it matches adapter
            // positions.
            localItems.add(0, createBannerItem());
            resetStaleDownloads(localItems);

            // Find position
            final int position = indexOfDataId(localItems, scrollToDataId);
            // Clearing and refilling keeps the same list object that the field points to.
            items.clear();
            items.addAll(localItems);
            // The adapter receives the target position as well; -1 means no target.
            adapter2.setItems(items, position);

            // Update list
            adapter2.notifyDataSetChanged();
            this.scrollToPosition(position);
            // Passes the size, banner included, so any list of fewer than 9 entries hides both
            // arrows.
            updateScrollArrows(items.size());
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Linear search for the first item whose data ID equals scrollToDataId. It returns -1 when
     * isNotNull rejects the ID or the list, or when nothing matches. Indices count the banner, so
     * the first real item is 1.
     */
    private static int indexOfDataId(List<ContentItem2> items, String scrollToDataId) {
        if (CatalogUtils.isNotNull(scrollToDataId, items)) {
            int i = 0;
            for (ContentItem2 item : items) {
                if (scrollToDataId.equals(item.getDataId())) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }


    /**
     * Placeholder item that carries bannerUrl, with every other field empty, false or zero; it
     * becomes the full-width cell at index 0.
     */
    private ContentItem2 createBannerItem() {
        return new ContentItem2("", "dummyBannerImageId", bannerUrl,
                "", 0, "", "",
                false, "", "",
                false, 0, "", 0L);
    }

    /**
     * Sorts in place and returns the same list, and only when a module is set. The comparator
     * subtracts ranks for ascending order; ranks 2 and 5 give -3, so rank 2 comes first.
     * Collections.sort is stable, so equal ranks keep their query order.
     */
    private List<ContentItem2> sortByModuleRank(List<ContentItem2> items, String module) {
        if (StringUtils.isNotEmpty(module)) {
            Collections.sort(items, new Comparator<ContentItem2>() {
                @Override
                public int compare(ContentItem2 e1, ContentItem2 e2) {
                    return getRank(e1) - getRank(e2);
                }

                private int getRank(ContentItem2 item) {
                    String itemType = item.getDataType();
                    return DataType.getRankForModule(itemType);
                }
            });
        }
        return items;
    }

    /**
     * Ignores negative positions. It casts to LinearLayoutManager, which GridLayoutManager
     * extends, and places the target 30% of the screen height below the top; a 720 px height gives
     * a 216 px offset.
     */
    public void scrollToPosition(int i) {
        if (i > -1 && categoryStreamRecyclerView != null) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) categoryStreamRecyclerView.getLayoutManager();
            if (linearLayoutManager != null) {
                int dist = (int) (screenHeight * 0.3);
                linearLayoutManager.scrollToPositionWithOffset(i, dist);
            }
        }
    }

    /**
     * When the download queue reports a negative progress for an ID that prefs still mark as
     * downloading, the stored status is reset to NO_DOWNLOAD. The banner item is checked too.
     */
    private void resetStaleDownloads(List<ContentItem2> downloadingItems) {
        // Find out stale downloads
        DownloadQueueManager downloadQueue = AppManager.getInstance().getDownloadQueue();
        for (ContentItem2 item : downloadingItems) {
            String dataId = item.getDataId();
            int progress = downloadQueue.getProgress(dataId);
            DataType dataType = DataType.fromString(item.getDataType());

            if (progress < 0 && Prefs.isDownloading(dataId, dataType)) {
                ContentHelper.logInfo(logTag, "Resetting downloading for " + dataId + " type " + dataType);
                Prefs.setDownloadStatus(dataId, dataType, DownloadStatus.NO_DOWNLOAD);
            }
        }
    }

    // Callbacks
    @OnClick
    void scrollListTop() {
        // Scrolls up by two thirds of the screen height; a 720 px screen scrolls 480 px.
        AnimationHelper.bounceLong(this, findViewById(R.id.category_stream_top_arrow));
        categoryStreamRecyclerView.smoothScrollBy(0, -(2 * screenHeight) / 3);
    }

    @OnClick
    void onClickPaymentFullBg() {
        // Leaves fullscreen when the payment background cover is tapped.
        setFullscreen(false);
    }

    @OnClick
    void scrollListBottom() {
        AnimationHelper.bounceLong(this, findViewById(R.id.category_stream_bottom_arrow));
        // Scrolls down by the same two-thirds step as scrollListTop.
        categoryStreamRecyclerView.smoothScrollBy(0, (2 * screenHeight) / 3);
    }

    @OnClick
    void onClickCategoryStreamBack() {
        AnimationHelper.bounceLong(this, findViewById(R.id.category_stream_back));
        // In a free category, back asks before leaving. OK records the session number and finishes
        // every activity in the task; Cancel dismisses the dialog and re-enters immersive mode. In
        // any other category it acts as a plain back press.
        if (ContentHelper.isFreeCategory()) {
            AlertDialog.Builder alertBuilder = ContentHelper.createAlertDialogBuilder(this);
            AlertDialog alertDialog = alertBuilder
                    .setIcon(R.drawable.warning)
                    .setTitle(R.string.exit)
                    .setMessage(R.string.exit_alert_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppManager.getInstance().getAnalyticsTracker().trackIntValue(
                                    "Exit_App",
                                    Prefs.getSessionNumber());
                            CategoryStream.this.finishAffinity();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            FullscreenHelper.enterImmersiveMode(CategoryStream.this);
                        }
                    }).show();
            alertDialog.setCanceledOnTouchOutside(true);
        } else {
            this.onBackPressed();
        }
    }

    /**
     * Routes by preference key. Each branch decides whether to reload the stream (loadContent) and
     * whether to redraw every cell (notifyAll). The reload runs before the redraw, and a
     * successful reload shows a toast.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean loadContent = false;
        boolean notifyAll = true;

        // Download progress keys update just the matching cell, with no full redraw.
        if (key.startsWith("downloading")) {
            notifyAll = false;
            updateDownloadingItem(key);
        } else if ("offline_table_loaded_v5".equals(key) ||
                "offline_json_version".equals(key)) {
            notifyAll = false;
            loadContent = true;
            updateProgressVisibility();
        } else if ("auto_thumb_download_complete".equals(key)) {
            notifyAll = false;
            updateProgressVisibility();
            // Reloads only when the auto-push CSV has changed since the last check.
            loadContent = refreshOnFinalIdChange();
        } else if ("premium_sku_trigger".equals(key)) {
            notifyAll = false;
            // Refreshes the controller without redrawing the list.
            refreshController();
        } else if ("user_country".equals(key)) {
            // Once a country is known, billing restarts and every cell is redrawn; a cleared
            // country changes nothing.
            if (Prefs.getUserCountry() != null) {
                if (getController()!= null) {
                    ContentHelper.logInfo(logTag, "Country just found, restarting billing");
                    getController().restartBilling();
                }
                Toast.makeText(this, "Games available now!", Toast.LENGTH_SHORT).show();
            } else {
                notifyAll = false;
            }
        } else if( "trial_end_ts".equals(key)) {
            notifyAll = false;
            TrialWeekDialog.show(this);
        } else if( "referral_free_ts".equals(key) ) {
            // Leaves notifyAll true, so this key only redraws all cells.
            loadContent = false;
        } else {
            // Any other key is tried as a stored download status. A status redraws everything and
            // toasts on DOWNLOADED; with no status, only "any_item_downloaded" acts, on one cell.
            DownloadStatus status = Prefs.getStoredDownloadStatus(key);
            if (status != null) {
                if (DownloadStatus.DOWNLOADED.equals(status)) {
                    Toast.makeText(this, "Downloaded!", Toast.LENGTH_SHORT).show();
                }
            } else {
                if ("any_item_downloaded".equals(key)) {
                    // Position 1 is the first content item after the banner.
                    adapter2.notifyItemChanged(1);
                }
                notifyAll = false;
            }
        }

        if (loadContent && loadStreamData(category, module, dataType)) {
            Toast.makeText(this, "New items added!", Toast.LENGTH_SHORT).show();
        }

        if (notifyAll) {
            adapter2.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when the auto-thumb value starts with "final_id:". It reloads the category index,
     * then compares the current auto-push CSV with lastFinalId; a difference stores the new CSV
     * and returns true. For example, "a,b" stored and "a,b,c" current returns true once, then
     * false on the next call.
     */
    public boolean refreshOnFinalIdChange() {
        boolean refresh = false;
        String prefix = "final_id:";
        String value = Prefs.getAutoThumbDownloadComplete();
        if (value.startsWith(prefix)) {
            // The index is reloaded even when the CSV turns out unchanged.
            AppManager.getInstance().getContentCategoryIndex().loadItems(getContentManager());

            String finalIds = Prefs.getAutopushDataIdCsv();
            if (!finalIds.equals(lastFinalId)) {
                lastFinalId = finalIds;
                refresh = true;
            }
        }
        return refresh;
    }

    /**
     * The key is "downloading", one separator character, then the data ID. For "downloading:42",
     * startIdx is 12 and dataId is "42"; keys of 12 characters or fewer are ignored. Only the
     * first matching cell is notified, with the queue's progress as the payload, so the adapter
     * can rebind just that cell.
     */
    private void updateDownloadingItem(String key) {
        int startIdx = "downloading".length() + 1;
        if (key.length() > startIdx) {
            String dataId = key.substring(startIdx);
            int i = 0;
            for (ContentItem2 item : items) {
                if (dataId.equals(item.getDataId())) {
                    DownloadQueueManager downloadManager = AppManager.getInstance().getDownloadQueue();
                    int progress = downloadManager.getProgress(dataId);
                    adapter2.notifyItemChanged(i, progress);
                    return;
                }
                i++;
            }
        }
    }

    public String getCategory() {
        return this.category;
    }

    /**
     * Adds a subscription fragment to fragment_container when the layout has one, and blocks later
     * delayed sounds. Without the container it does nothing.
     */
    @Override
    public void showInterstitial(SubscriptionType type) {
        if (findViewById(R.id.fragment_container) != null) {
            canScheduleRefresh = false;
            NewSubscriptionFragment firstFragment = NewSubscriptionFragment.newInstance(type);
            getFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, firstFragment).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Stops every sound before leaving; onResume's failed load and the non-free back button
        // also come through here.
        if( soundManager != null ) {
            soundManager.stopAllSounds();
        }
        super.onBackPressed();
    }
}
