// Stand-in for com.google.android.gms.tasks.OnSuccessListener (play-services-tasks). The app
// implements it as onSuccess and as obfuscated a; each delegates to the other.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    default void onSuccess(TResult result) {
        a(result);
    }

    /** onSuccess(result) */
    default void a(TResult result) {
        onSuccess(result);
    }
}
