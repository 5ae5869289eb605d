/*
 * Shows one image or gif full screen with a title, in immersive mode, and reports the time it was
 * visible to analytics. Callers build the launch intent with newIntent or newNotificationIntent.
 * onCreate reads the extras into gifUrl and isNotification and passes the urls to ImageLoader;
 * onNewIntent does the same for a reused instance. onResume stamps a start time, and onPause turns
 * it into seconds spent, naming the event by launch source. Content is set up only in landscape;
 * in portrait no layout is set and the bound views stay null.
 */
package com.fenralor.nugget.kid.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.FullscreenHelper;
import com.fenralor.nugget.helpers.ImageLoader;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.rhymes.CategoryMenu;
import com.fenralor.nugget.model.CatalogUtils;

public class ImageFullScreenActivity extends AppCompatActivity {

    /**
     * Extra keys are prefixed with the class name so they cannot clash with other extras in the
     * same intent.
     */
    private static final String GIF_URL_EXTRA = ImageFullScreenActivity.class.getName() + ".gif_url";
    private static final String THUMBNAIL_URL_EXTRA = ImageFullScreenActivity.class.getName() + ".thumbnail_url";
    private static final String TITLE_EXTRA = ImageFullScreenActivity.class.getName() + ".title";
    private static final String TAG = ImageFullScreenActivity.class.getSimpleName();
    private static final String IS_NOTIFICATION_EXTRA = ImageFullScreenActivity.class.getName() + ".is_notification";

    @BindView(R.id.full_image)
    ImageView imageView;

    @BindView(R.id.full_screen_title_text)
    TextView fullScreenTitle;

    /**
     * Chooses the analytics event name and the back behaviour; it is false unless the intent
     * carried IS_NOTIFICATION_EXTRA set to true.
     */
    private boolean isNotification;
    /**
     * A seconds timestamp set in onResume; onPause measures the elapsed time from it, then resets
     * it to 0.
     */
    private long lastResumeTimestamp;
    /**
     * Also sent as the data item of the analytics event in onPause.
     */
    private String gifUrl;

    /**
     * Carries no notification flag, so back behaves normally and the event is named plain TAG.
     */
    public static Intent newIntent(Context context, String thumbnailUrl, String gifUrl, String title) {
        Intent intent = new Intent(context, ImageFullScreenActivity.class);
        intent.putExtra(THUMBNAIL_URL_EXTRA, thumbnailUrl);
        intent.putExtra(GIF_URL_EXTRA, gifUrl);
        intent.putExtra(TITLE_EXTRA, title);
        return intent;
    }

    /**
     * Notification launches pass no thumbnail, so thumbnailUrl is null in onCreate. If an existing
     * top instance is reused, onNewIntent shows the new gif and title and reads the flag.
     */
    public static Intent newNotificationIntent(Context context, String gifUrl, String title) {
        Intent intent = new Intent(context, ImageFullScreenActivity.class);
        intent.putExtra(GIF_URL_EXTRA, gifUrl);
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(IS_NOTIFICATION_EXTRA, true);
        // With SINGLE_TOP and CLEAR_TOP, an instance already in the task receives the intent
        // through onNewIntent instead of a second copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // In portrait all of this is skipped, which leaves gifUrl null and isNotification false,
        // so onPause then reports a null data item under plain TAG.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_image_fullscreen_view);

            // bind must follow setContentView because the views are looked up in the content just
            // set.
            ButterKnife.bind(this);

            FullscreenHelper.enterImmersiveMode(this);

            Intent intent = getIntent();
            String thumbnailUrl = intent.getStringExtra(THUMBNAIL_URL_EXTRA);
            gifUrl = intent.getStringExtra(GIF_URL_EXTRA);
            String title = intent.getStringExtra(TITLE_EXTRA);

            isNotification = intent.getBooleanExtra(IS_NOTIFICATION_EXTRA, false);

            fullScreenTitle.setText(title);

            ImageLoader.loadImage(this, imageView, thumbnailUrl, gifUrl);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the newest extras rather than those of the
        // first launch.
        setIntent(intent);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gifUrl = intent.getStringExtra(GIF_URL_EXTRA);
            isNotification = intent.getBooleanExtra(IS_NOTIFICATION_EXTRA, false);
            fullScreenTitle.setText(intent.getStringExtra(TITLE_EXTRA));
            // Notification intents have no thumbnail extra, so a null thumbnail url is passed
            // here.
            ImageLoader.loadImage(this, imageView, intent.getStringExtra(THUMBNAIL_URL_EXTRA), gifUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stamp is renewed on every resume, so each reported time covers only the latest
        // resume-to-pause span.
        lastResumeTimestamp = CatalogUtils.getCurrentTimestampSeconds();

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
        }
    }

    @Override
    protected void onPause() {
        // For example, a notification launch is reported as
        // "ImageFullScreenActivity_Notification".
        String eventName = isNotification ? TAG + "_Notification" : TAG;
        long timeSpent = AnalyticsTracker.getElapsedSeconds(lastResumeTimestamp);
        AppManager.getInstance().getAnalyticsTracker().trackActivityWithData(eventName, null, null, gifUrl, timeSpent);
        lastResumeTimestamp = 0;
        super.onPause();
    }

    /**
     * No id is given here; the binding class wires image_full_screen_back_button to this method.
     */
    @OnClick
    void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // For notification launches the category menu is started and this activity finished, so
        // back leads to the menu.
        if (isNotification) {
            startActivity(CategoryMenu.createLaunchIntent(this));
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is entered again on every focus change, because the system bars can come
        // back while the window is out of focus.
        FullscreenHelper.enterImmersiveMode(this);
    }
}
