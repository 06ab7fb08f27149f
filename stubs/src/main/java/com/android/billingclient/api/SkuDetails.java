// Stand-in for the Play Billing client's SkuDetails: a small working replacement written for this project; only the members the app calls.
// There is no store catalogue here, so a product has no price or description text.
package com.android.billingclient.api;

public class SkuDetails {

    final String mSku;

    SkuDetails(String sku) {
        mSku = sku;
    }

    public String getPrice() {
        return "";
    }

    public String getDescription() {
        return "";
    }
}
