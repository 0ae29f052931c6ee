// Stand-in for a Google Play Billing purchase; states are numbered as Play Billing's.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final int purchaseState;
    private final List<String> skus;

    /**
     * Play Billing builds a Purchase from its JSON and signature; this one takes the fields
     * directly.
     */
    public Purchase(String orderId, int purchaseState, String sku) {
        this.orderId = orderId;
        this.purchaseState = purchaseState;
        this.skus = List.of(sku);
    }

    public String getOrderId() { return orderId; }
    public int getPurchaseState() { return purchaseState; }
    public List<String> getSkus() { return skus; }
}
