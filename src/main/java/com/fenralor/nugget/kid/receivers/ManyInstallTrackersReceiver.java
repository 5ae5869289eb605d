/*
 * Declares only a log tag constant and has no behaviour.
 */
package com.fenralor.nugget.kid.receivers;

public class ManyInstallTrackersReceiver {

    private static final String TAG = ManyInstallTrackersReceiver.class.getSimpleName();
}
