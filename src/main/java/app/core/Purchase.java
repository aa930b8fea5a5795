/*
 * Parses productId and purchaseTime from the store's purchase JSON; a missing field or malformed
 * text makes the constructor throw JSONException.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product owned, from the store's purchase JSON.
 */
public class Purchase {
    private final String sku;
    private final long purchaseTime;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        purchaseTime = o.getLong("purchaseTime");
    }

    public String getSku() {
        return sku;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }
}
