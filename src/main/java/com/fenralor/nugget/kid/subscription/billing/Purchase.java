package com.fenralor.nugget.kid.subscription.billing;

/**
 * A purchase the billing store reports as owned: its order id, SKU and purchase time (epoch ms).
 */
public class Purchase {

    private final String orderId;
    private final String sku;
    private final long purchaseTime;

    public Purchase(String orderId, String sku, long purchaseTime) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    @Override
    public String toString() {
        return "Purchase{orderId=" + orderId + ", sku=" + sku + ", purchaseTime=" + purchaseTime + "}";
    }
}
