package com.fenralor.nugget.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Small wrappers around ConnectivityManager for the active network.
 */
public class NetworkUtils {

    private static ConnectivityManager getManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The active network, or null when there is none.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager manager = getManager(context);
        return (manager == null) ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when an active network is connected.
     */
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo2(context);
        return info != null && info.isConnected();
    }

    /**
     * Whether the active network is metered, as ConnectivityManager reports it.
     */
    public static boolean isActiveNetworkMetered2(Context context) {
        ConnectivityManager manager = getManager(context);
        return manager != null && manager.isActiveNetworkMetered();
    }

    /**
     * A connected network that is not slow: any non-mobile network, or mobile data of 3G or
     * later. GPRS, EDGE, CDMA, 1xRTT, iDEN and unknown mobile subtypes count as slow.
     */
    public static boolean isFastNetwork(Context context) {
        NetworkInfo info = getActiveNetworkInfo2(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }
}
