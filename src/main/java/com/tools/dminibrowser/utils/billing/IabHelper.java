/*
 * Wraps the store's billing binder in stages that must run in order. startSetup binds and checks
 * subscription support, queryInventoryAsync and launchPurchaseFlow may then run, and dispose ends
 * it. setupDone gates every later call, and asyncInProgress allows one inventory query at a time.
 * requestCode and purchaseListener remember the one open purchase flow until handleActivityResult
 * uses it up.
 */
package com.tools.dminibrowser.utils.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import app.core.BillingResult;
import app.core.Inventory;
import app.core.Purchase;
import app.core.SkuDetails;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Play Store's in-app billing service (version 3 of its interface): setup, the
 * inventory query, the purchase flow and its result. Listeners are called on the main thread.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes are this helper's own failures, kept apart from the store's non-negative
     * response codes.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    /**
     * The key under which every reply Bundle and result intent carries the store's response code.
     */
    static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private Context context;
    private boolean debugLogging;
    /**
     * True only once the service reports subscriptions supported; dispose clears it.
     */
    private boolean setupDone;
    /**
     * Set by queryInventoryAsync on the caller's thread and cleared on the main thread just before
     * the listener runs, so a new query may start from inside that listener.
     */
    private boolean asyncInProgress;
    /**
     * Whether bindService succeeded; dispose unbinds only when it is true.
     */
    private boolean bound;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * The request code of the last flow that got a buy intent. It starts at 0, but
     * handleActivityResult also needs purchaseListener set, so a result with code 0 before any
     * flow is ignored.
     */
    private int requestCode;
    private PurchaseFinishedListener purchaseListener;
    /**
     * Used to bring results from the query thread back to the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * base64PublicKey is the store's key for the app; purchase signatures are not checked here.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /**
     * Binds to the store's billing service; where no store is installed the listener hears
     * BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // No matching service means no store, and the listener is then called synchronously on the
        // caller's thread.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            listener.onIabSetupFinished(new BillingResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // context is null after dispose, so a connection that arrives late is ignored and
                // the listener is not called.
                if (context == null) {
                    return;
                }
                service = IInAppBillingService.Stub.asInterface(binder);
                BillingResult result;
                try {
                    // Only subscription support is checked. A response of 0 sets setupDone; 3, for
                    // instance, gives the message "Billing v3 not supported. (response: 3)" and
                    // leaves setupDone false.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(), "subs");
                    setupDone = response == BILLING_RESPONSE_RESULT_OK;
                    result = new BillingResult(response, setupDone ? "Setup successful." : "Billing v3 not supported.");
                } catch (RemoteException e) {
                    result = new BillingResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                debugLog("Setup: " + result.getMessage());
                // ServiceConnection callbacks run on the main thread, so the listener hears the
                // result there.
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Queries the owned products and, with querySkuDetails, the details of the given SKUs, of both
     * item types, on a thread of its own. Only one query runs at a time.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Throws IllegalStateException before setup has succeeded, or after dispose.
        checkSetupDone("queryInventory");
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Can't start queryInventory: another query is in progress.");
        }
        // The flag is set before the thread starts, so a second call made at once is refused.
        asyncInProgress = true;
        // Read here so the worker thread never touches context, which dispose may clear.
        final String packageName = context.getPackageName();
        new Thread(() -> {
            final Inventory inventory = new Inventory();
            int response;
            try {
                // With querySkuDetails false, a null SKU list makes queryType fetch purchases
                // only.
                response = queryType(packageName, "inapp", querySkuDetails ? moreItemSkus : null, inventory);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    // Subscriptions are queried only if the in-app query succeeded. Otherwise the
                    // result carries the in-app code: a 6 there gives 6, with no subscription
                    // query.
                    response = queryType(packageName, "subs", querySkuDetails ? moreSubsSkus : null, inventory);
                }
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            } catch (JSONException | RuntimeException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
            // The inventory is handed over even on failure and holds whatever was added before the
            // failure.
            final BillingResult result = new BillingResult(response, "Inventory refresh");
            mainHandler.post(() -> {
                asyncInProgress = false;
                debugLog("Query: " + result.getMessage());
                listener.onQueryInventoryFinished(result, inventory);
            });
        }).start();
    }

    private int queryType(String packageName, String type, List<String> skus, Inventory inventory)
            throws RemoteException, JSONException {
        Bundle owned = service.getPurchases(API_VERSION, packageName, type, null);
        // Bundle.getInt returns 0 for a missing key, so a reply without a code counts as success.
        if (owned.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
            return owned.getInt(RESPONSE_CODE);
        }
        for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
            // Each purchase's JSON is parsed here, and a second purchase of the same SKU replaces
            // the first.
            inventory.addPurchase(new Purchase(data));
        }
        // Without SKUs to describe, the query stops after the owned purchases.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        // putStringArrayList takes an ArrayList, so any other List is copied first.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, packageName, type, query);
        if (details.getInt(RESPONSE_CODE) != BILLING_RESPONSE_RESULT_OK) {
            return details.getInt(RESPONSE_CODE);
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails skuDetails = new SkuDetails(json);
            // Details are filed under the SKU that the store's JSON names, not the SKU that was
            // asked for.
            inventory.addSkuDetails(skuDetails.getSku(), skuDetails);
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Opens the store's purchase screen for sku; its result comes back through the activity's
     * onActivityResult to handleActivityResult. oldSkus is not sent: version 3 of the store's
     * interface takes no plans to replace.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus,
                                   int requestCode, PurchaseFinishedListener listener, String extraData) {
        // Throws IllegalStateException before setup has succeeded, or after dispose.
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, itemType, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // On a refused buy intent the listener hears at once with a null purchase, and no
                // flow is remembered.
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The flow is remembered only once a buy intent exists, so handleActivityResult
            // matches only flows that really opened.
            this.requestCode = requestCode;
            purchaseListener = listener;
            // An empty fill-in intent and zero flags send the store's intent as it is.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The purchase screen could not be started, and the listener hears
            // IABHELPER_SEND_INTENT_FAILED with a null purchase.
            listener.onPurchaseFinished(new BillingResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onPurchaseFinished(new BillingResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * True when the result belongs to the purchase flow, whose listener then hears it: a cancelled
     * screen gives IABHELPER_USER_CANCELLED, a store error its code, a purchase its data.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes return false, so the activity handles them itself.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        BillingResult result;
        Purchase purchase = null;
        // Any result code other than RESULT_OK, RESULT_CANCELED included, is reported as a user
        // cancel.
        if (resultCode != Activity.RESULT_OK) {
            result = new BillingResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (data == null) {
            result = new BillingResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
            result = new BillingResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
        } else {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
                result = new BillingResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException | NullPointerException e) {
                result = new BillingResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        debugLog("Purchase: " + result.getMessage());
        PurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so a repeated result is ignored and a flow
        // started from inside the listener keeps its own listener.
        purchaseListener = null;
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Unbinds from the store; the helper can't be used after this.
     */
    public void dispose() {
        // Cleared first, so any later call throws IllegalStateException from checkSetupDone.
        setupDone = false;
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
        }
        // A null context also makes a late onServiceConnected return without calling the setup
        // listener.
        context = null;
        service = null;
        purchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    private void debugLog(String message) {
        // Messages are dropped unless enableDebugLogging(true) was called.
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
