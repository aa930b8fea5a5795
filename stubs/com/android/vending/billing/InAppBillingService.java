/*
 * Stand-in for the Play Store's in-app billing service (the store, a host app, can't be had here).
 * It answers unpaid: it knows only the products and purchases that a test's own call gives it. Its
 * purchase screen is no more than an intent: nothing is bought, and the screen's result is the one
 * a test delivers. A test hands the service to the app's bindService.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final Context context;
    private final Map<String, String> products = new LinkedHashMap<>();
    private final ArrayList<String> purchases = new ArrayList<>();

    public InAppBillingService(Context context) {
        this.context = context;
    }

    /**
     * A product the store sells; priceMicros is the price in millionths, such as 5990000 for "$5.99".
     */
    public void addProduct(String sku, String price, long priceMicros) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("price", price)
                .put("price_amount_micros", priceMicros).toString());
    }

    /**
     * A product the user owns, bought at purchaseTime (milliseconds since the epoch).
     */
    public void addPurchase(String sku, long purchaseTime) throws JSONException {
        purchases.add(new JSONObject().put("productId", sku).put("purchaseTime", purchaseTime).toString());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers RESULT_OK for any apiVersion and type, whereas the Play Store checks both.
        return RESULT_OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) {
                details.add(products.get(sku));
            }
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // An sku already in purchases still gets a buy intent here, where the Play Store answers
        // that the item is already owned.
        if (!products.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(RESULT_OK);
        // Only INAPP_PURCHASE_DATA_LIST is filled, with no item or signature list, unlike the Play
        // Store; type and continuationToken are ignored.
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
        return bundle;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
