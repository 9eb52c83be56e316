/*
 * Wraps one Play Billing client. The constructor registers this object as the purchases listener
 * and starts the connection. Setup answers later: its code is stored, and the listener hears of it
 * only on success. Live purchase updates and queryPurchases both go through onPurchasesUpdated,
 * which sends a success with a list to one overload and everything else to the other. Product
 * queries and consumes are asynchronous and answer through the listener or callback the caller
 * supplies.
 */
package com.cyratix.googlepay;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Wraps the Play Billing client for GooglePayFunc and hands each answer to its
 * BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {

    /**
     * The two onPurchasesUpdated overloads separate a usable purchase list from a result that
     * carries only a response code.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String purchaseToken, int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onPurchasesUpdated(BillingResult billingResult);
    }

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /** -1 until setup has answered, then setup's response code. */
    private int mBillingClientResponseCode = -1;

    /**
     * The client is built and connected here, so each BillingManager has exactly one connection
     * until destroy.
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // startConnection returns at once; until onBillingSetupFinished runs,
        // getBillingClientResponseCode stays at -1.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i("yunzong", "Setup finished. Response code: " + billingResult.getResponseCode());
                mBillingClientResponseCode = billingResult.getResponseCode();
                // A failed setup is not passed on; callers see it only in the stored code.
                if (mBillingClientResponseCode == BillingResponseCode.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK result with a null list also goes to the BillingResult overload.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else {
            mBillingUpdatesListener.onPurchasesUpdated(billingResult);
        }
    }

    /** Hands the INAPP purchases the store holds on, even when there are none. */
    public void queryPurchases() {
        // Answers synchronously and goes through the same split as live updates, so the listener
        // treats held purchases and new ones alike.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        // The answer comes later through the caller's listener, not through
        // BillingUpdatesListener.
        mBillingClient.querySkuDetailsAsync(params, listener);
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails, String oldSku) {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // Opens the store's purchase screen; the outcome arrives later in onPurchasesUpdated.
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    public void consumeAsync(Purchase purchase) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // Consumes by purchase token; the listener receives the token and the response code of
        // this consume.
        mBillingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
            }
        });
    }

    public void destroy() {
        // Closes the connection; this client is not reconnected afterwards.
        mBillingClient.endConnection();
    }
}
