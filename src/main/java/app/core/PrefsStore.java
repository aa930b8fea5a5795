/*
 * Lazily created singleton around one private SharedPreferences file named after the package plus
 * "_preferences". Getters pass their defaults straight through, and the OrEmpty, OrFalse and
 * OrMissing variants fix "", false and -1. Each put call applies its own edit, which updates
 * memory at once and writes to disk in the background.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private static PrefsStore instance;

    private static SharedPreferences sharedPreferences;


    private PrefsStore(Context context) {
        if (sharedPreferences == null) {
            // Only the preferences object is kept; the context passed in is not stored.
            sharedPreferences = context.getApplicationContext().getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
    }

    /**
     * The first caller's context picks the file, and later contexts are ignored.
     */
    public static PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }


    public String getStringOrEmpty(String name) {
        return sharedPreferences.getString(name, "");
    }

    public String getString(String name, String defaultValue) {
        return sharedPreferences.getString(name, defaultValue);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String name, int defaultValue) {
        return sharedPreferences.getInt(name, defaultValue);
    }

    public void putInt(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    public long getLongOrMissing(String name) {
        // -1 marks an absent key, so a stored -1 cannot be told apart from a missing one.
        return sharedPreferences.getLong(name, -1);
    }

    public long getLong(String name, long defaultValue) {
        return sharedPreferences.getLong(name, defaultValue);
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }


    public boolean getBooleanOrFalse(String name) {
        return sharedPreferences.getBoolean(name, false);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return sharedPreferences.getBoolean(name, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
