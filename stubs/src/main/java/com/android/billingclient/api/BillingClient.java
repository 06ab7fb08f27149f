// Stand-in for the Play Billing client's BillingClient: a small working replacement written for this project; only the members the app calls.
// There is no store here, so it answers unpaid: no purchases, and a purchase flow ends without one (USER_CANCELED).
// Only a test's own call to recordTestPurchase puts a purchase in this install's store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    private static final String STORE = "billing_stand_in_purchases";

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test hook, never called by the app: records a subscription purchase of sku in this install's store,
     * as if the user had bought it. Afterwards queryPurchases lists it and a purchase flow for sku ends with it.
     */
    public static void recordTestPurchase(Context context, String sku) {
        String purchase = System.currentTimeMillis() + " " + UUID.randomUUID();
        store(context).edit().putString(sku, purchase).commit();
    }

    private static SharedPreferences store(Context context) {
        return context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public void startConnection(BillingClientStateListener listener) {
        // Calls the listener before startConnection returns, unlike Play Billing, which answers
        // later from its service.
        mReady = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return mReady;
    }

    /** Answers in product-id order, which lists the app's monthly product (onetime) before the yearly one. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        List<String> skus = new ArrayList<>(params.mSkus);
        Collections.sort(skus);
        for (String sku : skus) {
            details.add(new SkuDetails(sku));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = findPurchase(params.mSkuDetails.mSku);
        if (purchase == null) {
            // The listener is called before launchBillingFlow returns, unlike Play Billing, which
            // calls it after the store's purchase screen closes.
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "No purchase made"), null);
        } else {
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    /**
     * The skuType is ignored, unlike Play Billing: every stored purchase is listed, whatever its
     * type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<String, ?> entry : store(mContext).getAll().entrySet()) {
            purchases.add(toPurchase(entry.getKey(), (String) entry.getValue()));
        }
        return new Purchase.PurchasesResult(BillingResponseCode.OK, purchases);
    }

    private Purchase findPurchase(String sku) {
        String purchase = store(mContext).getString(sku, null);
        return purchase == null ? null : toPurchase(sku, purchase);
    }

    private static Purchase toPurchase(String sku, String stored) {
        String[] parts = stored.split(" ");
        return new Purchase(sku, Long.parseLong(parts[0]), parts[1]);
    }

    public static class Builder {

        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }
}
