/*
 * Tests the remove-ads screen reached from MainActivity's no_ads menu item. Without billing
 * answers it offers no product. With PaidBillingShadow a purchase sets the no_ads preference and
 * hides the menu item. Direct onPurchasesUpdated calls show which results set no_ads.
 */
package com.galvatec.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PaidBillingShadow;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The remove-ads purchase. */
public class RemoveAdsTest extends AppTestBase {

    private RemoveAdsActivity openRemoveAds() {
        MainActivity activity = launch();
        // Under Robolectric the click only records the started intent, so the screen is built by
        // hand from that intent.
        shadowOf(activity).clickMenuItem(R.id.no_ads);
        Intent started = shadowOf(activity).getNextStartedActivity();
        RemoveAdsActivity removeAds = Robolectric.buildActivity(RemoveAdsActivity.class, started).setup().get();
        idle();
        return removeAds;
    }

    private boolean noAds() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("no_ads", false);
    }

    private static String text(RemoveAdsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidBillingOffersNoProduct() {
        RemoveAdsActivity removeAds = openRemoveAds();
        // Without PaidBillingShadow no product arrives, so the title shows the connection message
        // and a purchase tap only toasts.
        assertEquals("Issue when connecting to Google play services, please refresh", text(removeAds, R.id.sku_title));
        removeAds.findViewById(R.id.confirm_remove_ads).performClick();
        assertEquals("In-app product not available", toast());
        assertFalse(noAds());
    }

    @Test
    @Config(shadows = PaidBillingShadow.class)
    public void aCompletedPurchaseRemovesAdsAndHidesTheMenuItem() {
        RemoveAdsActivity removeAds = openRemoveAds();
        assertEquals("Remove ads for " + PaidBillingShadow.PRICE, text(removeAds, R.id.sku_title));
        Button purchase = removeAds.findViewById(R.id.confirm_remove_ads);
        assertEquals("PURCHASE", purchase.getText().toString());
        // PaidBillingShadow completes the purchase inside this click, so no_ads is already set on
        // the next line.
        purchase.performClick();
        assertTrue(noAds());
        assertEquals("Purchase sucessful", text(removeAds, R.id.sku_title));

        MainActivity activity = launch();
        // A fresh MenuBuilder is filled by calling onCreateOptionsMenu directly, so the no_ads
        // item's visibility can be read after the relaunch.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.no_ads).isVisible());
    }

    @Test
    public void onlyACompletedOrAlreadyOwnedPurchaseSetsNoAds() throws Exception {
        RemoveAdsActivity removeAds = openRemoveAds();
        Purchase pending = new Purchase("{\"purchaseState\":2,\"purchaseToken\":\"token\"}", "");
        // A purchase in state 2 under OK leaves no_ads unset, as does a failing code with a null
        // list. The already-owned code sets it even with a null list.
        removeAds.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""), Collections.singletonList(pending));
        assertFalse(noAds());
        removeAds.onPurchasesUpdated(new BillingResult(6, "error"), null);
        assertFalse(noAds());
        removeAds.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, ""), null);
        assertTrue(noAds());
        assertEquals("Already purchased: no ads restored", text(removeAds, R.id.sku_title));
    }
}
