/*
 * Tells a listener, through a single no-argument callback, that purchased items changed whenever a
 * non-null broadcast arrives. The intent's contents are not read.
 */
package com.fenralor.nugget.kid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdatePurchasedItemReceiver extends BroadcastReceiver {

    final private static String tag = UpdatePurchasedItemReceiver.class.getSimpleName();

    public interface PurchaseUpdateListener {
        void onPurchasedItemUpdated();
    }

    private PurchaseUpdateListener listener;

    /**
     * Creates the receiver without a listener; only the other constructor sets one.
     */
    public UpdatePurchasedItemReceiver() {
    }

    public UpdatePurchasedItemReceiver(PurchaseUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            listener.onPurchasedItemUpdated();
        }
    }
}
