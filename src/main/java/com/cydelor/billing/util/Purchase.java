/*
 * Parses one purchase JSON string into its SKU, developer payload and auto-renew flag, and keeps
 * the raw JSON for toString. The caller supplies the item type; it is not read from the JSON.
 */
package com.cydelor.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A purchase the store reports, read from its JSON. Serializable, so that SubscribeManager can
 * store it.
 */
public class Purchase implements Serializable {
    private final String itemType;
    private final String sku;
    private final String developerPayload;
    private final boolean autoRenewing;
    private final String originalJson;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        // Malformed JSON throws JSONException here; missing fields become "" for the strings and
        // false for autoRenewing.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        autoRenewing = o.optBoolean("autoRenewing");
        originalJson = jsonPurchaseInfo;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "):" + originalJson;
    }
}
