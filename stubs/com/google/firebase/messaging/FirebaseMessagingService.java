// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): a service
// that receives push messages. No push server delivers any; a test may call onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
