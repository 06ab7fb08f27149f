// Stand-in for the Play Billing client's PurchasesUpdatedListener: a small working replacement written for this project; only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
