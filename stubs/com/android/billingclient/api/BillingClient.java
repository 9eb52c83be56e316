/*
 * Stand-in (billing is not rebuilt here): Play Billing's client, a store that answers unpaid. Its
 * products are those added with addProduct. It holds no purchases and answers every purchase flow
 * with USER_CANCELED. Setup, purchase and consume answers are posted to the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** The store's products by sku, and the purchases it holds by token. */
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();
    /** Always false here: only a test sets it. */
    private static boolean paid;
    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void addProduct(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener or without enablePendingPurchases. Play Billing's build
         * throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    /** The stand-in keeps no connection open, so there is nothing to close. */
    public void endConnection() {
    }

    /**
     * Answers on the calling thread before returning. Play Billing answers later, on the main
     * thread.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (products.containsKey(sku)) {
                found.add(products.get(sku));
            }
        }
        responseListener.onSkuDetailsResponse(OK, found);
    }

    /**
     * When unpaid, this returns USER_CANCELED at once and also posts it. Play Billing returns OK
     * once its purchase screen opens and reports a cancel only to the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            final BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(canceled, null);
                }
            });
            return canceled;
        }
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject().put("productId", params.getSkuDetails().getSku())
                    .put("purchaseToken", token)
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED).toString();
            String signature = Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8)));
            final Purchase purchase = new Purchase(json, signature);
            purchases.put(token, purchase);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
                }
            });
            return OK;
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * skuType is ignored here. Play Billing returns only purchases of the given type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(OK, new ArrayList<>(purchases.values()));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        final BillingResult result = purchases.remove(token) != null
                ? OK
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result, token);
            }
        });
    }
}
