/*
 * Handles incoming Firebase cloud messages by logging them, tracking receipt with the message's
 * "dataId" value, and asking a ContentRepository for content with the same trigger
 * AutoUpdateDataService accepts offline. Content delivered through onContentRequested becomes a
 * notification.
 */
package com.fenralor.nugget.kid.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.common.NotificationHelper;
import com.fenralor.nugget.kid.content.ContentRepository;
import com.fenralor.nugget.model.ContentItem2;

public class NotificationService extends FirebaseMessagingService implements ContentRepository.ContentListener {
    private static final String logTag = NotificationService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ContentHelper.logInfo(logTag, "From: " + remoteMessage.a());
        ContentHelper.logInfo(logTag, "Notification Message Body: " + remoteMessage.b().toString());
        // The message's "dataId" is used only for tracking. The request passes an empty data id,
        // and true for cbActive rather than the stored preference.
        String details = remoteMessage.b().get("dataId");
        AppManager.getInstance().getAnalyticsTracker().trackNotification("Notification_Received", "Mixpanel", details, "Notification_Trigger_Mixpanel", null);
        ContentRepository repository = new ContentRepository(getApplicationContext());
        repository.setListener(this);
        repository.handleContentRequest("", "Notification_Trigger_Mixpanel", true);
    }

    /**
     * Left empty, so content delivered through this callback shows nothing here.
     */
    @Override
    public void onContentSelected(ContentItem2 contentItem, String trigger) {
    }

    /**
     * Shows the item with the flag false, as AutoUpdateDataService does for the same callback.
     */
    @Override
    public void onContentRequested(ContentItem2 contentItem, final String trigger) {
        NotificationHelper.show(NotificationService.this, contentItem, false, trigger);
    }
}
