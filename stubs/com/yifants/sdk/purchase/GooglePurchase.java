// Stand-in for the purchase SDK's verified purchase.
package com.yifants.sdk.purchase;

public class GooglePurchase {

    String productId, price, priceCurrencyCode, orderId, purchaseType;
    int purchaseState, billingResponse;

    public String getProductId() { return productId; }
    public String getPrice() { return price; }
    public String getPriceCurrencyCode() { return priceCurrencyCode; }
    public String getOrderId() { return orderId; }
    public String getPurchaseType() { return purchaseType; }
    public int getPurchaseState() { return purchaseState; }
    public int getBillingResponse() { return billingResponse; }
}
