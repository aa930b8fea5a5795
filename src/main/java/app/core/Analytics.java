/*
 * Sends every event, whichever method is called, to Log.i through the static log. The instance
 * methods and getInstance add nothing but a shared object. getInstance creates that object lazily
 * under the class lock and ignores its context.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Writes each event to the log under the tag "Analytics", its parts joined by " | ".
 */
public class Analytics {
    private static final String TAG = "Analytics";
    private static Analytics instance;

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static void log(String... parts) {
        Log.i(TAG, TextUtils.join(" | ", parts));
    }

    public static void logKey(String key) {
        // logKey("abc") logs the message "key | abc".
        log("key", key);
    }

    public void logEvent(String... parts) {
        log(parts);
    }

    public void sendEvent(String... parts) {
        log(parts);
    }

    public void sendEventWithParam(String... parts) {
        log(parts);
    }

    public void logCustomEvent(String... parts) {
        log(parts);
    }

    public void logAction(String... parts) {
        log(parts);
    }
}
