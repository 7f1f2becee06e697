// Stand-in for Huawei HMS In-App Purchases (billing service, not available here): one purchase,
// read from its JSON (productId, purchaseToken, purchaseState; 0 is purchased, missing is -1).
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        productId = obj.optString("productId");
        purchaseToken = obj.optString("purchaseToken");
        purchaseState = obj.optInt("purchaseState", -1);
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
