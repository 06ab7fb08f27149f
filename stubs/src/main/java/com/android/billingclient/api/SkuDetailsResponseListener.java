// Stand-in for the Play Billing client's SkuDetailsResponseListener: a small working replacement written for this project; only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
