// Stand-in for the Play Billing client's Purchase: a small working replacement written for this project; only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    private final String mSku;
    private final long mPurchaseTime;
    private final String mPurchaseToken;

    Purchase(String sku, long purchaseTime, String purchaseToken) {
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseToken = purchaseToken;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static class PurchasesResult {

        private final int mResponseCode;
        private final List<Purchase> mPurchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            mResponseCode = responseCode;
            mPurchasesList = purchasesList;
        }

        public int getResponseCode() {
            return mResponseCode;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchasesList;
        }
    }
}
