/*
 * Sells the one-time in-app product "remove_ads" through Play Billing and records ownership as a
 * true boolean under KEY_PREF_NO_ADS in the default SharedPreferences. onCreate builds the billing
 * client with this activity as its purchase listener and connects. On a successful connection it
 * queries the product details, and that callback fills skuList, clears or sets errorGetSku and
 * reveals the button. A click launches the purchase flow only once the details have loaded. The
 * store reports the outcome to onPurchasesUpdated, which writes the preference and passes each
 * returned purchase to handlePurchase for acknowledgment.
 */
package com.galvatec.fileexplorer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdsActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    //Remove ads
    public static final String KEY_PREF_NO_ADS = "no_ads";
    /**
     * These views start as null and are bound in onCreate after setContentView; the billing
     * callbacks and the click listener use them from then on.
     */
    Button buttonRemoveAds = null;
    TextView skuTitle = null;
    ProgressBar waitingRemoveAds = null;
    BillingClient billingClient;
    SharedPreferences preferencesNoAd;
    /**
     * Holds the product details from the query callback; the click handler reads index 0, which
     * exists whenever errorGetSku is false, because that flag is only cleared after the list is
     * checked non-null and non-empty.
     */
    List<SkuDetails> skuList = new ArrayList<>();
    /**
     * True means the product details are not usable; while it is true, a click shows a toast
     * instead of starting a purchase.
     */
    boolean errorGetSku;
    /**
     * Holds the activity so the anonymous click listener can pass it to launchBillingFlow, where a
     * bare this would mean the listener.
     */
    AppCompatActivity mActivity = this;

    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Load remove ads layout
        setContentView(R.layout.remove_ads_activity);
        mContext = this;

        buttonRemoveAds = findViewById(R.id.confirm_remove_ads);
        skuTitle=findViewById(R.id.sku_title);
        waitingRemoveAds=findViewById(R.id.remove_ads_waiting);
        // Set before connecting so a click made before the query answers cannot reach
        // skuList.get(0).
        errorGetSku=true;
        skuTitle.setText("Connecting to Google services...");
        // The button stays hidden and the progress bar visible until the product query answers; if
        // setup fails, neither changes.
        buttonRemoveAds.setVisibility(View.GONE);

        // Pending purchases are enabled, so onPurchasesUpdated can receive purchases whose state
        // is not yet PURCHASED; it filters those out.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        Log.i("BILL","bulding billclient");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The product query runs only after an OK setup result; any other code is just
                // logged and the screen keeps its connecting message.
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    Log.i("BILL","onBillingSetupFinished: success to connect to Billing Client");
                    //Query SKU
                    List<String> skuList = new ArrayList<>();
                    // The id must match the product defined in the Play Console; INAPP marks it as
                    // a one-time purchase, not a subscription.
                    skuList.add("remove_ads");
                    String skuType = BillingClient.SkuType.INAPP;
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(skuType);
                    Log.i("BILL","onBillingSetupFinished: "+billingClient.isReady());
                    Log.i("BILL","onBillingSetupFinished: "+billingResult.getResponseCode());
                    Log.i("BILL","onBillingSetupFinished: "+billingResult.getDebugMessage());
                    //Check if able to querry products
                        // Query the product details async
                        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                                // A non-OK code, a null list and an empty list all count as
                                // failure, so skuList only ever receives a list with at least one
                                // element.
                                if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK && list!=null && !list.isEmpty()){
                                    RemoveAdsActivity.this.skuList=list;
                                    // getPrice returns the store's price string already formatted
                                    // for the user's currency.
                                    String title="Remove ads for "+RemoveAdsActivity.this.skuList.get(0).getPrice();
                                    skuTitle.setText(title);
                                    buttonRemoveAds.setText("PURCHASE");
                                    errorGetSku=false;
                                    buttonRemoveAds.setVisibility(View.VISIBLE);
                                    waitingRemoveAds.setVisibility(View.GONE);
                                    Log.i("BILL","can query products: "+billingResult.getResponseCode());
                                    Log.i("BILL","can query products: "+billingResult.getDebugMessage());
                                }else{
                                    // The button turns visible with the label REFRESH, but
                                    // errorGetSku is true, so clicking it only shows the
                                    // unavailable toast.
                                    skuTitle.setText("Issue when connecting to Google play services, please refresh");
                                    buttonRemoveAds.setText("REFRESH");
                                    errorGetSku=true;
                                    buttonRemoveAds.setVisibility(View.VISIBLE);
                                    waitingRemoveAds.setVisibility(View.GONE);
                                    Log.i("BILL","cannot query products: "+billingResult.getResponseCode());
                                    Log.i("BILL","cannot query products: "+billingResult.getDebugMessage());
                                }

                            }
                        });
                }else{
                    Log.i("BILL","onBillingSetupFinished: issue to connect to Billing Client: "+billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged here.
                Log.i("BILL","onBillingSetupFinished: disconnected from Billing Client");
            }
        });


        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorGetSku==true) {// product details not loaded
                    Toast.makeText(getApplicationContext(),"In-app product not available",Toast.LENGTH_LONG).show();
                    return;
                } else{ // Launch billing and purchase
                    BillingFlowParams billingFlowParams = BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(skuList.get(0))
                            .build();
                    // The returned result only says whether the purchase screen could be launched;
                    // the purchase outcome arrives later in onPurchasesUpdated.
                    BillingResult responseCode = billingClient.launchBillingFlow(mActivity, billingFlowParams);
                    Log.i("BILL","launch purchase: "+responseCode.getResponseCode());
                    Log.i("BILL","launch purchase: "+responseCode.getDebugMessage());

                }
            }
        });

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.remove_ads_activity,container,false);
        return view;
    }

    //Billing
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // OK means the flow returned purchases, but some of them may still be PENDING, so the
        // purchase state is checked before anything is granted.
        if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
            //purchase completed (pending purchases do not grant the no-ads setting)
            boolean purchased = false;
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchased = true;
                    }
                    // Every returned purchase is handed on, including pending ones; handlePurchase
                    // itself acts only on PURCHASED ones.
                    handlePurchase(purchase);
                }
            }
            if (purchased) {
                //set has-ads pref to yes --> no ads --> once
                preferencesNoAd=PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor=preferencesNoAd.edit();
                editor.putBoolean(KEY_PREF_NO_ADS,true);
                editor.apply();
                skuTitle.setText("Purchase sucessful");
                buttonRemoveAds.setVisibility(View.GONE);
                Log.i("BILL","purchase OK");
            } else {
                Log.i("BILL","purchase not completed yet");
            }
        } else if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            //case item again owned --> restore
            preferencesNoAd=PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor=preferencesNoAd.edit();
            editor.putBoolean(KEY_PREF_NO_ADS,true);
            editor.apply();
            skuTitle.setText("Already purchased: no ads restored");
            buttonRemoveAds.setVisibility(View.GONE);
            Log.i("BILL","Item already owned");
        }else{
            // left to manage ITEM_UNAVAILABLE, BILLING UNAVAILABLE, DEVELOPER_ERROR (wrong signature)
            Log.i("BILL","onPurchasesUpdated issue: "+billingResult.getResponseCode());
        }
    }
    /**
     * Acknowledges a completed purchase that is not yet acknowledged, since Play refunds purchases
     * not acknowledged within three days; pending and already acknowledged purchases are skipped.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener =new AcknowledgePurchaseResponseListener() {
                     @Override
                     public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Only a successful acknowledgment is logged.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.i("BILL","Purchase Acknowledged" + billingResult.getResponseCode());
                        }
                    }
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }
}
