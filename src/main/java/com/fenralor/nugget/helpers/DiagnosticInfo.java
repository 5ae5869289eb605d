/*
 * Builds a plain-text, line-per-field diagnostic report between start and end markers. It covers
 * the app version, device build fields, ABIs, screen size, storage, locale, the stored country,
 * the active network and subscription details. It reads the context and session from AppManager,
 * so AppManager.init must have run first.
 */
package com.fenralor.nugget.helpers;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.kid.common.SubscriptionManager;
import com.fenralor.nugget.model.CatalogUtils;

import java.util.Locale;

/**
 * Builds diagnostic information about the app and device.
 */
public class DiagnosticInfo {
    public static final String TAG = DiagnosticInfo.class.getSimpleName();

    public static String buildDiagnostics() {
        StringBuilder info = new StringBuilder("--- Diagnostic Information - Start ---");
        // The version name and build code here are literals, not read from the package.
        info.append("\n")
                .append("App Version: ").append("5.3.19").append(" (Build ").append(319).append(")")
                .append("\n")
                .append("OS Version: ").append(android.os.Build.VERSION.RELEASE)
                .append("\n")
                .append("SDK Version: ").append(android.os.Build.VERSION.SDK_INT)
                .append("\n")
                .append("Brand: ").append(android.os.Build.BRAND)
                .append("\n")
                .append("Manufacturer: ").append(android.os.Build.MANUFACTURER)
                .append("\n")
                .append("Model: ").append(android.os.Build.MODEL)
                .append("\n")
                .append("Supported Instruction Sets: ").append(getAbis())
                .append("\n")
                .append("Screen Dimensions: ").append(getScreenDimensions())
                .append("\n")
                .append("Available Internal Storage: ").append(StorageUtils.getInternalFreeText())
                .append("\n")
                .append("Total Internal Storage: ").append(StorageUtils.getInternalTotalText())
                .append("\n");

        // Check if external mounted, otherwise ignore
        if (StorageUtils.isExternalMounted()) {
            // External storage lines are added only when StorageUtils reports external storage as
            // mounted.
            info
                    .append("Available External Storage: ").append(StorageUtils.getExternalFreeText())
                    .append("\n")
                    .append("Total External Storage: ").append(StorageUtils.getExternalTotalText())
                    .append("\n");
        }

        info
                .append("Locale: ").append(Locale.getDefault().getLanguage())
                .append("\n")
                .append("Country: ").append(Prefs.getUserCountry())
                .append("\n");

        // Network type and state
        NetworkInfo activeNetwork = NetworkUtils.getActiveNetworkInfo2(AppManager.getInstance().getContext());
        // With no active network info, a single "not available" line replaces the type, state and
        // metered lines.
        if (CatalogUtils.isNotNull(activeNetwork)) {
            info.append("Network Type: ").append(activeNetwork.getTypeName())
                    .append(" ").append(activeNetwork.getSubtypeName())
                    .append("\n")
                    .append("Network State: ").append(activeNetwork.getDetailedState())
                    .append("\n")
                    .append("Metered: ").append(NetworkUtils.isActiveNetworkMetered2(AppManager.getInstance().getContext()))
                    .append("\n");
        } else {
            info.append("Network State: Network not available")
                    .append("\n");
        }

        // Add account info to diagnostics
        SubscriptionManager manager = AppManager.getInstance().getUserSession();
        // The subscription lines appear only once AppManager.init has stored the session manager.
        if (manager != null) {
            info.append("Sku available: ").append(manager.hasSkuDetails())
                    .append("\n");
            info.append("OrderIds: ").append(manager.getPurchaseSummary())
                    .append("\n");
        }

        info.append("--- Diagnostic Information - End ---").append("\n");
        return info.toString();
    }

    /**
     * On API 21+, each ABI is followed by a space. Older devices expose only the primary and
     * secondary ABI fields.
     */
    private static String getAbis() {
        StringBuilder abis = new StringBuilder();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            for (String abi : android.os.Build.SUPPORTED_ABIS) {
                abis.append(abi).append(" ");
            }
        } else {
            // Pre L devices only report two - the primary and secondary
            abis.append(android.os.Build.CPU_ABI)
                    .append(" ")
                    .append(android.os.Build.CPU_ABI2);
        }
        return abis.toString();
    }

    /**
     * Uses getMetrics, not getRealMetrics, so the size can differ from AppManager's and is not
     * swapped into landscape order. densityDpi is labelled ppi.
     */
    private static String getScreenDimensions() {
        WindowManager wm = (WindowManager) AppManager.getInstance().getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        int ldpi = metrics.densityDpi;
        return width + " x " + height + " (" + ldpi + " ppi)";
    }
}
