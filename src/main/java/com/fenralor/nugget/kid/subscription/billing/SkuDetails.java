package com.fenralor.nugget.kid.subscription.billing;

/**
 * Store details of one SKU: its id, title and the store-formatted price (for example "$4.99").
 */
public class SkuDetails {

    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails{sku=" + sku + ", title=" + title + ", price=" + price + "}";
    }
}
