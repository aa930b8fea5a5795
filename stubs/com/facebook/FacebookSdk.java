/*
 * Stand-in for the Facebook SDK (its servers can't be had here): it only keeps the application
 * context that sdkInitialize is given.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        // Returns null before sdkInitialize here, whereas the Facebook SDK throws.
        return applicationContext;
    }
}
