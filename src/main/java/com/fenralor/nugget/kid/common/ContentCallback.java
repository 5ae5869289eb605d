/*
 * Listener for content lifecycle events: visibility changes, start, selection by an opaque Token,
 * progress and stop.
 */
package com.fenralor.nugget.kid.common;

public interface ContentCallback {

    void onVisibilityChanged(boolean isVisible);

    void onStart();

    void onSelect(ContentCallback.Token videoToken);

    void onProgress(int progress);

    void onStop();

    interface Token {
    }
}
