// Stand-in for the Play Billing client's BillingFlowParams: a small working replacement written for this project; only the members the app calls.
package com.android.billingclient.api;

public class BillingFlowParams {

    final SkuDetails mSkuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private SkuDetails mSkuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails);
        }
    }
}
