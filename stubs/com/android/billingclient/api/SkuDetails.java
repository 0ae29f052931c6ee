// Stand-in for Google Play Billing's sku details: a type only.
package com.android.billingclient.api;

public class SkuDetails {
}
