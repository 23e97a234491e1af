package com.cydelor.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item as the store offers it, read from the JSON of its details list.
 */
public class SkuDetails {
    private final String title;
    private final String price;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        title = o.optString("title");
        price = o.optString("price");
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
