package com.android.vending.billing;

/** Test-only: makes the store stand-in report a purchase as owned, as if the user had paid for it. */
public final class PaidStore {

    private PaidStore() {
    }

    public static void recordPurchase(String orderId, String sku, long purchaseTime) {
        InAppBillingStore.owned.add(new InAppBillingStore.OwnedPurchase(orderId, sku, purchaseTime));
    }
}
