/*
 * Keeps the chosen profile id in static state and starts or stops the in-process engine through
 * BaseService. switchProfile must come before startService, which looks the id up in ProfileStore
 * and passes the profile's name.
 */
package app.core;

import android.app.Application;

import com.github.shadowsocks.bg.BaseService;
import com.github.shadowsocks.database.Profile;

/**
 * The app's hold on the VPN engine: which stored profile it runs, and starting and stopping it.
 */
public final class VpnManager {
    /**
     * Set by init, once per process; null until then.
     */
    public static Application app;
    /**
     * Starts at 0, an id createProfile never assigns, so before any switchProfile no stored
     * profile matches.
     */
    private static long profileId;

    /**
     * configureClass is the screen the engine's notification would open; the in-process engine
     * shows no notification.
     */
    public static void init(Application application, Class<?> configureClass) {
        app = application;
    }

    public static void switchProfile(long id) {
        profileId = id;
    }

    /**
     * Starts the engine on the profile last switched to.
     */
    public static void startService() {
        String name = null;
        // Reads the whole stored list each time; if no id matches, name stays null and null is
        // passed to BaseService.start.
        for (Profile profile : ProfileStore.getAllProfiles()) {
            if (profile.getId() == profileId) {
                name = profile.getName();
            }
        }
        BaseService.start(name);
    }

    public static void stopService() {
        BaseService.stop();
    }
}
