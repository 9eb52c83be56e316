/*
 * Tests the Google Play purchase path through ExtensionApi against a store whose products,
 * purchases and paid flag are set by reflection. Each test starts with an empty, unpaid store and
 * no GooglePayFunc instance, connects, and then reads the JSON callbacks that AppHost captures.
 * These callbacks include the details list after connecting, a purchase or its failure code after
 * a buy, and the purchases still reported before they are consumed. connected tells whether a
 * connection is held by checking GooglePayFunc's billing manager field.
 */
package com.cyratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.cyratix.extension.ExtensionApi;
import com.cyratix.googlepay.GooglePayFunc;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

public class GooglePayTest extends AppHost {

    /**
     * setAccessible lets the test reach private static fields; get and set take null because the
     * fields are static.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Both the store and GooglePayFunc are static: each test starts with new ones, unpaid. */
    @Before
    public void newStore() throws Exception {
        ((Map<?, ?>) field(BillingClient.class, "products").get(null)).clear();
        ((Map<?, ?>) field(BillingClient.class, "purchases").get(null)).clear();
        // The unpaid state makes buys fail.
        field(BillingClient.class, "paid").set(null, false);
        field(GooglePayFunc.class, "instance").set(null, null);
    }

    /**
     * Products are added before connecting, so the connection sees them; callbacks() then runs the
     * looper so the connection's callbacks have arrived.
     */
    private void loadProducts(String... skus) throws Exception {
        for (String sku : skus) {
            BillingClient.addProduct(new SkuDetails("{\"productId\":\"" + sku + "\",\"price\":\"$0.99\"}"));
        }
        ExtensionApi.connectionGooglePay(1);
        callbacks();
    }

    /**
     * A null mBillingManager means no connection is held.
     */
    private static boolean connected() throws Exception {
        return field(GooglePayFunc.class, "mBillingManager").get(GooglePayFunc.getInstance()) != null;
    }

    @Test
    public void detailsListEveryProductOrNothing() throws Exception {
        // A product outside the queried ones gives no details callback at all.
        loadProducts("com.other.coins");
        assertFalse(callbacks().contains("googlepay_details"));
        loadProducts("com.3a.product1", "com.3a.product2");
        // The list keeps the order of the queried products, each with its sku and price.
        assertTrue(callbacks().contains("({\"type\":\"googlepay_details\", \"status\":1, \"detailsList\":"
                + "[{\"sku\":\"com.3a.product1\",\"price\":\"$0.99\"},{\"sku\":\"com.3a.product2\",\"price\":\"$0.99\"}]})"));
    }

    @Test
    public void unpaidStoreFailsTheBuyWithItsCode() throws Exception {
        ExtensionApi.connectionGooglePay(1);
        // Buying before any product is loaded prints nothing.
        ExtensionApi.toGooglePay("com.3a.product1");
        loadProducts("com.3a.product1");
        // A product the store lacks also prints nothing.
        ExtensionApi.toGooglePay("com.3a.product2");
        assertFalse(callbacks().contains("googlepay_purchases"));
        ExtensionApi.toGooglePay("com.3a.product1");
        // The loaded product fails in the unpaid store, and info carries the response code as
        // text.
        assertTrue(callbacks().contains("({\"type\":\"googlepay_purchases\", \"status\":0, \"info\":\"1\"})"));
    }

    @Test
    public void paidPurchaseIsReportedUntilConsumed() throws Exception {
        // A paid store lets the buy succeed with signed data and a Base64 signature.
        field(BillingClient.class, "paid").set(null, true);
        loadProducts("com.3a.product1", "com.3a.product2");
        ExtensionApi.toGooglePay("com.3a.product1");
        String bought = callbacks();
        assertTrue(bought, bought.matches("(?s).*\"status\":1, \"info\":\\{\"signedData\":\\{\"productId\":\"com.3a.product1\""
                + ".*\\}, \"signature\":\"[A-Za-z0-9+/=]+\", \"sku\":\"com.3a.product1\"\\}\\}\\).*"));

        // Consuming product2 before it is bought must not remove anything.
        ExtensionApi.consumeAsyncGooglePay("com.3a.product2");
        ExtensionApi.consumeAsyncGooglePay("com.3a.product1");
        ExtensionApi.toGooglePay("com.3a.product2");
        // Only text printed after the first buy is checked, so product1's earlier callback does
        // not count.
        String later = callbacks().substring(bought.length());
        assertTrue(later, later.contains("\"sku\":\"com.3a.product2\"") && !later.contains("com.3a.product1"));

        // a new session finds the unconsumed purchase; with none left, the connection is released
        field(GooglePayFunc.class, "instance").set(null, null);
        // Connecting again after the reset reports the purchase that is still unconsumed.
        ExtensionApi.connectionGooglePay(2);
        assertTrue(callbacks().substring(bought.length() + later.length()).contains("\"sku\":\"com.3a.product2\""));
        assertTrue(connected());
        ExtensionApi.consumeAsyncGooglePay("com.3a.product2");
        ExtensionApi.connectionGooglePay(2);
        callbacks();
        // With nothing left to consume, this connection is released.
        assertFalse(connected());
    }

    /**
     * A second destroy with no connection must neither throw nor reconnect.
     */
    @Test
    public void destroyEndsTheConnectionOnce() throws Exception {
        ExtensionApi.connectionGooglePay(1);
        ExtensionApi.googleDestroy();
        assertFalse(connected());
        ExtensionApi.googleDestroy();
        assertFalse(connected());
    }
}
