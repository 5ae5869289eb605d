/*
 * Shows one content stream chosen by the tag id in the launch intent. "favorite" reads the
 * signed-in user's favorites, "offline" shows connection messages instead of observing anything,
 * and any other id reads that tag's stream for the current profile. onCreate builds the stream
 * controller, stores the stream type and id in Prefs, clears old full cards and starts observing.
 * onResume and onPause start and pause the shared session timer on connectionHandler, and the
 * inventory button swaps an inventory fragment in over the card list. All setup happens only in
 * landscape.
 */
package com.fenralor.nugget.kid.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.auth.FirebaseUser;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.base.BaseActivity;
import com.fenralor.nugget.kid.base.stream.StreamController;
import com.fenralor.nugget.kid.common.FirebaseUserDataSaver;
import com.fenralor.nugget.kid.onboarding.OnBoarding;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.StringUtils;

public class SubStreamActivity extends BaseActivity {

    /**
     * Extra keys are prefixed with the canonical class name so they cannot clash with other
     * extras.
     */
    private static final String TAG_ID_EXTRA = SubStreamActivity.class.getCanonicalName() + ".tag_id";
    private static final String SUBSTREAM_NAME_EXTRA = SubStreamActivity.class.getCanonicalName() +
            ".substream_name";

    @BindView(R.id.not_connected_message)
    TextView notConnectedMessage;

    @BindView(R.id.go_online_message)
    TextView goOnlineMessage;

    private FragmentManager fragmentManager3;
    private String tagId;
    private AppManager appManager;
    private Handler handler;
    private Handler connectionHandler;

    public static Intent newIntent(Context context, @Nullable String id, String streamName) {
        Intent intent = new Intent(context, SubStreamActivity.class);
        // Both extras are put only for a non-empty id. With a null or empty id, tagId is null in
        // onCreate and the tag-stream branch runs with a null id.
        if (StringUtils.isNotEmpty(id)) {
            intent.putExtra(TAG_ID_EXTRA, id);
            intent.putExtra(SUBSTREAM_NAME_EXTRA, streamName);
        }
        return intent;
    }

    @Override
    public boolean requiresNetwork() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup happens only in landscape; in portrait the handlers and appManager stay null.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_substream);

            ButterKnife.bind(this);

            handler = new Handler();
            connectionHandler = new Handler();

            fragmentManager3 = getFragmentManager();

            this.environment = new StreamController(this);

            appManager = AppManager.getInstance();

            setupRecyclerView();

            String profileId = Prefs.getProfileId();
            String uri;
            Intent intent = getIntent();
            tagId = intent.getStringExtra(TAG_ID_EXTRA);
            intent.getStringExtra(SUBSTREAM_NAME_EXTRA);
            // The constant is on the left, so a null tagId compares as false instead of throwing.
            if ("favorite".equals(tagId)) {
                FirebaseUser user = FirebaseUserDataSaver.getCurrentFirebaseUser();
                // With no signed-in user the activity closes before anything is written to Prefs
                // or logged.
                if (user == null) {
                    finish();
                    return;
                }
                uri = FirebaseUrls.firebaseFavoriteStreamURI(user.a());
            } else {
                uri = FirebaseUrls.firebaseTagLeaderStreamURI(tagId, profileId);
            }

            // Type and id are stored before observing starts, for the offline stream as well.
            Prefs.setStreamType("SubStream");

            Prefs.setStreamId(tagId);

            clearFullCards();

            appManager.logEvent("SubStream_Activity_Visited", null);

            // The offline stream observes nothing. Its message state is set once from
            // appManager.getConnectionState() instead of waiting for a connectivity callback.
            if ("offline".equals(tagId)) {
                showProgress();
                if (appManager.getConnectionState()) {
                    onShown();
                } else {
                    onHidden();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("App_Session_", Prefs.getSessionNumber());
                appManager.logEvent("Offline_Stream_Visited", bundle);
            } else {
                observeNewItems(uri, 200, false);
            }
        }
    }

    @Override
    protected void onHidden() {
        // Only the offline stream changes its messages; for every other tag this and onShown do
        // nothing.
        if ("offline".equals(tagId)) {
            // Offline without a connection: show the not-connected text and hide the go-online
            // text.
            notConnectedMessage.setVisibility(View.VISIBLE);
            goOnlineMessage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onShown() {
        if ("offline".equals(tagId)) {
            // Offline with a connection: swap to the go-online text, which is bound to go back.
            notConnectedMessage.setVisibility(View.GONE);
            goOnlineMessage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // handler is passed to the onboarding; onDestroy removes anything it still has
            // pending.
            OnBoarding.showStreamBackOnBoarding(this, handler);
            // The same landscape check as in onCreate, where appManager and connectionHandler were
            // set.
            appManager.getSessionTimer().start(connectionHandler);
        }
    }

    @Override
    protected void onPause() {
        // appManager is null in portrait, where onCreate did no setup, so the unregister call is
        // skipped.
        if (appManager != null)
            appManager.getSessionTimer().pause(connectionHandler);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, so none of
            // them runs after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @OnClick
    void inventoryButtonClick() {
        // Toggles between the card list and the inventory fragment on each tap.
        appManager.logEvent("Inventory_Button_Clicked", null);

        FragmentTransaction transaction3 = fragmentManager3.beginTransaction();

        // A visible inventory is removed and the cards are shown again; otherwise the cards are
        // hidden and the fragment replaces whatever fragment_holder holds.
        if (inventoryFragment != null && inventoryFragment.isVisible()) {
            // Remove the inventory fragment
            transaction3.remove(inventoryFragment);

            // Because the inventory button was just clicked
            // Make sure full card stacks are now visible
            fullCardRecyclerView.setVisibility(View.VISIBLE);
        } else {
            // Make sure full card stacks are invisible
            fullCardRecyclerView.setVisibility(View.INVISIBLE);

            // Show the inventory fragment
            transaction3.replace(R.id.fragment_holder, inventoryFragment);
        }
        // commit only schedules the transaction; the fragment change is applied later on the main
        // thread.
        transaction3.commit();
    }

    @OnClick
    void goToPreviousActivity() {

        onBackPressed();
    }


    @Override
    public boolean isOfflineAllowed() {
        // True only for the offline stream; a null or any other tag gives false.
        return "offline".equals(tagId);
    }
}
