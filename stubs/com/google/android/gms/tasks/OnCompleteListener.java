// Stand-in for com.google.android.gms.tasks.OnCompleteListener (play-services-tasks). The app
// implements it under the real name onComplete and under the obfuscated name a; each delegates to
// the other, so an implementation overrides one of them.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    default void onComplete(Task<TResult> task) {
        a(task);
    }

    /** onComplete(task) */
    default void a(Task<TResult> task) {
        onComplete(task);
    }
}
