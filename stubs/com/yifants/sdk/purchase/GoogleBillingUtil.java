// Stand-in for the purchase SDK's Google Play billing helper, with the store in memory. The store answers unpaid:
// a purchase of a listed sku is cancelled.
package com.yifants.sdk.purchase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GoogleBillingUtil {

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();
        void onSetupFail(int responseCode);
        void onSetupError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> list);
        void onQueryFail(int responseCode, String skuType, List<SkuDetails> list);
        void onQueryError();
    }

    public interface OnQueryUnConsumeOrderListener {
        void onQueryUnConsumeSuccess(int responseCode, List<GooglePurchase> unConsumeList);
        void onQueryUnConsumeFail(int responseCode, String msg);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseCompleted(int responseCode, Purchase purchase);
        void onPurchasePending(int responseCode, Purchase purchase);
        void onPurchaseCanceled();
        void onPurchaseFailed(int responseCode);
        void onPurchaseError(String errorMsg);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeSuccess(String msg);
        void onConsumeFail(int responseCode, String msg);
        void onRepeatConsume(String msg);
    }

    public interface OnQueryHistoryQurchaseListener {
        void onPurchaseHistoryResponse(String type, int responseCode, List<Purchase> historyPurchase);
    }

    public interface OnQueryPurchasesAsyncListener {
        void onQueryPurchasesAsyncCallback(String type, List<Purchase> purchaseList);
    }

    private static GoogleBillingUtil instance;

    /** What a purchase of a listed sku becomes: 0, the buyer leaves it unpaid. */
    private int paymentState = 0;

    private boolean autoConsume;
    private VerifyPurchaseUtil verify;
    private List<String> inAppSKUS = new ArrayList<>();
    private OnStartSetupFinishedListener setup;
    private OnPurchaseFinishedListener purchases;
    private OnConsumeFinishedListener consume;
    private OnQueryHistoryQurchaseListener history;
    private OnQueryPurchasesAsyncListener owner;

    private final List<Purchase> bought = new ArrayList<>();
    private final Map<String, Purchase> owned = new LinkedHashMap<>();

    public static GoogleBillingUtil getInstance() {
        if (instance == null) {
            instance = new GoogleBillingUtil();
        }
        return instance;
    }

    public GoogleBillingUtil setDebugAble(boolean b) { return this; }
    public GoogleBillingUtil setAutoVerifyPurchase(VerifyPurchaseUtil v) { verify = v; return this; }
    public GoogleBillingUtil setInAppSKUS(String[] skus) { inAppSKUS = Arrays.asList(skus); return this; }
    public GoogleBillingUtil setAutoConsumeAsync(boolean b) { autoConsume = b; return this; }
    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener l) { setup = l; return this; }
    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener l) { return this; }
    public GoogleBillingUtil setOnQueryUnConsumeOrderListener(OnQueryUnConsumeOrderListener l) { return this; }
    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener l) { purchases = l; return this; }
    public GoogleBillingUtil setOnConsumeFinishedListener(OnConsumeFinishedListener l) { consume = l; return this; }
    public GoogleBillingUtil setOnQueryHistoryQurchaseListener(OnQueryHistoryQurchaseListener l) { history = l; return this; }
    public GoogleBillingUtil setOnQueryPurchasesAsyncListener(OnQueryPurchasesAsyncListener l) { owner = l; return this; }

    public GoogleBillingUtil build(Activity activity) {
        // Reports setup and history at once; a Play Billing connection answers later.
        setup.onSetupSuccess();
        history.onPurchaseHistoryResponse(SkuType.INAPP, BillingResponseCode.OK, new ArrayList<>(bought));
        return this;
    }

    /**
     * Answers at once from memory; the SDK opens Google Play's purchase screen and answers after
     * the buyer acts.
     */
    public void purchaseInApp(Activity activity, String sku) {
        if (sku == null || sku.isEmpty()) {
            purchases.onPurchaseError("No sku to purchase");
        } else if (!inAppSKUS.contains(sku)) {
            purchases.onPurchaseFailed(BillingResponseCode.ITEM_UNAVAILABLE);
        } else if (paymentState == 0) {
            purchases.onPurchaseCanceled();
        } else if (owned.containsKey(sku)) {
            purchases.onPurchaseFailed(BillingResponseCode.ITEM_ALREADY_OWNED);
        } else {
            Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), paymentState, sku);
            boolean paid = paymentState == Purchase.PurchaseState.PURCHASED;
            if (paid) {
                owned.put(sku, purchase);
                bought.add(purchase);
                purchases.onPurchaseCompleted(BillingResponseCode.OK, purchase);
            } else {
                purchases.onPurchasePending(BillingResponseCode.OK, purchase);
            }
            if (verify != null) {
                verify.verifyPurchase(BillingResponseCode.OK, purchase);
            }
            if (paid && autoConsume) {
                new Handler(Looper.getMainLooper()).post(() -> consume(purchase));
            }
        }
    }

    /** Answers the owned in-app purchases, and consumes them. */
    public void queryPurchasesInApp() {
        List<Purchase> list = new ArrayList<>(owned.values());
        owner.onQueryPurchasesAsyncCallback(SkuType.INAPP, list);
        list.forEach(this::consume);
    }

    /** The in-memory store holds no order statuses. */
    public void updateStatus(String orderId, int purchaseState) {
    }

    private void consume(Purchase purchase) {
        if (owned.remove(purchase.getSkus().get(0), purchase)) {
            consume.onConsumeSuccess(purchase.getOrderId());
        }
    }
}
