/*
 * Offers a referral discount. Redeem maps the shared code to a subscription type through
 * ShareHelper and, if one exists, asks the activity to show the interstitial for that type; Cancel
 * only logs. The activity is cast to CategoryMenu at click time, so callers must pass a
 * CategoryMenu.
 */
package com.fenralor.nugget.kid.rhymes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.common.ShareHelper;
import com.fenralor.nugget.model.SubscriptionType;

public class ReferralReceiverDialog {
    private static final String TAG = ReferralReceiverDialog.class.getSimpleName();

    public static void show(final Activity activity, final ShareHelper.ShareData shareData) {
        AlertDialog.Builder builder = ContentHelper.createAlertDialogBuilder((Context) activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.referral_receiver_dialog, null);
        AlertDialog dialog = builder.setView(dialogView)
                .setPositiveButton("Redeem", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SubscriptionType discountType = ShareHelper.getDiscountType(shareData.getCode());
                        // An unknown code yields null, and the dialog simply closes with no offer.
                        if (discountType != null) {
                            ((CategoryMenu) activity).showInterstitial(discountType);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ContentHelper.logInfo(TAG, "Cancelled");
                    }
                }).show();
        // The window is sized after show(), and outside-tap cancelling is enabled only when a
        // window exists.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(true);
        }
    }
}
