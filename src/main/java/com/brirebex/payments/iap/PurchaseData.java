/*
 * Parses a purchase JSON string once in the constructor into final fields, and keeps the unparsed
 * text and the signature exactly as given. Invalid JSON throws JSONException, but a missing key
 * does not.
 */
package com.brirebex.payments.iap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the billing service reports it: the purchase JSON and its signature.
 */
public final class PurchaseData {
    public final String itemType, originalJson, signature, sku, token, developerPayload;

    public PurchaseData(String itemType, String purchaseJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(purchaseJson);
        this.itemType = itemType;
        this.originalJson = purchaseJson;
        this.signature = signature;
        sku = o.optString("productId");
        // Prefers the "token" key and falls back to "purchaseToken".
        token = o.optString("token", o.optString("purchaseToken"));
        developerPayload = o.optString("developerPayload");
    }
}
