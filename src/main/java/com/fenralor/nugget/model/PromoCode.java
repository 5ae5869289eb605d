/*
 * Plain mutable holder for a promo code record with its sender, type, buyer, SKU, order and
 * country, plus a version number and modification timestamp. No setter validates or derives
 * anything.
 */
package com.fenralor.nugget.model;

public class PromoCode {
    private String promoCode;
    private String promoSenderId;
    private String promoType;
    private String buyerId;
    private String sku;
    private String orderId;
    private String countryCode;
    /**
     * These primitive longs read 0 until set, while the String fields start as null.
     */
    private long version;
    private long modifiedTs;

    public String getPromoCode() {
        return this.promoCode;
    }

    public void setPromoCode(final String promocode) {
        this.promoCode = promocode;
    }

    public String getPromoSenderId() {
        return this.promoSenderId;
    }

    public void setPromoSenderId(final String promoSenderId) {
        this.promoSenderId = promoSenderId;
    }

    public String getPromoType() {
        return this.promoType;
    }

    public void setPromoType(final String promoType) {
        this.promoType = promoType;
    }

    public String getBuyerId() {
        return this.buyerId;
    }

    public void setBuyerId(final String buyerId) {
        this.buyerId = buyerId;
    }

    public String getSku() {
        return this.sku;
    }

    public void setSku(final String sku) {
        this.sku = sku;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public void setOrderId(final String orderId) {
        this.orderId = orderId;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    public long getModifiedTs() {
        return this.modifiedTs;
    }

    public void setModifiedTs(final long modifiedTs) {
        this.modifiedTs = modifiedTs;
    }

    public long getVersion() {
        return this.version;
    }

    public void setVersion(final long version) {
        this.version = version;
    }
}
