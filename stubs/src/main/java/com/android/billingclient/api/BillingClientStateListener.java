// Stand-in for the Play Billing client's BillingClientStateListener: a small working replacement written for this project; only the members the app calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
