/*
 * Receives true when the connection comes up and false when it drops.
 */
package com.fenralor.nugget.kid.connectivity;

public interface ConnectivityObserver {

    void onConnectionStateChanged(boolean isOnline);
}
