/*
 * Parses productId, price and price_amount_micros from one entry of the store's product details
 * list; a missing field throws JSONException. IabHelper files each entry in the Inventory under
 * getSku.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it, from its JSON.
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        // The price is kept twice, as display text here and as a number below for arithmetic.
        price = o.getString("price");
        priceAmountMicros = o.getLong("price_amount_micros");
    }

    public String getSku() {
        return sku;
    }

    /**
     * The price as shown, with its currency, such as "$5.99".
     */
    public String getPrice() {
        return price;
    }

    /**
     * The price in millionths of its currency unit: 5990000 for 5.99.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
