/*
 * Singleton that runs in-app billing for the game and reports every outcome to JavaScript as a
 * hand-built JSON string through ExtensionApi.callBackOnGLThread. createBillingUpdatesListener
 * opens a BillingManager whose setup callback either fetches details for three fixed product ids,
 * which toPay needs, or queries purchases not yet consumed. Purchase updates are collected in
 * mPurchases, and orderCheck reports each purchased one with its signed data and signature.
 * JavaScript then calls consumeAsync for that sku, and the consume callback removes the purchase
 * by token. Each message carries a type, a status of 0 or 1, and either an info field or a details
 * list.
 */
package com.cyratix.googlepay;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cyratix.extension.ExtensionApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GooglePayFunc {

    /** 回调商品列表的信息 */
    private static final String GOOGLEPAY_DETAILS = "googlepay_details";
    /** 回调商品消耗后的信息 */
    private static final String GOOGLEPAY_PURCHASES = "googlepay_purchases";
    /** 商品号 商品1 */
    private static final String SKU_ID_1 = "com.3a.product1";
    /** 商品号 商品2 */
    private static final String SKU_ID_2 = "com.3a.product2";
    /** 商品号 商品3 */
    private static final String SKU_ID_3 = "com.3a.product3";
    /** 单例 */
    private static GooglePayFunc instance;
    /** 商品 */
    private List<SkuDetails> mSkuDetails = new ArrayList<>();
    /** 购买的商品结果 */
    private final List<Purchase> mPurchases = new ArrayList<>();
    /** 支付管理类 */
    private BillingManager mBillingManager;
    /** 查询商品接口 */
    private static int QUERY_SKU = 1;
    /** 查询未消费商品接口 */
    private static int QUERY_PURCHASES = 2;
    /** 创建支付类的状态 */
    private static int CREATE_BILLING_STATUS = QUERY_SKU;
    /**
     * Values written to the "status" field of every message sent to JavaScript.
     */
    private static final int CALLBACK_STATUS_FAIL = 0;
    private static final int CALLBACK_STATUS_SUCCESS = 1;

    /**
     * Created on the first call and reused afterwards, so the product list, the pending purchases
     * and the manager persist between calls from JavaScript.
     */
    public static GooglePayFunc getInstance() {
        if (instance == null) {
            instance = new GooglePayFunc();
        }
        return instance;
    }

    /** 创建支付类并设置回调 */
    public void createBillingUpdatesListener(final int status) {
        // The mode is static and is only read when setup finishes. A later call with another state
        // also changes what an earlier setup still in progress will do. The earlier connection is
        // ended first, so only one stays open.
        CREATE_BILLING_STATUS = status;
        destroy();
        mBillingManager = new BillingManager(ExtensionApi.appActivity,
                new BillingManager.BillingUpdatesListener() {
                    @Override
                    public void onBillingClientSetupFinished() {
                        // Any mode other than 1 or 2 does nothing once setup finishes, leaving the
                        // connection open with no query made.
                        if (CREATE_BILLING_STATUS == QUERY_SKU) {
                            Log.i("yunzong", "开始查询商品信息");
                            handleManagerAndUiReady();
                        } else if (CREATE_BILLING_STATUS == QUERY_PURCHASES) {
                            Log.i("yunzong", "开始查询已经付款未消耗的商品信息");
                            mBillingManager.queryPurchases();
                        }
                    }

                    // 确认购买成功后 消耗商品的回调
                    @Override
                    public void onConsumeFinished(String purchaseToken, int result) {
                        Log.i("yunzong", "返回是否 确认购买成功 消耗商品完成");
                        Log.i("yunzong", "Result = " + result);
                        Log.i("yunzong", "purchaseToken = " + purchaseToken);
                        // A result of 0 counts as success, and only then is the purchase dropped
                        // from mPurchases. The removal goes through the iterator, so the list can
                        // be changed during the loop without a ConcurrentModificationException.
                        // Every entry with the same token is removed.
                        if (result == 0) {
                            Log.i("yunzong", "Consumption successful. Provisioning.");
                            Iterator<Purchase> iterator = mPurchases.iterator();
                            while (iterator.hasNext()) {
                                if (purchaseToken.equals(iterator.next().getPurchaseToken())) {
                                    iterator.remove();
                                }
                            }
                        } else {
                            Log.e("yunzong", "Error while consuming: " + result);
                        }
                        Log.i("yunzong", "End consumption flow.");
                    }

                    //实际购买发放商品后的回调
                    @Override
                    public void onPurchasesUpdated(List<Purchase> purchases) {
                        Log.i("yunzong", "购买成功后的回调 开始确认购买成功 消耗商品");
                        Log.i("yunzong", "" + purchases);
                        // New purchases are added to those still unconsumed, and orderCheck walks
                        // the whole list. A purchase therefore gets reported to JavaScript again
                        // on every later update until its consume succeeds.
                        mPurchases.addAll(purchases);
                        orderCheck();
                        // In purchase-query mode, an empty result means there is nothing to
                        // restore, so the connection is closed right away.
                        if (CREATE_BILLING_STATUS == QUERY_PURCHASES && purchases.size() == 0){
                            GooglePayFunc.this.destroy();
                        }
                    }

                    //购买失败
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult) {
                        Log.i("yunzong", "购买失败后的回调 有可能是取消了购买 获取购买失败的情况");
                        // The billing response code is sent as a quoted string in the info field
                        // with status 0. No purchase is added.
                        String code = billingResult.getResponseCode() + "";
                        ExtensionApi.callBackOnGLThread(bindMsg(GOOGLEPAY_PURCHASES, CALLBACK_STATUS_FAIL, code));
                    }
                });
    }

    /** 获取商品详情 */
    private void handleManagerAndUiReady() {
        final List<String> skuList = new ArrayList<> ();
        skuList.add(SKU_ID_1);
        skuList.add(SKU_ID_2);
        skuList.add(SKU_ID_3);
        mBillingManager
                .querySkuDetailsAsync("inapp", skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        Log.i("yunzong", "查询商品详细");
                        Log.i("yunzong", "ResponseCode code: " + billingResult.getResponseCode());
                        Log.i("yunzong", "skuDetailsList: " + skuDetailsList);
                        Log.i("yunzong", "skuDetailsList: " + (skuDetailsList != null ? skuDetailsList.size() : 0));
                        Log.i("yunzong", "debug = " + billingResult.getDebugMessage());
                        // A non-zero response code sends status 0 with that code. A zero code with
                        // a null or empty list sends no message at all.
                        if (billingResult.getResponseCode() != 0) {
                            Log.i("yunzong", "Error code: " + billingResult.getResponseCode());
                            String errorCode = billingResult.getResponseCode() + "";
                            ExtensionApi.callBackOnGLThread(bindMsg(GOOGLEPAY_DETAILS, CALLBACK_STATUS_FAIL, errorCode));
                        }else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            // The stored details are replaced, not merged, so toPay only sees
                            // products from the latest successful query.
                            mSkuDetails.clear();
                            int i = 1;
                            StringBuffer detailInfo = new StringBuffer("[");
                            for (SkuDetails details:skuDetailsList){
                                String sku = details.getSku();
                                String price = details.getPrice();
                                Log.i("yunzong", sku);
                                Log.i("yunzong", price);
                                mSkuDetails.add(details);
                                String detailsStr = "{\"sku\":\"" + sku + "\",\"price\":\"" + price + "\"}" ;
                                // Adds a comma after every entry except the last. With three
                                // details, i is compared as 1<3 and 2<3, so the first two get
                                // commas, and 3<3 fails, so the result is [{...},{...},{...}].
                                if(i++ < skuDetailsList.size()){
                                    detailsStr = "{\"sku\":\"" + sku + "\",\"price\":\"" + price + "\"},";
                                }
                                detailInfo.append(detailsStr);
                            }
                            detailInfo.append("]");
                            String msg =bindDetailsMsg(GOOGLEPAY_DETAILS, CALLBACK_STATUS_SUCCESS, detailInfo);
                            ExtensionApi.callBackOnGLThread(msg);
                        }
                    }
                });
    }

    /**
     * 启动购买
     * @param sku 要购买的商品号
     */
    public void toPay(String sku) {
        // Both checks must pass: the manager's response code is above -1, and details have been
        // loaded. Otherwise the call returns silently. This requires a manager from
        // createBillingUpdatesListener that has not yet been destroyed.
        if (mBillingManager.getBillingClientResponseCode() > -1 && mSkuDetails.size() > 0) {
            for (SkuDetails details:mSkuDetails){
                if (sku.equals(details.getSku())) {
                    // Starts the purchase flow for each loaded detail with a matching sku, and
                    // passes an empty string as the second argument.
                    mBillingManager.initiatePurchaseFlow(details, "");
                }
            }
        }
    }

    /** 完成购买 未消耗过的商品信息检测 */
    public void orderCheck() {
        for (Purchase purchase : mPurchases) {
            // Only purchased entries are sent to JavaScript. Pending ones are only logged, and any
            // other state is skipped.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Log.i("yunzong", "onPurchasesUpdated() " + purchase.getPurchaseState());
                String signedData = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                String sku = purchase.getSku();
                // The original JSON is an object and is inserted unquoted, while the signature and
                // sku are quoted. An example result is {"signedData":{...}, "signature":"...",
                // "sku":"com.3a.product1"}.
                String purchaseInfo = "{\"signedData\":" + signedData + ", \"signature\":\"" + signature + "\", \"sku\":\"" + sku + "\"}";
                ExtensionApi.callBackOnGLThread(bindPurchasesMsg(GOOGLEPAY_PURCHASES, CALLBACK_STATUS_SUCCESS, purchaseInfo));

            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // Here you can confirm to the user that they've started the pending
                // purchase, and to complete it, they should follow instructions that
                // are given to them. You can also choose to remind the user in the
                // future to complete the purchase if you detect that it is still
                // pending.
                Log.i("yunzong", "onPurchasesUpdated() " + purchase.getPurchaseState());
            }
        }
    }

    /** 确认购买成功 消耗商品 */
    public void consumeAsync(String purchaseSku) {
        // If we've already scanned the purchases then we can provision the entitlements.
        if (mPurchases.size() > 0) {
            // The purchase stays in mPurchases until onConsumeFinished reports success for its
            // token. A second call before then requests the same consume again.
            for (Purchase purchase:mPurchases){
                String sku = purchase.getSku();
                if(purchaseSku.equals(sku)){
                    //设置为消耗商品 否则无法再次购买
                    mBillingManager.consumeAsync(purchase);
                }
            }
        }
    }

    /** 绑定str类型的数据 */
    private String bindMsg(String type, int status, String info){
        // info is quoted as a string. For example, bindMsg(GOOGLEPAY_PURCHASES, 0, "1") gives
        // {"type":"googlepay_purchases", "status":0, "info":"1"}.
        return "{\"type\":\"" + type + "\", \"status\":" + status + ", \"info\":\"" + info + "\"}";
    }

    /** 绑定商品列表的数据 */
    private String bindDetailsMsg(String type, int status, StringBuffer detailsList){
        // detailsList is inserted unquoted, so it must already be a JSON array, as
        // handleManagerAndUiReady builds it.
        return "{\"type\":\"" + type + "\", \"status\":" + status + ", \"detailsList\":" + detailsList + "}";
    }

    /** 绑定json类型的数据 */
    private String bindPurchasesMsg(String type, int status, String info){
        // Unlike bindMsg, info is inserted unquoted, so it must already be a JSON object, such as
        // the one orderCheck builds.
        return "{\"type\":\"" + type + "\", \"status\":" + status + ", \"info\":" + info + "}";
    }

    /** 销毁 */
    public void destroy() {
        // The null check makes repeated calls harmless. Clearing the field stops later calls from
        // reaching a closed manager, although toPay and consumeAsync still need a new connection
        // first.
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }
    }
}
