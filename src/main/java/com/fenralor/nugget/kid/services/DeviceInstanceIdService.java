/*
 * On a messaging token refresh, registers push notifications again with the analytics tracker.
 * When FirebaseAuth yields a user, it also forces that user's data to be saved again under the key
 * from firebaseUser.a().
 */
package com.fenralor.nugget.kid.services;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.FirebaseUserDataSaver;

public class DeviceInstanceIdService extends FirebaseInstanceIdService {
    private static final String logTag = DeviceInstanceIdService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        ContentHelper.logInfo(logTag, "FCM Token Refresh");
        AnalyticsTracker.getInstance(AppManager.getInstance().getContext()).registerPushNotifications();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().a();
        // With no user, only the push registration runs; AutoUpdateDataService saves user data
        // once its sign-in path creates one.
        if (firebaseUser != null) {
            String firebaseUserKey = firebaseUser.a();
            FirebaseUserDataSaver.saveUserDataForced(firebaseUserKey, true);
        }
    }
}
