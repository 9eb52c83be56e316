/* Stand-in (billing is not rebuilt here): Play Billing's product details. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject parsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        parsed = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public String getPrice() {
        return parsed.optString("price");
    }
}
