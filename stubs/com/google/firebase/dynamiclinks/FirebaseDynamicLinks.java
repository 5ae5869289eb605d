// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (firebase-dynamic-links). With
// no link service, the link is the data Uri of the intent that opened the app.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /** Succeeds with the intent's data Uri as the link, or with null when there is none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent != null ? intent.getData() : null;
        Task<PendingDynamicLinkData> task = new Task<>();
        task.setResult(link != null ? new PendingDynamicLinkData(link) : null);
        return task;
    }
}
