/*
 * Relays every broadcast it receives to one listener and ignores the intent's contents, so which
 * broadcasts arrive depends on the filter it is registered with.
 */
package com.tools.dminibrowser.utils.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the store's "com.android.vending.billing.PURCHASES_UPDATED" broadcast, sent when purchases
 * change outside the app.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface BroadcastListener {
        void onBillingBroadcast();
    }

    private final BroadcastListener listener;

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onBillingBroadcast();
    }
}
