// Stand-in for Google Play's billing service, which no machine here has (see README).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private static int count;

    final String sku;
    final String type;
    private final int purchaseState;
    private final String orderId;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String sku, String type, int purchaseState) {
        // Order id and token come from a counter shared by all purchases in this stub; the library
        // reads both from Google Play's purchase data.
        count++;
        this.sku = sku;
        this.type = type;
        this.purchaseState = purchaseState;
        this.orderId = "order-" + count;
        this.purchaseToken = "token-" + count;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase{" + sku + ", state " + purchaseState + ", acknowledged " + acknowledged + "}";
    }

    public static class PurchasesResult {

        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
