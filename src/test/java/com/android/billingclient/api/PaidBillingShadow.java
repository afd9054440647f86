/*
 * Replaces two BillingClient methods in tests that list this class in their Robolectric @Config
 * shadows, so that the product query and the purchase flow both succeed at once, inside the
 * caller's own call.
 */
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.Collections;

/** Test code alone: sets the billing stand-in to paid, with a priced product and a purchase that completes. */
@Implements(BillingClient.class)
public class PaidBillingShadow {
    public static final String PRICE = "1.99 EUR";
    @RealObject
    BillingClient client;

    @Implementation
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) throws JSONException {
        // Answers synchronously with OK and one product, remove_ads, priced at PRICE.
        listener.onSkuDetailsResponse(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(new SkuDetails("{\"productId\":\"remove_ads\",\"price\":\"" + PRICE + "\"}")));
    }

    @Implementation
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) throws JSONException {
        BillingResult ok = new BillingResult(BillingClient.BillingResponseCode.OK, "");
        // Calls the real client's purchase listener before returning, with one purchase in state
        // 1. The listener field is package-private and is reachable because this class sits in the
        // library's package.
        client.listener.onPurchasesUpdated(ok, Collections.singletonList(
                new Purchase("{\"purchaseState\":1,\"purchaseToken\":\"token\"}", "")));
        return ok;
    }
}
