// Stand-in for Google Play's billing service, which no machine here has (see README).
package com.android.billingclient.api;

public class SkuDetails {

    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + type + "}";
    }
}
