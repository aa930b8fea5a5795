/*
 * Stand-in for the Crashlytics crash reporter (its server can't be had here): an exception goes
 * to the log instead.
 */
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
