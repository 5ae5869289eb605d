/*
 * Runs app start-up once per process, guarded by a static flag. It sets Glide's view tag id, sets
 * up Firebase, then builds AppManager and the services it owns. It then creates or restores the
 * user ids, updates the analytics profile and push registration, initializes PremiumManager and
 * the Facebook SDK, and finally schedules DbUpdateService. AppManager.init must come before
 * initUserIds and the tracker calls, because those read objects that init stores.
 */
package com.fenralor.nugget;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.request.target.ViewTarget;
import com.facebook.h;
import com.google.firebase.FirebaseApp;
import com.google.firebase.d_2;
import com.google.firebase.database.g;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.SubscriptionManager;
import com.fenralor.nugget.kid.sdk.PremiumManager;
import com.fenralor.nugget.kid.services.DbUpdateService;
import com.fenralor.nugget.model.StringUtils;

import java.util.UUID;

public class NuggetApplication extends MultiDexApplication {

    private static final String TAG = NuggetApplication.class.getSimpleName();
    /**
     * Static, so it lasts for the process; a repeated onCreate only logs and returns.
     */
    private static boolean initialized = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Once only
        if (initialized) {
            ContentHelper.logErrorMessage(TAG, "NuggetApplication Skipping Init");
            return;
        }
        initialized = true;

        // View tag id used for image requests
        ViewTarget.setTagId(R.id.glide_request);

        // The Firebase app setup runs only when this call returns an empty collection, so it is
        // not repeated.
        if (FirebaseApp.a(this).isEmpty()) {
            FirebaseApp.a(this, d_2.a(this));
        }

        g.a().a(false);

        // Assemble dependencies
        AppManager instance = AppManager.getInstance();
        // Order matters: initUserIds reads getUserSession, which is null until init runs.
        instance.init(this);
        initUserIds();
        AnalyticsTracker tracker = instance.getAnalyticsTracker();
        tracker.updateUserProfile();
        tracker.registerPushNotifications();

        // Setup event bus
        PremiumManager bus = instance.getEventBus();
        bus.init(this);

        // Facebook Tracking
        initFacebook();

        // Scheduled last, after every dependency above exists.
        DbUpdateService.schedule(this);
    }

    // -------------------- Private -------------------

    private void initFacebook() {
        h.a(getApplicationContext());
        com.facebook.appevents.g.a(this);
        h.a(ContentHelper.isLoggingEnabled());
        h.a(com.facebook.p.APP_EVENTS);
        // The extra SDK flag is added only when ContentHelper reports logging as enabled.
        if (ContentHelper.isLoggingEnabled()) {
            h.a(com.facebook.p.DEVELOPER_ERRORS);
        }
    }

    /**
     * Build and save ids to local preferences (if needed) and user profile
     */
    @SuppressLint("HardwareIds")
    private void initUserIds() {
        // Setup device id
        String deviceId = Prefs.getAndroidId();
        // The cached id from prefs wins. Settings is read only when none is cached, and a result
        // is saved only if it is non-empty.
        if (StringUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isNotEmpty(deviceId)) {
                Prefs.setAndroidId(deviceId);
                ContentHelper.logInfo(TAG, "Setting android id:" + deviceId);
            }
        }

        // Setup user id format
        String userId = Prefs.getSchoolUserUuid();
        if (StringUtils.isEmpty(userId)) {
            // Always use a UUID, derived from the device id when there is one
            if (StringUtils.isNotEmpty(deviceId)) {
                // nameUUIDFromBytes gives a name-based UUID, so the same device id always gives
                // the same user id, even after prefs are cleared. Without a device id, the id is
                // random and stable only while prefs keep it. getBytes uses the platform default
                // charset.
                userId = UUID.nameUUIDFromBytes(deviceId.getBytes()).toString();
            } else {
                userId = UUID.randomUUID().toString();
            }
            // The first-version value is written only on this new-user path, so returning users
            // keep their original value.
            Prefs.setSchoolUserUuid(userId);
            // Store the first version this user installed
            Prefs.setUserFirstVersion(319);
            ContentHelper.logInfo(TAG, "New User id:" + userId);
        } else {
            ContentHelper.logInfo(TAG, "Return User id:" + userId);
        }

        SubscriptionManager bus = AppManager.getInstance().getUserSession();
        // The user id is pushed into the session on every launch. The country is set only when one
        // is stored, together with the stored first version.
        bus.setUserId(userId);
        String country = Prefs.getUserCountry();
        if (StringUtils.isNotEmpty(country)) {
            bus.setCountry(country, Prefs.getUserFirstVersion());
        }
    }
}
