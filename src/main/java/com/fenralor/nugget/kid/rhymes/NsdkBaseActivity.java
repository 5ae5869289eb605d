/*
 * Forwards lifecycle, permission-result and back-press events to PremiumManager whenever
 * ContentHelper.isFeatureDisabled() returns true, and otherwise only logs. Forwarding happens
 * after super for onStart, onResume, permission results and back presses. It happens before super
 * for onPause, onStop and onDestroy. @CallSuper requires overriding subclasses to call through,
 * which keeps the forwarding intact.
 */
package com.fenralor.nugget.kid.rhymes;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.sdk.PremiumManager;

public abstract class NsdkBaseActivity extends AppCompatActivity {

    private static final String TAG = NsdkBaseActivity.class.getSimpleName();

    @Override
    @CallSuper
    protected void onStart() {
        super.onStart();
        // The check is repeated in every callback, so a change in its result takes effect at the
        // next event.
        boolean isNSDKFeatureEnabled = ContentHelper.isFeatureDisabled();
        if (isNSDKFeatureEnabled) {
            ContentHelper.logInfo(TAG, "NSDK activity onStart");
            PremiumManager.onStart(this);
        }
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        boolean isNSDKFeatureEnabled = ContentHelper.isFeatureDisabled();
        if (isNSDKFeatureEnabled) {
            ContentHelper.logInfo(TAG, "NSDK activity onResume");
            PremiumManager.onResume(this);
        } else {
            ContentHelper.logInfo(TAG, "IronSource Set Interstitial Listener");
        }
    }

    @Override
    @CallSuper
    protected void onPause() {
        // PremiumManager is notified before super.onPause, while the activity has not yet finished
        // pausing.
        boolean isNSDKFeatureEnabled = ContentHelper.isFeatureDisabled();
        if (isNSDKFeatureEnabled) {
            ContentHelper.logInfo(TAG, "NSDK activity onPause");
            PremiumManager.onPause(this);
        } else {
            ContentHelper.logInfo(TAG, "IronSource onPause");
            ContentHelper.logInfo(TAG, "IronSource Removed Interstitial Listener");
        }
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onStop() {
        boolean isNSDKFeatureEnabled = ContentHelper.isFeatureDisabled();
        if (isNSDKFeatureEnabled) {
            ContentHelper.logInfo(TAG, "NSDK activity onStop");
            PremiumManager.onStop(this);
        }
        // A NullPointerException from super.onStop is caught and logged, so stopping does not
        // crash on it. Other exceptions still propagate.
        try {
            super.onStop();
        } catch (NullPointerException e) {
            ContentHelper.logError(TAG, "NPE while onStop ", e);
        }
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        boolean isNSDKFeatureEnabled = ContentHelper.isFeatureDisabled();
        if (isNSDKFeatureEnabled) {
            ContentHelper.logInfo(TAG, "NSDK activity onDestroy");
            // Unlike the other callbacks, this call passes no activity to PremiumManager.
            PremiumManager.onDestroy();
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    @CallSuper
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isNSDKFeatureEnabled = ContentHelper.isFeatureDisabled();
        if (isNSDKFeatureEnabled) {
            ContentHelper.logInfo(TAG, "NSDK activity onRequestPermissionResult");
            PremiumManager.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
        }
    }

    @Override
    @CallSuper
    public void onBackPressed() {
        // The default back handling runs first, and PremiumManager is notified afterwards.
        super.onBackPressed();
        boolean isNSDKFeatureEnabled = ContentHelper.isFeatureDisabled();
        if (isNSDKFeatureEnabled) {
            ContentHelper.logInfo(TAG, "NSDK activity onBackPressed");
            PremiumManager.onBackPressed();
        }
    }
}
