// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid): a service told when
// the instance token changes. The local token never changes, so nothing calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
