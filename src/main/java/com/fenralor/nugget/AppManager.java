/*
 * Keeps one process-wide holder of app services and shared state, created lazily by getInstance
 * with double-checked locking. init(Application) must run before most use: it stores the context
 * and fills every service field, so until then the getters return null, and the methods that use
 * the context (getResources, the screen getters, needsStoragePermission, isConnected) would
 * dereference a null context. Screen size is measured on first request, cached, and reported in
 * landscape order. The ready flag and the connection state are plain mutable values that callers
 * set and read.
 */
package com.fenralor.nugget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.cloudinary.Cloudinary;
import com.cloudinary.android.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenralor.nugget.helpers.NetworkUtils;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.helpers.SessionTimer;
import com.fenralor.nugget.helpers.SoundManager;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.ContentCategoryIndex;
import com.fenralor.nugget.kid.common.DownloadQueueManager;
import com.fenralor.nugget.kid.common.PendingItemCounter;
import com.fenralor.nugget.kid.common.RemoteConfig;
import com.fenralor.nugget.kid.common.SubscriptionManager;
import com.fenralor.nugget.kid.common.VolleyQueue;
import com.fenralor.nugget.kid.content.BackgroundAssetLoader;
import com.fenralor.nugget.kid.content.HistoryStore;
import com.fenralor.nugget.kid.content.InventoryLoader;
import com.fenralor.nugget.kid.sdk.PremiumManager;
import com.fenralor.nugget.model.StringUtils;

import org.joda.time.DateTime;

import java.lang.reflect.Method;

public class AppManager {

    /**
     * The lint warning is suppressed because a static field ends up holding a Context; init stores
     * the Application there. volatile is what lets the unsynchronized null check in getInstance
     * see a fully built object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile AppManager instance;

    private Context context;

    /**
     * Both sizes are set to -1 by init to mean "not measured yet"; the first getter call measures
     * them.
     */
    private int screenWidth;
    private int screenHeight;

    private Cloudinary cloudinary;
    private FirebaseAnalytics analytics;

    private VolleyQueue volleyQueue;
    private AnalyticsTracker analyticsTracker;
    private DownloadQueueManager downloadQueue;
    private SubscriptionManager userSession;

    // Whether the database connection is up, null until determined
    private Boolean connectionState;

    // Whether the system is in a ready state
    private boolean ready;
    /**
     * Stamped when the singleton is constructed, on the first getInstance call, not when init
     * runs.
     */
    private DateTime startTime = new DateTime();

    // Content processing and management
    private ContentCategoryIndex contentCategoryIndex;
    private HistoryStore historyStore = null;
    private InventoryLoader inventoryLoader = null;
    private BackgroundAssetLoader backgroundAssetLoader = null;
    private SessionTimer sessionTimer = null;

    private PendingItemCounter pendingItemCounter;
    private SoundManager soundManager;
    private RemoteConfig remoteConfig;
    /**
     * Despite the field name, this holds the PremiumManager singleton; NuggetApplication calls
     * init on it after AppManager.init.
     */
    private PremiumManager eventBus;

    /**
     * getInstance only constructs while instance is null, so this throws only for construction
     * from anywhere else once an instance exists.
     */
    private AppManager() {
        if (instance != null) { // Guard against a second instance
            throw new IllegalStateException("Use getInstance() method.");
        }
    }

    public static AppManager getInstance() {
        // Don't require synchronization after creation
        if (instance == null) {
            // Only allow one thread at a time to enter here
            synchronized (AppManager.class) {
                // Checked again inside the lock because two threads can both pass the outer null
                // check; only the first one creates the instance.
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    public HistoryStore getHistoryStore() {
        return historyStore;
    }

    public InventoryLoader getInventoryLoader() {
        return inventoryLoader;
    }

    public BackgroundAssetLoader getBackgroundAssetLoader() {
        return backgroundAssetLoader;
    }

    public SessionTimer getSessionTimer() {
        return sessionTimer;
    }

    public Context getContext() {
        return context;
    }

    public void init(Application application) {
        // Writes through the static field, which is the same object as this when called as
        // getInstance().init(...).
        AppManager.instance.context = application;

        // Resetting to the sentinel makes a repeated init measure the screen again.
        this.screenWidth = -1;
        this.screenHeight = -1;
        this.cloudinary = new Cloudinary(Utils.cloudinaryUrlFromContext(application));
        this.analytics = FirebaseAnalytics.getInstance(application);
        analytics.setAnalyticsCollectionEnabled(true);
        this.remoteConfig = RemoteConfig.getInstance();
        this.analyticsTracker = AnalyticsTracker.getInstance(application);
        this.downloadQueue = DownloadQueueManager.getInstance();
        this.userSession = SubscriptionManager.getInstance();
        this.contentCategoryIndex = ContentCategoryIndex.getInstance();
        this.pendingItemCounter = PendingItemCounter.getInstance();
        this.volleyQueue = VolleyQueue.getInstance(application);
        this.soundManager = SoundManager.getInstance();
        this.eventBus = PremiumManager.getInstance();
        // Each of these three helpers is a new object built on the application's ContentResolver,
        // unlike the getInstance singletons above.
        this.historyStore = new HistoryStore(application.getContentResolver());
        this.inventoryLoader = new InventoryLoader(application.getContentResolver());
        this.backgroundAssetLoader = new BackgroundAssetLoader(application.getContentResolver());
        // Seconds events after 10 and 30 seconds of a session.
        this.sessionTimer = new SessionTimer(this, new int[] {10000, 20000});
    }

    public DownloadQueueManager getDownloadQueue() {
        return downloadQueue;
    }

    public Cloudinary getCloudinary() {
        return cloudinary;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public int getScreenWidth() {
        // measureScreen sets both dimensions, so whichever getter runs first measures once for
        // both.
        if (screenWidth == -1) measureScreen();
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == -1) measureScreen();
        return screenHeight;
    }

    /**
     * API 17+ uses getRealMetrics, which gives the full physical display size. Older devices try
     * the hidden getRawWidth and getRawHeight through reflection. Any failure falls back to the
     * resource display metrics.
     */
    private void measureScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.view.Display display = wm.getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } else {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                // invoke returns Object, so the cast unboxes the Integer result.
                screenWidth = (Integer) mGetRawW.invoke(display);
                screenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception x) {
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            }
        }

        // In portrait, swap so the dimensions are reported as landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // For example, portrait 1080x1920 is stored as width 1920 and height 1080. The cached
            // values reflect only the orientation at the moment of measuring.
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public void logEvent(String event, Bundle properties) {
        analytics.logEvent(event, properties);
    }

    public DateTime getStartTime() {
        return startTime;
    }

    /**
     * Both ids must be non-empty. ProfileSaver.storeSession writes them together after a profile
     * is saved.
     */
    public boolean hasUserIds() {
        return StringUtils.isNotEmpty(Prefs.getUserId()) &&
                StringUtils.isNotEmpty(Prefs.getProfileId());
    }

    /**
     * @return whether the database connection is up, possibly null when not yet determined.
     */
    public Boolean getConnectionState() {
        return connectionState;
    }

    /**
     * @param state whether the database connection is up, possibly null when not yet determined.
     */
    public void setConnectionState(Boolean state) {
        this.connectionState = state;
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public SubscriptionManager getUserSession() {
        return userSession;
    }

    public ContentCategoryIndex getContentCategoryIndex() {
        return contentCategoryIndex;
    }

    public PendingItemCounter getPendingItemCounter() {
        return pendingItemCounter;
    }

    /**
     * Clean up for a logout.
     *
     * @param activity optional activity to finish along with its affinity.
     */
    public void logout(Activity activity) {
        // Null checks let logout run before init has filled these fields.
        if (analyticsTracker != null) analyticsTracker.endSession(Prefs.getSessionNumber());
        if (pendingItemCounter != null) pendingItemCounter.setPaused(false);
        if (activity != null) {
            // finishAffinity finishes this activity and the ones below it in the current task that
            // share its affinity.
            activity.finishAffinity();
        }
    }

    public VolleyQueue getVolleyQueue() {
        return volleyQueue;
    }

    /**
     * Check if we need permission to write to the external SD card.
     *
     * @return false if we do not need to ensure permission, otherwise true
     */
    public boolean needsStoragePermission() {
        // Runtime permissions exist only from API 23, so older devices always get false, whatever
        // the manifest grants.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ActivityCompat.checkSelfPermission(getContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the device has a connected active network.
     */
    public boolean isConnected() {
        return NetworkUtils.isConnected(getContext());
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public PremiumManager getEventBus() {
        return eventBus;
    }
}
