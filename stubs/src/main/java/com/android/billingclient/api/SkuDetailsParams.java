// Stand-in for the Play Billing client's SkuDetailsParams: a small working replacement written for this project; only the members the app calls.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    final List<String> mSkus;

    private SkuDetailsParams(List<String> skus) {
        mSkus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private List<String> mSkus;

        public Builder setSkusList(List<String> skus) {
            mSkus = skus;
            return this;
        }

        public Builder setType(String type) {
            // The type is ignored, unlike Play Billing; queries never filter by it.
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkus);
        }
    }
}
