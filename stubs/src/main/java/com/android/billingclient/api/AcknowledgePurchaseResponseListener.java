// Stand-in for the Play Billing client's AcknowledgePurchaseResponseListener: a small working replacement written for this project; only the members the app calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
