package com.fenralor.nugget.kid.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.vending.billing.InAppBillingStore;
import com.fenralor.nugget.AppManager;
import com.fenralor.nugget.helpers.ContentHelper;
import com.fenralor.nugget.kid.subscription.billing.Purchase;
import com.fenralor.nugget.kid.subscription.billing.SkuDetails;

import java.util.List;
import java.util.Map;

/**
 * Client of the app store's in-app billing. startSetup connects to the store, reads the details of
 * every SKU the app sells and the purchases the user owns, and feeds both into SubscriptionManager.
 * purchase opens the store's purchase flow for one SKU; its result comes back through
 * onActivityResult. A completed purchase is tracked and announced with the local "sku_purchased"
 * broadcast, and every read of the owned purchases with the global "update_purchased_item" broadcast.
 */
public class BillingManager {

    private static final String TAG = BillingManager.class.getSimpleName();

    /**
     * Request code of the purchase flow. BaseGameActivity handles 999 and 1001 itself, so the flow
     * must not use either.
     */
    static final int PURCHASE_REQUEST_CODE = 10001;

    private final Activity activity;
    private final InAppBillingStore store;
    private final SubscriptionManager subscriptionManager;
    private String pendingSku = null;

    public BillingManager(Activity activity) {
        this.activity = activity;
        this.store = new InAppBillingStore(activity.getApplicationContext());
        this.subscriptionManager = SubscriptionManager.getInstance();
    }

    /**
     * Connects to the store and refreshes SKU details and purchases. Safe to call again at any time,
     * which the callers do whenever SKU details are missing. As from a bound store service, the
     * inventory arrives later on the main thread, after the resuming activity registered its
     * receivers.
     */
    public void startSetup() {
        int response = store.connect();
        if (response != InAppBillingStore.RESULT_OK) {
            getTracker().trackPaymentError("Billing setup failed", "Response " + response);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (store.isConnected()) {
                    queryInventory();
                }
            }
        });
    }

    /**
     * The SKUs offered depend on the country, so a newly found country restarts billing from a
     * fresh connection.
     */
    public void restartBilling() {
        store.disconnect();
        startSetup();
    }

    /**
     * Starts the purchase flow for a SKU. Returns true only when the flow was started and its result
     * will come to onActivityResult; false when it did not start or ended without a purchase.
     */
    public boolean purchase(String sku) {
        if (TextUtils.isEmpty(sku) || !store.isConnected()) {
            getTracker().trackPaymentErrorWithSku("Purchase not started", "Billing not set up", sku);
            return false;
        }
        getTracker().trackPurchaseWithSku("Purchase Started", sku);
        int response = store.launchPurchaseFlow(activity, sku, PURCHASE_REQUEST_CODE);
        if (response == InAppBillingStore.RESULT_OK) {
            pendingSku = sku;
            return true;
        } else if (response == InAppBillingStore.RESULT_USER_CANCELED) {
            getTracker().trackPurchaseWithSku("Purchase Cancelled", sku);
        } else if (response == InAppBillingStore.RESULT_ITEM_ALREADY_OWNED) {
            ContentHelper.logInfo(TAG, "Already owned " + sku);
            queryInventory();
        } else {
            getTracker().trackPaymentErrorWithSku("Purchase failed", "Response " + response, sku);
        }
        return false;
    }

    /**
     * Consumes only the result of the purchase flow. A successful result refreshes the owned
     * purchases from the store and announces the SKU.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) {
            return false;
        }
        String sku = pendingSku;
        pendingSku = null;
        int response = store.getResponseCode(data);
        if (resultCode == Activity.RESULT_OK && response == InAppBillingStore.RESULT_OK) {
            queryInventory();
            String orderId = null;
            for (Map.Entry<String, String> entry : subscriptionManager.getPurchaseInfo().entrySet()) {
                if (entry.getValue().equals(sku)) {
                    orderId = entry.getKey();
                }
            }
            getTracker().trackPurchaseWithOrder("Purchase Success", sku, orderId);
            Intent intent = new Intent("sku_purchased");
            intent.putExtra("extra_sku_id", sku);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        } else if (response == InAppBillingStore.RESULT_USER_CANCELED) {
            getTracker().trackPurchaseWithSku("Purchase Cancelled", sku);
        } else {
            getTracker().trackPaymentErrorWithSku("Purchase failed", "Response " + response, sku);
        }
        return true;
    }

    public void dispose() {
        pendingSku = null;
        store.disconnect();
    }

    /**
     * Feeds the SKU details of all SKUs and the owned purchases into SubscriptionManager, then tells
     * the screens, which refresh their subscription state (and the home menu its start-up prompts).
     * A timed purchase past its expiry (isPurchaseActive holds once the server time passes it) is
     * not fed.
     */
    private void queryInventory() {
        addDetails(store.getSkuDetails(InAppBillingStore.TYPE_SUBS, subscriptionManager.getSubscriptionSkus()));
        addDetails(store.getSkuDetails(InAppBillingStore.TYPE_INAPP, subscriptionManager.getOneTimeSkus()));

        subscriptionManager.resetPurchases();
        addPurchases(store.getPurchases(InAppBillingStore.TYPE_SUBS));
        addPurchases(store.getPurchases(InAppBillingStore.TYPE_INAPP));
        subscriptionManager.logState();
        activity.sendBroadcast(new Intent("update_purchased_item"));
    }

    private void addDetails(List<InAppBillingStore.StoreSku> skus) {
        for (InAppBillingStore.StoreSku sku : skus) {
            subscriptionManager.addSkuDetails(sku.sku, new SkuDetails(sku.sku, sku.title, sku.price));
        }
    }

    private void addPurchases(List<InAppBillingStore.OwnedPurchase> owned) {
        for (InAppBillingStore.OwnedPurchase p : owned) {
            Purchase purchase = new Purchase(p.orderId, p.sku, p.purchaseTime);
            if (subscriptionManager.isPurchaseActive(purchase)) {
                ContentHelper.logInfo(TAG, "Timed purchase expired " + purchase);
                continue;
            }
            subscriptionManager.addPurchase(p.sku, purchase);
        }
    }

    private AnalyticsTracker getTracker() {
        return AppManager.getInstance().getAnalyticsTracker();
    }
}
