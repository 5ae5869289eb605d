/*
 * Builds and posts a notification for one content item: it picks a title, attaches the item's
 * bitmap when one loads, and makes a tap open that item's category stream. Every call posts under
 * the same notification id, so a newer notification replaces an earlier one. Before posting,
 * createChannel registers the channel on Android 8.0 and later, and after posting the display is
 * reported to the analytics tracker with a type key chosen by toPlayNow.
 */
package com.fenralor.nugget.kid.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.rhymes.CategoryStream;
import com.fenralor.nugget.model.Category;
import com.fenralor.nugget.model.ContentItem2;
import com.fenralor.nugget.model.StringUtils;

public class NotificationHelper {

    private static final String logTag = NotificationHelper.class.getSimpleName();

    private NotificationHelper() {

    }

    public static void show(Context context, ContentItem2 item, boolean toPlayNow, String source) {

        // The bitmap is loaded through the AppManager context rather than the passed one; a null
        // result keeps the plain text layout.
        Bitmap bitmap = ContentHelper.loadBitmap(AppManager.getInstance().getContext(), item);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "general_channel_id")
                .setSmallIcon(R.drawable.notification_ic)
                .setContentText(item.getTitle())
                .setAutoCancel(true);

        if (bitmap != null) {
            builder.setLargeIcon(bitmap)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap));

        }

        // Title fallback runs from notification title to description; for example, an empty
        // notification title with description "Fun song" and toPlayNow true gives "Fun song".
        String notificationTitle = item.getNotificationTitle();
        if (StringUtils.isEmpty(notificationTitle)) {
            notificationTitle = item.getDescription();
        }

        // When toPlayNow is false, any title chosen above is dropped: a "coloring_book" item
        // titled "Farm" gets "Color! Farm".
        if (StringUtils.isEmpty(notificationTitle) || !toPlayNow) {
            notificationTitle = labelFor(item.getDataType()) + item.getTitle();
        }

        builder.setContentTitle(notificationTitle);

        // A null target when toPlayNow is true; otherwise the opened stream scrolls to this item.
        String scrollToDataId = toPlayNow ? null : item.getDataId();


        Intent intent = CategoryStream.createIntentForCategoryScrolledTo(context.getApplicationContext(), Category.fromString(item.getCategory()), scrollToDataId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 on every call together with FLAG_UPDATE_CURRENT means the same
        // PendingIntent is reused and takes this latest intent's extras, while FLAG_ONE_SHOT lets
        // it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later a notification posted to an unregistered channel is not shown, so
        // the channel is created first; registering an existing id again does not fail.
        createChannel(context, notificationManager);
        // Fixed id 300 replaces whatever notification an earlier call posted.
        notificationManager.notify(300, notification);

        // The key marks new-data notifications apart from recycled ones.
        String key = toPlayNow ? "Notification_Type_New_Data" : "Notification_Type_Recycle";
        AppManager.getInstance().getAnalyticsTracker().trackNotification("Notification_Shown", notificationTitle, item.getDataId(), source, key);
    }

    /**
     * Empty or null types give "Play! ", and "games" or any unrecognised type falls through to
     * "Play Game! "; the trailing space separates the label from the title it is prefixed to.
     */
    private static String labelFor(String dataType) {
        String label;
        if (StringUtils.isEmpty(dataType)) {
            label = "Play! ";
        } else {

            switch (dataType) {

                case "jigsaw_3x3":
                case "jigsaw_4x4":
                case "jigsaw_6x6":
                    label = "Play Jigsaw! ";
                    break;

                case "coloring_book":
                    label = "Color! ";
                    break;

                case "ibook":
                    label = "Read Book! ";
                    break;

                case "videos":
                case "local_videos":
                case "toko_rhymes":
                    label = "Play Video! ";
                    break;

                case "games":
                default:
                    label = "Play Game! ";
                    break;
            }
        }

        return label;

    }

    public static void createChannel(Context context, NotificationManager notificationManager) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This channel id must match the one given to the builder in show, or on API 26 and
            // later the notification has no registered channel.
            NotificationChannel channel = new NotificationChannel("general_channel_id", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel);
        }
    }
}
