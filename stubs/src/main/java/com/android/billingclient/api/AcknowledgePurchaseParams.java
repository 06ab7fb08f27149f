// Stand-in for the Play Billing client's AcknowledgePurchaseParams: a small working replacement written for this project; only the members the app calls.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        public Builder setPurchaseToken(String purchaseToken) {
            // The token is ignored, unlike Play Billing, which keeps it.
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
