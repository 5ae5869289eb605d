/*
 * Base activity for game screens. It owns a billing controller and a content repository, ties a
 * connectivity receiver to resume and pause, and decides when rating, trial, feedback and
 * interstitial prompts appear. onCreate builds the controller and the receiver. onResume restarts
 * billing setup, registers the receiver and, when the event bus reports a connection, runs the
 * rating/interstitial check. onPause unregisters the receiver and onDestroy disposes the
 * controller. Subclasses supply the adapter, the fullscreen button and showInterstitial, and
 * onActivityResult routes results by request code to fragment removal, the premium SDK, the event
 * bus or the billing controller.
 */
package com.fenralor.nugget.kid.rhymes;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.BillingManager;
import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.kid.layout.RatingDialog;
import com.fenralor.nugget.kid.sdk.PremiumManager;
import com.fenralor.nugget.kid.receivers.NetworkConnectivityReceiver;
import com.fenralor.nugget.kid.subscription.layout.TrialSessionDialog;
import com.fenralor.nugget.model.SubscriptionType;

public abstract class BaseGameActivity extends NsdkBaseActivity {
    private static final String TAG = BaseGameActivity.class.getSimpleName();
    private BillingManager controller;
    private ContentRepository contentManager;
    private RecyclerView.Adapter adapter;
    private ImageView fullscreenButton;
    private NetworkConnectivityReceiver connectivityReceiver = null;
    private boolean fullscreen = false;
    private boolean feedbackShown = false;

    /**
     * Shows the trial dialog at most once per session number. A stored "shown" session below the
     * current one means it has not appeared yet this session. The stored value is updated only
     * when the dialog reports it actually showed, so a refused show is retried on the next call.
     * Example: stored 4, session 5 shows the dialog and stores 5, and a later call during session
     * 5 skips it.
     */
    protected static boolean showSessionPopup(BaseGameActivity activity) {
        boolean show = false;
        int sessionNumber = Prefs.getSessionNumber();

        if (Prefs.getSessionPopupShown() < sessionNumber) {
            show = new TrialSessionDialog().show(activity);
            if (show) {
                ContentHelper.logInfo(TAG, "Session Popup Shown session: " + sessionNumber);
                Prefs.setSessionPopupShown(sessionNumber);
            }
        }

        return show;
    }

    /**
     * The adapter is refreshed in onActivityResult when billing handles a result; while it is
     * null, every non-special result falls through to super.
     */
    @CallSuper
    protected void setAdapter2(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Used only by setFullscreen; while it is null, setFullscreen changes orientation alone and
     * leaves the fullscreen flag untouched.
     */
    @CallSuper
    protected void setFullscreenButton(ImageView view) {
        this.fullscreenButton = view;
    }

    /**
     * Runs from onCreate; an override that skips super leaves getController returning null, and
     * every billing step then becomes a no-op.
     */
    @CallSuper
    protected void initController() {
        this.controller = new BillingManager(this);
    }

    /**
     * No lifecycle method here calls this, so getContentManager returns null until a subclass
     * invokes it.
     */
    @CallSuper
    protected void initContentManager() {
        this.contentManager = new ContentRepository(this.getApplicationContext());
    }

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initController();
        // Created once per activity instance, then registered on each onResume and unregistered on
        // each onPause, so the two calls stay paired.
        connectivityReceiver = new NetworkConnectivityReceiver();
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        // Billing setup is restarted on every resume, not just the first.
        refreshController();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);

        // The rating and interstitial checks run only while the event bus reports a connection.
        if (AppManager.getInstance().getEventBus().isConnected()) {
            maybeShowInterstitial();
        }
    }

    @Override
    @CallSuper
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ContentHelper.logInfo(TAG, "On Activity Result " + requestCode + ":" + resultCode + ":" + Activity.RESULT_OK);
        // Request code 999 only removes whatever fragment sits in fragment_container; the
        // fullscreen reset and every other handler are skipped.
        if (requestCode == 999) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                ContentHelper.removeFragment(fragment, this);
            }
        } else {
            // All other results first leave fullscreen, which also locks landscape orientation.
            setFullscreen(false);
            // The premium SDK sees the result only when isFeatureDisabled is true, and routing
            // continues afterwards either way.
            if (ContentHelper.isFeatureDisabled()) {
                ContentHelper.logInfo(TAG, "NSDK activity onActivityResult");
                PremiumManager.onActivityResult(requestCode, resultCode, data);
            }

            // Code 1001 goes to the event bus only; it never reaches the billing controller or
            // super.
            if (requestCode == 1001) {
                AppManager.getInstance().getEventBus().onPurchaseResult();
            } else {
                // The list is refreshed only when both controller and adapter exist and the
                // controller reports it consumed the result; otherwise the base class handles it.
                if (controller != null && adapter != null && controller.onActivityResult(requestCode, resultCode, data)) {
                    adapter.notifyDataSetChanged();
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * lapsed is read before refreshState, so it reflects the state before the refresh. The rating
     * dialog is tried on view 3 and on every multiple of 15, and if it shows, nothing else
     * appears. Lapsed users get an interstitial on multiples of 10. Example: view 30 tries the
     * rating first and, if it did not show and the user is lapsed, falls through to the
     * interstitial; view 20 skips the rating and goes straight to the interstitial for a lapsed
     * user.
     */
    private void maybeShowInterstitial() {
        boolean lapsed = AppManager.getInstance().getUserSession().isLapsed();
        AppManager.getInstance().getEventBus().refreshState();
        int contentViewNumber = Prefs.getContentViewNumber();

        if (contentViewNumber == 3 || contentViewNumber % 15 == 0) {
            Handler handler = new Handler();
            boolean show = new RatingDialog().show(this, handler);
            if (show) return;
        }

        if (lapsed && contentViewNumber % 10 == 0) {
            showInterstitial(SubscriptionType.DEFAULT);
        }
    }

    /**
     * Unlike maybeShowInterstitial, this ignores the view count and shows the interstitial
     * whenever the user is lapsed.
     */
    public void showAdIfNeeded() {
        boolean lapsed = AppManager.getInstance().getUserSession().isLapsed();
        if (lapsed) {
            showInterstitial(SubscriptionType.DEFAULT);
        }
    }

    @Override
    @CallSuper
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive mode is reapplied on every focus change, whether focus is gained or lost.
        FullscreenHelper.enterImmersiveMode(this);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    @CallSuper
    protected void onPause() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        // Dispose failures are logged and swallowed so that super.onDestroy still runs.
        if (controller != null) {
            try {
                controller.dispose();
            } catch (Exception e) {
                ContentHelper.logError(TAG, "Dispose exception ", e);
            }
        }
        super.onDestroy();
    }

    /**
     * Called with DEFAULT from this class; ReferralReceiverDialog calls it on CategoryMenu with a
     * discount type.
     */
    public abstract void showInterstitial(SubscriptionType type);

    public BillingManager getController() {
        return controller;
    }

    public ContentRepository getContentManager() {
        return this.contentManager;
    }

    /**
     * Entering fullscreen unlocks orientation so the device may rotate and shows the exit button.
     * Leaving hides the button and locks landscape.
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            if (fullscreenButton != null) {
                fullscreenButton.setVisibility(android.view.View.VISIBLE);
                fullscreenButton.setClickable(true);
                this.fullscreen = true;
            }
        } else {
            if (fullscreenButton != null) {
                fullscreenButton.setVisibility(android.view.View.GONE);
                fullscreenButton.setClickable(false);
                this.fullscreen = false;
            }
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected boolean isFullscreen() {
        return fullscreen;
    }

    protected void refreshController() {
        if (controller != null) {
            controller.startSetup();
        }
    }

    /**
     * The unforced path, which respects the session and opt-out checks.
     */
    public boolean showFeedbackPrompt() {
        return showFeedbackDialog(false);
    }

    /**
     * When unforced, a dialog already started in this activity returns true without showing again.
     * Otherwise it proceeds only when the session number equals the remote-config value and
     * feedback is not disabled. force skips all three checks. feedbackShown is set as soon as the
     * child lock appears, before any unlock, and FeedbackDialog opens only after the lock is
     * passed.
     */
    public boolean showFeedbackDialog(boolean force) {
        if (!force) {
            if (feedbackShown) return true;
            if (Prefs.getSessionNumber() != AppManager.getInstance().getRemoteConfig().getFeedbackSessionNum()) return false;
            if (Prefs.isImprovementFeedbackDisabled()) return false;
        }

        ChildLockDialog childLockDialog = new ChildLockDialog(this);
        childLockDialog.showChildLock("We need your feedback", new ChildLockDialog.UnlockListener() {
            @Override
            public void onUnlocked() {
                new FeedbackDialog().show3(BaseGameActivity.this);
            }
        });
        feedbackShown = true;

        return true;
    }
}
