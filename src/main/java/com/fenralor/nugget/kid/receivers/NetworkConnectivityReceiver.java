/*
 * Starts the auto-update data service when a connectivity-change broadcast arrives while the
 * device is connected and a saved birth year above zero exists. The appStartTriggered flag makes
 * this a one-shot for each receiver instance, so later reconnects on the same instance do nothing.
 */
package com.fenralor.nugget.kid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.NetworkUtils;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.services.AutoUpdateDataService;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    final private static String tag = NetworkConnectivityReceiver.class.getSimpleName();
    /**
     * Set on the first trigger and never reset, so repeat connectivity events on this instance
     * skip the service start.
     */
    private boolean appStartTriggered = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or one with another action throws only when logging is enabled; otherwise
        // it is ignored.
        if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (NetworkUtils.isConnected(context)) {
                if (Prefs.getBirthYear() > 0) {
                    ContentHelper.logInfo(tag, "Net connectivity available ");
                    triggerAutoUpdate();
                }
            }
        } else if (ContentHelper.isLoggingEnabled())
            throw new IllegalStateException("Bad Intent data");
    }

    private void triggerAutoUpdate() {
        if (!appStartTriggered) {
            appStartTriggered = true;
            Context context = AppManager.getInstance().getContext();
            if (context != null)
                AutoUpdateDataService.startAutoUpdate(context, "Notification_Trigger_App_Start");
        }
    }
}
