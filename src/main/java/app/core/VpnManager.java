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
     * The screen the engine opens from its notification.
     */
    private static Class<?> configureClass;
    private static long profileId;

    public static void init(Application application, Class<?> configureClassTag) {
        app = application;
        configureClass = configureClassTag;
    }

    public static void switchProfile(long id) {
        profileId = id;
    }

    /**
     * Starts the engine on the profile last switched to.
     */
    public static void startService() {
        String name = null;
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
