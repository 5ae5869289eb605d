/*
 * Stand-in for the app store's in-app billing service (the store app the billing code binds to on a
 * device). It answers as a store with no paid items: setup succeeds, nothing is owned, every SKU asked
 * for gets details built from its id, and a purchase flow ends as cancelled by the user. Nothing here
 * adds an owned purchase: only code among the tests, in this package, may.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class InAppBillingStore {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String TYPE_SUBS = "subs";
    public static final String TYPE_INAPP = "inapp";

    /** Purchases recorded by tests; the app itself never writes here. */
    static final List<OwnedPurchase> owned = Collections.synchronizedList(new ArrayList<OwnedPurchase>());

    private final Context context;
    private boolean connected = false;

    public InAppBillingStore(Context context) {
        this.context = context;
    }

    /** An item the store reports as owned by the user. */
    public static class OwnedPurchase {
        public final String orderId;
        public final String sku;
        public final long purchaseTime;

        OwnedPurchase(String orderId, String sku, long purchaseTime) {
            this.orderId = orderId;
            this.sku = sku;
            this.purchaseTime = purchaseTime;
        }
    }

    /** Store listing of a SKU. */
    public static class StoreSku {
        public final String sku;
        public final String title;
        public final String price;

        StoreSku(String sku, String title, String price) {
            this.sku = sku;
            this.title = title;
            this.price = price;
        }
    }

    /** Connects to the store; returns RESULT_OK. */
    public int connect() {
        connected = context != null;
        return connected ? RESULT_OK : RESULT_SERVICE_UNAVAILABLE;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Items of the given type the user owns; empty unless a test recorded some. */
    public List<OwnedPurchase> getPurchases(String type) {
        List<OwnedPurchase> result = new ArrayList<>();
        if (!connected) {
            return result;
        }
        synchronized (owned) {
            for (OwnedPurchase p : owned) {
                if (type.equals(typeOf(p.sku))) {
                    result.add(p);
                }
            }
        }
        return result;
    }

    /** Details of each SKU asked for, built from the SKU id: a title from its words, a US price by its term. */
    public List<StoreSku> getSkuDetails(String type, List<String> skus) {
        List<StoreSku> result = new ArrayList<>();
        if (!connected || skus == null) {
            return result;
        }
        for (String sku : skus) {
            if (sku != null && !sku.isEmpty()) {
                result.add(new StoreSku(sku, titleOf(sku), priceOf(sku)));
            }
        }
        return result;
    }

    /**
     * Opens the purchase flow. No payment can be made through this store, so the flow ends at once
     * as cancelled by the user (or as already owned when a test recorded the SKU).
     */
    public int launchPurchaseFlow(Activity activity, String sku, int requestCode) {
        if (!connected || activity == null || sku == null) {
            return RESULT_SERVICE_UNAVAILABLE;
        }
        synchronized (owned) {
            for (OwnedPurchase p : owned) {
                if (sku.equals(p.sku)) {
                    return RESULT_ITEM_ALREADY_OWNED;
                }
            }
        }
        return RESULT_USER_CANCELED;
    }

    /** Reads the response code of a purchase-flow result intent; a missing one means cancelled. */
    public int getResponseCode(Intent data) {
        return data == null ? RESULT_USER_CANCELED : data.getIntExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
    }

    public void disconnect() {
        connected = false;
    }

    private static String typeOf(String sku) {
        return sku.contains("subscription") ? TYPE_SUBS : TYPE_INAPP;
    }

    private static String titleOf(String sku) {
        String words = sku.startsWith("ss_sku_") ? sku.substring(7) : sku;
        words = words.replace('_', ' ').trim();
        return words.isEmpty() ? sku : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** The price follows the term named in the SKU id: week, month, six months, year, or a one-time buy. */
    private static String priceOf(String sku) {
        double amount;
        if (sku.contains("1_week")) {
            amount = 0.99;
        } else if (sku.contains("6_month") || sku.contains("six_months")) {
            amount = 14.99;
        } else if (sku.contains("1_month") || sku.contains("one_month")) {
            amount = 2.99;
        } else if (sku.contains("1_year") || sku.contains("one_year")) {
            amount = 24.99;
        } else if (sku.contains("buy_once")) {
            amount = 39.99;
        } else {
            amount = 4.99;
        }
        if (sku.contains("discounted")) {
            amount = Math.floor(amount / 2) + 0.99;
        }
        return String.format(Locale.US, "$%.2f", amount);
    }
}
