// Stand-in for com.google.android.gms.tasks.OnFailureListener (play-services-tasks). The app
// implements it as obfuscated a; onFailure and a delegate to each other.
package com.google.android.gms.tasks;

public interface OnFailureListener {

    default void onFailure(Exception e) {
        a(e);
    }

    /** onFailure(e) */
    default void a(Exception e) {
        onFailure(e);
    }
}
