// Stand-in for Google Play's billing service, which no machine here has (see README).
// It keeps the store's purchases in memory and answers unpaid: only a test's own call makes it paid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** The purchases that the store holds as owned; it starts with none. */
    private static final List<Purchase> owned = new ArrayList<>();
    /** The state of the purchase that the next billing flow completes with; null cancels it. */
    private static Integer nextFlowState;

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the store owns an acknowledged purchase of this product from now on. */
    public static void ownForTest(String sku, String skuType) {
        Purchase purchase = new Purchase(sku, skuType, Purchase.PurchaseState.PURCHASED);
        purchase.acknowledged = true;
        owned.add(purchase);
    }

    /** For tests only: the next billing flow completes with an unacknowledged purchase in this state. */
    public static void completeNextFlowForTest(int purchaseState) {
        nextFlowState = purchaseState;
    }

    /** For tests only: the store owns nothing again and billing flows are cancelled. */
    public static void resetStoreForTest() {
        owned.clear();
        nextFlowState = null;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(ownedOfType(skuType));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                ownedOfType(skuType));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params,
            SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /** Answers OK at once; the flow's outcome then reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Integer state = nextFlowState;
        nextFlowState = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                return;
            }
            Purchase purchase = new Purchase(params.skuDetails.sku, params.skuDetails.type, state);
            owned.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase));
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    private static List<Purchase> ownedOfType(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.type.equals(skuType)) {
                list.add(purchase);
            }
        }
        return list;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
