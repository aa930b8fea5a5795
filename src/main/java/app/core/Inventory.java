/*
 * Gathers, during one inventory query, product details and owned purchases in two maps keyed by
 * SKU. A later entry for the same SKU replaces the earlier one. Purchases are keyed by their own
 * getSku, and details by the SKU the caller passes.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The products and purchases one inventory query found, by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    /**
     * Null for a SKU the store did not describe.
     */
    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    /**
     * Null for a SKU not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
