/*
 * Links the in-process engine binder, BaseService.binder, to one listener at a time. connect
 * registers a callback with the binder and posts onServiceConnected. The callback reposts every
 * state change to the handler. disconnect unregisters the callback and drops the listener, so each
 * connect must be paired with a disconnect. Of the listener's methods, this class calls only
 * onStateChanged and onServiceConnected.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;

/**
 * Connects a screen to the VPN engine: the listener gets the service once connected, then each
 * state change, always on the handler's thread.
 */
public class ServiceConnector {

    public interface StateListener {
        void onStateChanged(BaseService.State state, String profileName, String msg);

        void onServiceConnected(IShadowsocksService service);

        void onServiceIdle();

        void trafficUpdated(long profileId, TrafficStats stats);

        void trafficPersisted(long profileId);

        void onRouteChanged();
    }

    private final Handler handler;
    private StateListener listener;
    private final IShadowsocksServiceCallback callback = new IShadowsocksServiceCallback() {
        @Override
        public void stateChanged(final int state, final String profileName, final String msg) {
            // The engine may call in on any thread, and posting keeps every listener call on the
            // handler's thread.
            handler.post(() -> {
                // The listener is read when the post runs, so an event posted before disconnect
                // but run after it is dropped.
                if (listener != null) {
                    // state is an index into BaseService.State.values(): 0 gives the first
                    // constant, and a value outside the array throws on the handler thread.
                    listener.onStateChanged(BaseService.State.values()[state], profileName, msg);
                }
            });
        }
    };

    /**
     * listenForDeath has no effect: the engine runs in this process and can't die alone.
     */
    public ServiceConnector(Handler handler, boolean listenForDeath) {
        this.handler = handler;
    }

    public void connect(Activity activity, final StateListener listener) {
        // The listener is set before the callback is registered, so the first state change already
        // finds it.
        this.listener = listener;
        BaseService.binder.registerCallback(callback);
        // Posted rather than called directly, so the listener hears of the connection only after
        // connect has returned.
        handler.post(() -> {
            if (this.listener != null) {
                this.listener.onServiceConnected(BaseService.binder);
            }
        });
    }

    public void disconnect(Activity activity) {
        BaseService.binder.unregisterCallback(callback);
        // Clearing the listener also drops events that were posted but have not yet run.
        listener = null;
    }
}
