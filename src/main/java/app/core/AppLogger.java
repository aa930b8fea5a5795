/*
 * Static logging front end that writes messages to Android's log under the image loader's tag.
 * Debug output is dropped unless it is switched on through setDebugEnabled.
 */
package app.core;

import android.util.Log;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class AppLogger {

    private static volatile boolean enabled = true;
    /**
     * Starts false, so d() prints nothing until setDebugEnabled(true) is called.
     */
    private static volatile boolean debugEnabled = false;

    public static void setDebugEnabled(boolean debugEnabled) {
        AppLogger.debugEnabled = debugEnabled;
    }

    public static void d(String message, Object... args) {
        if (debugEnabled) {
            log(Log.DEBUG, null, message, args);
        }
    }

    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void logException(Throwable exception) {
            log(Log.ERROR, exception,null);
    }
    public static void e(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }
    private static void log(int priority, Throwable exception, String message, Object... args) {
        if (!enabled) {
            return;
        }

        // String.format runs only when arguments are given, so a message with a stray percent sign
        // and no arguments is printed as it is.
        if (args.length > 0) {
            message = String.format(message, args);
        }

        if (exception != null) {
            if (message == null) {
                message = exception.getMessage();
            }
            // The stack trace goes on the lines after the message, in the same log entry.
            message = String.format("%1$s\n%2$s", message, Log.getStackTraceString(exception));
        }

        Log.println(priority, ImageLoader.TAG, message);
    }
}
