// Stand-in for Google Play Billing's client: its response codes and sku types, numbered and named as Play Billing's.
package com.android.billingclient.api;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }
}
