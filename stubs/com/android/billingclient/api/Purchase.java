package com.android.billingclient.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Stand-in for Google Play Billing's Purchase: the store's signed JSON of one purchase (see
 * BillingClient).
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JsonObject json;

    Purchase(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
        json = JsonParser.parseString(originalJson).getAsJsonObject();
    }

    public String getSku() {
        return json.get("productId").getAsString();
    }

    public String getPurchaseToken() {
        return json.get("purchaseToken").getAsString();
    }

    public String getOrderId() {
        return json.get("orderId").getAsString();
    }

    public long getPurchaseTime() {
        return json.get("purchaseTime").getAsLong();
    }

    /** 1 purchased, 2 pending. */
    public int getPurchaseState() {
        // The JSON value is returned as it stands, where the real Purchase maps the store's 4 to
        // PENDING and any other value to PURCHASED.
        return json.get("purchaseState").getAsInt();
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
