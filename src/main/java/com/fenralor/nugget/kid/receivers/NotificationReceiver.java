/*
 * Starts FactNotificationService with the receiving context each time any broadcast arrives,
 * without checking the intent's action or extras.
 */
package com.fenralor.nugget.kid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenralor.nugget.kid.services.FactNotificationService;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationReceiver.class.getSimpleName();

    @Override public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive called");
        context.startService(new Intent(context, FactNotificationService.class));
    }
}
