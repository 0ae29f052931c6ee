// Stand-in for the purchase SDK's order verification. Its verify server can't be had: it checks the purchase itself.
// A sku's price is its last dotted part in cents ("...800gems.499" costs $4.99), in USD.
package com.yifants.sdk.purchase;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class VerifyPurchaseUtil {

    public interface OnVerifyPurchaseListener {
        void onVerifyFinish(GooglePurchase purchase);
        void onVerifyError(int responseCode, GooglePurchase purchase);
    }

    private static VerifyPurchaseUtil instance;

    private OnVerifyPurchaseListener listener;
    private final Set<String> verifiedProducts = new HashSet<>();

    public static VerifyPurchaseUtil getInstance() {
        if (instance == null) {
            instance = new VerifyPurchaseUtil();
        }
        return instance;
    }

    public VerifyPurchaseUtil setMaxVerifyTime(int maxVerifyTime) { return this; }
    public VerifyPurchaseUtil setOnVerifyPurchaseListener(OnVerifyPurchaseListener l) { listener = l; return this; }
    public VerifyPurchaseUtil build(Activity activity) { return this; }

    public void verifyPurchase(int responseCode, Purchase purchase) {
        verifyPurchase(responseCode, purchase, null);
    }

    public void verifyPurchase(int responseCode, Purchase purchase, String extra) {
        GooglePurchase verified = new GooglePurchase();
        verified.productId = purchase.getSkus().get(0);
        verified.orderId = purchase.getOrderId();
        if (verified.orderId == null) {
            listener.onVerifyError(responseCode, verified);
            return;
        }
        String cents = verified.productId.substring(verified.productId.lastIndexOf('.') + 1);
        verified.price = String.format(Locale.US, "$%.2f", Integer.parseInt(cents) / 100.0);
        verified.priceCurrencyCode = "USD";
        verified.purchaseType = BillingClient.SkuType.INAPP;
        verified.purchaseState = purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? 0 : 1;
        verified.billingResponse = verifiedProducts.add(verified.productId) ? 0 : 1;
        listener.onVerifyFinish(verified);
    }
}
