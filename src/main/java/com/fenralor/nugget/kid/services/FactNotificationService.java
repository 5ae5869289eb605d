/*
 * Shows a fact notification read from the Firebase news url. onHandleIntent starts a single read
 * only while Prefs reports no fact notified, and the read's callback builds a notification on the
 * general channel that opens the image full screen. The last title shown is kept in Prefs so a
 * repeated fact with an image is skipped.
 */
package com.fenralor.nugget.kid.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.R;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.helpers.Prefs;
import com.fenralor.nugget.kid.activities.ImageFullScreenActivity;
import com.fenralor.nugget.kid.common.AnalyticsTracker;
import com.fenralor.nugget.kid.common.NotificationHelper;
import com.fenralor.nugget.model.CatalogUtils;
import com.fenralor.nugget.model.FirebaseUrls;
import com.fenralor.nugget.model.StringUtils;

public class FactNotificationService extends IntentService {
    private static final String logTag = FactNotificationService.class.getSimpleName();

    public FactNotificationService() {
        super("FactNotificationService");
    }

    /**
     * The notified flag is set to the current time in milliseconds right after the read starts,
     * before any result arrives. A cancelled read or a skipped duplicate therefore still counts as
     * notified.
     */
    @Override
    protected void onHandleIntent (Intent intent) {
        if (intent != null) {
            String dataId = null;
            if (intent.hasExtra("extra_data_id")) {
                dataId = intent.getStringExtra("extra_data_id");
            }
            String trigger = null;
            if (intent.hasExtra("extra_trigger")) {
                trigger = intent.getStringExtra("extra_trigger");
            }
            boolean factNotified = Prefs.isFactNotified();
            if (!factNotified) {
                fetchFactNotification(dataId, trigger);
                Prefs.setFactNotified(CatalogUtils.getCurrentTimestampMs());
            }
        }
    }

    /**
     * Empty trigger or data id strings are left out, so onHandleIntent reads them as null.
     */
    public static Intent createIntent(Context context, String trigger, String dataId) {
        Intent createIntent = new Intent(context, FactNotificationService.class);
        if (StringUtils.isNotEmpty(trigger)) {
            createIntent.putExtra("extra_trigger", trigger);
        }
        if (StringUtils.isNotEmpty(dataId)) {
            createIntent.putExtra("extra_data_id", dataId);
        }
        return createIntent;
    }

    /**
     * A single value read at the news url. onCancelled is empty, so a failed read shows nothing
     * and logs nothing.
     */
    private void fetchFactNotification(final String dataId, final String trigger) {
        FirebaseDatabase.a()
                .b(FirebaseUrls.firebaseNewsUrl())
                .b(new ValueEventListener() {

                    @Override
                    public void onDataChange (DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            showFactNotification(dataSnapshot, dataId, trigger);
                        }
                    }

                    @Override
                    public void onCancelled (DatabaseError databaseError) {
                    }
                });
    }

    /**
     * title and imagePath come from the "title" and "imagePath" children through getCleanStr; the
     * image url is then built from the path by ContentHelper.buildCloudinaryUrl.
     */
    private void showFactNotification(DataSnapshot dataSnapshot, final String dataId, final String trigger) {
        String title = StringUtils.getCleanStr(dataSnapshot.a("title").a());
        String lastNotificationData = Prefs.getLastNotificationData();
        String imagePath = StringUtils.getCleanStr(dataSnapshot.a("imagePath").a());
        String imageUrl = ContentHelper.buildCloudinaryUrl(imagePath, 320);

        // The notification is skipped only when all four conditions hold. Example: the same title
        // as last time with an empty image url is shown again.
        if (StringUtils.isNotEmpty(lastNotificationData) && StringUtils.isNotEmpty(title) &&
                    lastNotificationData.equals(title) && StringUtils.isNotEmpty(imageUrl)) {
            Log.i(logTag, "Fact notification already shown " + title);
        } else {
            AnalyticsTracker tracker = AppManager.getInstance().getAnalyticsTracker();
            // The title line comes from tracker.getShareText() and the body is the fact title;
            // auto-cancel removes the notification when it is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "general_channel_id")
                    .setSmallIcon(R.drawable.notification_ic)
                    .setContentTitle(tracker.getShareText())
                    .setContentText(title)
                    .setAutoCancel(true);

            Intent intent = ImageFullScreenActivity.newNotificationIntent(getApplicationContext(), imageUrl, title);
            // Request code 0 with FLAG_ONE_SHOT lets the pending intent be sent once; FLAG_UPDATE_CURRENT
            // gives it this fact's extras. The fixed id 200 makes a newer fact replace the previous one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentIntent(pendingIntent);
            android.app.Notification myNotification = notificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created before notify because the builder refers to
            // "general_channel_id".
            NotificationHelper.createChannel(this, notificationManager);
            notificationManager.notify(200, myNotification);

            // Saved only after notify, so the duplicate check above compares against the last
            // title actually shown.
            Prefs.setLastNotificationData(title);
            tracker.trackNotification("Notification_Shown", title, dataId, trigger, "Notification_Type_Fact");
        }
    }
}
