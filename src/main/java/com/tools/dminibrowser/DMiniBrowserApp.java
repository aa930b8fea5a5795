/*
 * Application entry point. It keeps itself as the process-wide context that getContext returns,
 * initialises the Facebook SDK and asks VPNActivity to reconnect.
 */
package com.tools.dminibrowser;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.tools.dminibrowser.ui.activity.vpn.VPNActivity;

public class DMiniBrowserApp extends Application {
    /**
     * Full-screen ads shown so far; the connected-screen ad shows only once this is above zero.
     */
    public static int fullAdCount = 0;

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate, so getContext, which ProfileStore uses, returns non-null from
        // here on and null before.
        context = this;
        FacebookSdk.sdkInitialize(this);
        VPNActivity.autoReconnect(this, this);
    }
}
