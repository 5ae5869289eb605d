/*
 * Hosts a web game in a full-screen portrait WebView, reports page load errors and play time to
 * analytics, and handles exit through an optional pause dialog. Game details come from the intent
 * built by createIntent and are read through fields inherited from GameWebActivity. Unlike the
 * landscape screen it sets up without checking orientation, keeps the default page background and
 * registers no JavaScript bridge, so the page cannot close the screen itself. Quitting requests
 * landscape before the activity leaves.
 */
package com.fenralor.nugget.kid.rhymes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.AnimationHelper;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.ShareHelper;
import com.fenralor.nugget.kid.layout.GamePausedDialog;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.DataType;
import com.fenralor.nugget.model.StringUtils;

/**
 * Use this to launch a game in a full-screen portrait WebView
 */
public class PortraitWebViewActivity extends GameWebActivity {
    private static final String logTag = PortraitWebViewActivity.class.getSimpleName();

    /**
     * Set to null only by unbinding; the null checks below guard calls made after that.
     */
    @BindView(R.id.game_web_view) WebView gameWebView;
    @BindView(R.id.game_share_btn) ImageView shareButton;
    @BindView(R.id.game_exit_btn) ImageView exitButton;

    private AnalyticsTracker analytics;
    private long sessionStartTime;

    /**
     * Builds an intent carrying only the URL, so the id, type, category and image path fields stay
     * unset.
     */
    public static Intent createIntent(Context context, String gameUrl) {
        return createIntent(context, gameUrl, null);
    }

    public static Intent createIntent(Context context, String gameUrl, @Nullable ContentItem2 gameItem) {
        Intent intent = new Intent(context, PortraitWebViewActivity.class);
        intent.putExtra(GAME_URL_KEY, gameUrl);
        if (gameItem != null) {
            intent.putExtra(GAME_ID_KEY, StringUtils.getCleanStr(gameItem.getDataId()));
            intent.putExtra(DATA_TYPE_KEY, gameItem.getDataType());
            intent.putExtra(CATEGORY_KEY, gameItem.getCategory());
            intent.putExtra(IMAGE_PATH_KEY, gameItem.getImagePath());
        }
        return intent;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs each creation through the error-message helper.
        ContentHelper.logErrorMessage(logTag, "onCreate");

        setContentView(R.layout.game_activity);
        ButterKnife.bind(this);
        FullscreenHelper.enterImmersiveMode(this);

        setWebView(gameWebView);
        analytics = AppManager.getInstance().getAnalyticsTracker();

        // JavaScript and DOM storage are enabled, and pages from file URLs may read other file
        // URLs.
        gameWebView.getSettings().setJavaScriptEnabled(true);
        gameWebView.getSettings().setDomStorageEnabled(true);
        gameWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        // Any failed resource, not only the main page, is logged and tracked with the inherited
        // gameId.
        gameWebView.setWebViewClient(new WebViewClient() {
            @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                if (analytics != null) {
                    ContentHelper.logErrorMessage(logTag, "Game error " + gameId);
                    analytics.trackErrorWithDataId(logTag, "Game error ", gameId);
                }
            }

            @Override public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                if (analytics != null) {
                    ContentHelper.logErrorMessage(logTag, "Game http error " + gameId);
                    analytics.trackErrorWithDataId(logTag, "Game http error ", gameId);
                }
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads in this same view; returning true marks it as handled
                // here.
                view.loadUrl(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
        });

        gameWebView.loadUrl(gameUrl);
    }

    @Override public void onDestroy() {
        if (gameWebView != null) {
            gameWebView.destroy();
        }

        super.onDestroy();
    }

    @Override protected void onResume() {
        super.onResume();
        // Starts the session clock that onPause reads.
        sessionStartTime = CatalogUtils.getCurrentTimestampSeconds();
    }

    @Override protected void onPause() {
        if (analytics != null) {
            long elapsedSeconds = AnalyticsTracker.getElapsedSeconds(sessionStartTime);
            // Reported under the same activity name as the landscape screen, so both game screens
            // share one analytics label.
            analytics.trackActivityWithData("GameWebViewActivity", Category.fromString(category), DataType.fromString(dataType), gameId, elapsedSeconds);
            sessionStartTime = 0;
        }

        super.onPause();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        FullscreenHelper.enterImmersiveMode(this);
    }

    /*
        UI
     */
    @OnClick(R.id.game_share_btn) void shareGame() {
        AnimationHelper.bounceShort(this, findViewById(R.id.game_share_btn));
        ShareHelper.share(gameId, category, dataType, imagePath, this);
    }

    @OnClick(R.id.game_exit_btn) void exitGame() {
        AnimationHelper.bounceShort(this, findViewById(R.id.game_exit_btn));
        onBackPressed();
    }

    @Override public void onBackPressed() {
        if (gameWebView != null) {
            // Pauses the page so the game halts behind the dialog; onPlay resumes it.
            gameWebView.onPause();
        }

        // A true remote flag skips the dialog and closes at once.
        boolean allowImmediateExit = AppManager.getInstance().getRemoteConfig().isGamePauseDialogDisabled();
        if (allowImmediateExit) {
            super.onBackPressed();
        } else {
            // Passes true as the last argument, where the landscape screen passes false.
            GamePausedDialog.show(this, new GamePausedDialog.GamePausedListener() {
                @Override public void onPlay() {
                    if (gameWebView != null) {
                        gameWebView.onResume();
                    }
                }

                @Override public void onQuit() {
                    // Asks for landscape before leaving, then calls the superclass so the dialog
                    // does not open again.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    PortraitWebViewActivity.super.onBackPressed();
                }
            }, true);
        }
    }
}
