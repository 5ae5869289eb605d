/*
 * Forwards every non-null broadcast Intent to the listener given at construction, so a caller can
 * handle broadcasts through a callback instead of subclassing BroadcastReceiver.
 */
package com.fenralor.nugget.kid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IntentCallbackReceiver extends BroadcastReceiver {

    final private static String tag = IntentCallbackReceiver.class.getSimpleName();

    public interface IntentListener {
        void onIntentReceived(Intent intent);
    }

    private IntentListener listener;

    public IntentCallbackReceiver(IntentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped, so the listener is never handed null.
        if (intent != null) {
            listener.onIntentReceived(intent);
        }
    }
}
