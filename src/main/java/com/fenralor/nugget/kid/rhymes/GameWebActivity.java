/*
 * Base activity for web-hosted games. onCreate reads the game id, URL, data type, category and
 * image path from intent extras, and the WebView that a subclass sets is paused and resumed with
 * the activity. Extra keys are prefixed with this class's name, and callers must use the same
 * constants.
 */
package com.fenralor.nugget.kid.rhymes;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.kid.common.SubscriptionManager;

public abstract class GameWebActivity extends NsdkBaseActivity {
    protected static final String GAME_URL_KEY = GameWebActivity.class.getName() + ".game_url";
    protected static final String GAME_ID_KEY = GameWebActivity.class.getName() + ".game_id";
    protected static final String DATA_TYPE_KEY = GameWebActivity.class.getName() + ".data_type";
    protected static final String CATEGORY_KEY = GameWebActivity.class.getName() + ".category";
    protected static final String IMAGE_PATH_KEY = GameWebActivity.class.getName() + ".image_path";
    private static final String TAG5 = GameWebActivity.class.getSimpleName();
    private WebView webView;
    protected String gameId = "";
    protected String dataType = "";
    protected String category = "";
    protected String imagePath = "";
    protected String gameUrl = "";
    /**
     * Set by pauseWebView so that resume calls webView.onResume only after a matching pause.
     */
    private boolean paused = false;

    @Override
    @CallSuper
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readExtras();
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        resumeWebView();
    }

    /**
     * The first onResume after creation does nothing because paused starts false.
     */
    private void resumeWebView() {
        if (webView != null && paused) {
            paused = false;
            webView.onResume();
        }
    }

    @Override
    @CallSuper
    protected void onPause() {
        pauseWebView();
        super.onPause();
    }

    private void pauseWebView() {
        if (webView != null) {
            webView.onPause();
            paused = true;
        }
    }

    private void readExtras() {
        SubscriptionManager userSession = AppManager.getInstance().getUserSession();
        // Either access or premium status counts as premium for the URL parameters.
        boolean premium = userSession.hasAccess() || userSession.isPremium();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(GAME_ID_KEY)) {
                this.gameId = extras.getString(GAME_ID_KEY);
            }
            if (extras.containsKey(GAME_URL_KEY)) {
                // gameId is read before the URL so that buildQueryParams sees it.
                this.gameUrl = extras.getString(GAME_URL_KEY) + buildQueryParams(this.gameId, premium);
            }
            if (extras.containsKey(DATA_TYPE_KEY)) {
                this.dataType = extras.getString(DATA_TYPE_KEY);
            }
            if (extras.containsKey(CATEGORY_KEY)) {
                this.category = extras.getString(CATEGORY_KEY);
            }
            if (extras.containsKey(IMAGE_PATH_KEY)) {
                this.imagePath = extras.getString(IMAGE_PATH_KEY);
            }
        }
    }

    // Premium users get unlock parameters appended to game URLs
    private String buildQueryParams(String gameId, boolean premium) {
        // Non-premium users and ids rejected by CategoryMenu.isGameCategory get an empty string,
        // leaving the URL as given.
        String params = "";
        if (premium && CategoryMenu.isGameCategory(gameId)) {
            params = "?ksdu=KSDU_SECRET&sdjje=SDJJE_SECRET&mnqer=MNQER_SECRET";
        }
        return params;
    }

    /**
     * Must be called before the first onPause, or the WebView is never paused or resumed.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
