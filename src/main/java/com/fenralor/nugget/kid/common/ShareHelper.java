package com.fenralor.nugget.kid.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.SubscriptionType;

/**
 * Builds and shares the app's links and reads them back. A content link names a category and an
 * item id; an invite link carries a promo code and the sender's user id. Incoming links arrive as
 * dynamic link data; a promo link is kept in the prefs ("promo_data") for the referral report and
 * the discounted purchase screen.
 */
public class ShareHelper {

    private static final String TAG = ShareHelper.class.getSimpleName();
    private static final String APP_NAME = "Nugget";
    private static final String LINK_BASE = "https://link.example/share";
    private static final String INVITE_POSTER = "https://cdn.example/public/share_invite.png";
    /** The promo an invite carries; getDiscountType maps it to the discounted purchase. */
    private static final String INVITE_PROMO = "promo_50";

    private static final String PARAM_CODE = "code";
    private static final String PARAM_SENDER = "sender";
    private static final String PARAM_TYPE = "type";
    private static final String PARAM_ID = "id";
    private static final String PARAM_DATA_TYPE = "datatype";

    private ShareHelper() {
    }

    /**
     * What an incoming link holds: a promo (code and sender), or a shared item (category and id).
     */
    public static class ShareData {
        private final String code;
        private final String sender;
        private final String type;
        private final String dataId;

        ShareData(String code, String sender, String type, String dataId) {
            this.code = code;
            this.sender = sender;
            this.type = type;
            this.dataId = dataId;
        }

        public String getCode() {
            return code;
        }

        public String getSender() {
            return sender;
        }

        public Category getType() {
            return Category.fromString(type);
        }

        public String getDataId() {
            return dataId;
        }

        /**
         * True for a referral promo (a code and a sender); false for a shared-content link.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(code) && !TextUtils.isEmpty(sender);
        }
    }

    /**
     * Needs no Context, since it is read by static field initialisers.
     */
    public static String getAppName() {
        return APP_NAME;
    }

    /**
     * Shows the invite dialog with a link to one item. Empty arguments share the app itself.
     */
    public static void share(String dataId, String category, String dataType, String imagePath, Activity activity) {
        Uri.Builder builder = Uri.parse(LINK_BASE).buildUpon();
        String text;
        if (TextUtils.isEmpty(dataId)) {
            text = "Hey! Checkout the " + getAppName() + " App available on the Google Play Store!";
        } else {
            builder.appendQueryParameter(PARAM_TYPE, category)
                    .appendQueryParameter(PARAM_ID, dataId)
                    .appendQueryParameter(PARAM_DATA_TYPE, dataType);
            text = "Hey! Checkout this in the " + getAppName() + " App!";
            AppManager.getInstance().getAnalyticsTracker().trackValueWithDataId("Share", "Sent", dataId);
        }
        String posterUrl = TextUtils.isEmpty(imagePath) ? INVITE_POSTER : imagePath;
        InviteDialog.showInviteDialog(builder.build().toString(), getAppName(), posterUrl, text, activity);
    }

    /**
     * Sends the text and the link to the given app, or through the system chooser when target is
     * null.
     */
    public static void shareLink(String link, String title, String posterUrl, String text, Activity activity, ResolveInfo target) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(link) ? text : text + "\n" + link);
        try {
            if (target != null) {
                intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                activity.startActivity(intent);
            } else {
                activity.startActivity(Intent.createChooser(intent, title));
            }
        } catch (ActivityNotFoundException e) {
            ContentHelper.logError(TAG, "No app to share with", e);
        }
    }

    /**
     * Sends an invite link carrying the promo and this user's id as the sender.
     */
    public static void invite(Activity activity, String text, ResolveInfo target) {
        FirebaseUser user = FirebaseUserDataSaver.getCurrentFirebaseUser();
        String sender = user != null ? user.getUid() : Prefs.getSchoolUserUuid();
        String link = Uri.parse(LINK_BASE).buildUpon()
                .appendQueryParameter(PARAM_CODE, INVITE_PROMO)
                .appendQueryParameter(PARAM_SENDER, sender)
                .build().toString();
        AppManager.getInstance().getAnalyticsTracker().trackInviteSent(INVITE_PROMO, sender);
        shareLink(link, getAppName(), INVITE_POSTER, text, activity, target);
    }

    /**
     * Reads an incoming link. A promo link is also stored as the promo data. Null when there is no
     * link or it holds neither a promo nor an item.
     */
    public static ShareData parseShareData(PendingDynamicLinkData data) {
        if (data == null || data.getLink() == null) {
            return null;
        }
        Uri link = data.getLink();
        ShareData promo = parsePromo(link.toString());
        if (promo != null) {
            Prefs.setPromoData(link.toString());
            return promo;
        }
        String dataId = link.getQueryParameter(PARAM_ID);
        if (TextUtils.isEmpty(dataId)) {
            return null;
        }
        return new ShareData(null, null, link.getQueryParameter(PARAM_TYPE), dataId);
    }

    /**
     * Reads stored promo data; null when it is empty or carries no promo.
     */
    public static ShareData parsePromo(String promoData) {
        if (TextUtils.isEmpty(promoData)) {
            return null;
        }
        Uri link = Uri.parse(promoData);
        if (!link.isHierarchical()) {
            return null;
        }
        ShareData data = new ShareData(link.getQueryParameter(PARAM_CODE), link.getQueryParameter(PARAM_SENDER), null, null);
        return data.isValid() ? data : null;
    }

    /**
     * The purchase a promo code unlocks, or null for no discount.
     */
    public static SubscriptionType getDiscountType(String code) {
        return SubscriptionManager.isPromo50(code) ? SubscriptionType.DISCOUNTED_BUY_ONCE : null;
    }
}
