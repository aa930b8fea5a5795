/*
 * Stand-in for Firebase Remote Config (the Firebase service can't be had here). Defaults come from
 * an XML resource of <entry><key/><value/></entry> elements; the values the service holds are none
 * unless a test gives some with setServerValue. fetch() copies them, activateFetched() puts them in
 * use. Getters fall back to the defaults, then to "", 0, false and 0.0.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> serverValues = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * A value the service holds; for tests.
     */
    public static synchronized void setServerValue(String key, String value) {
        serverValues.put(key, value);
    }

    /**
     * Settings are ignored here, while Firebase applies them; there, developer mode lifts the
     * limit on how often fetch runs.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = application().getResources().getXml(resourceId)) {
            String key = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    defaults.put(key, parser.getText());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable defaults resource " + resourceId, e);
        }
    }

    /**
     * This completes at once with only the setServerValue values, while Firebase's fetch contacts
     * the service and completes later.
     */
    public Task<Void> fetch() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        synchronized (FirebaseRemoteConfig.class) {
            fetched = new HashMap<>(serverValues);
        }
        source.setResult(null);
        return source.getTask();
    }

    /**
     * False when there was nothing fetched to activate.
     */
    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Only "true", in any case, counts as true here, while Firebase also accepts values such as
     * "1", "yes" and "on".
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key).trim());
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    /**
     * Firebase takes the application from its own start-up; this stand-in asks the framework.
     */
    private static Context application() throws Exception {
        return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
