/*
 * Stand-in for the shadowsocks VPN engine (a device-level tunnel, which can't run here). No tunnel
 * is opened: started on a profile it goes Connecting then Connected, stopped it goes Stopping then
 * Stopped, and each change is told to the registered callbacks at once.
 */
package com.github.shadowsocks.bg;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.IShadowsocksServiceCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BaseService {

    public enum State {
        Idle, Connecting, Connected, Stopping, Stopped;

        public boolean getCanStop() {
            return this == Connecting || this == Connected;
        }
    }

    private static State state = State.Idle;
    private static String profileName;
    private static final List<IShadowsocksServiceCallback> callbacks = new CopyOnWriteArrayList<>();

    public static final IShadowsocksService binder = new IShadowsocksService() {
        @Override
        public int getState() {
            return state.ordinal();
        }

        @Override
        public void registerCallback(IShadowsocksServiceCallback callback) {
            callbacks.add(callback);
        }

        @Override
        public void unregisterCallback(IShadowsocksServiceCallback callback) {
            callbacks.remove(callback);
        }
    };

    public static void start(String name) {
        profileName = name;
        change(State.Connecting);
        change(State.Connected);
    }

    public static void stop() {
        change(State.Stopping);
        change(State.Stopped);
    }

    private static void change(State newState) {
        state = newState;
        // Every callback hears each change at once on the calling thread with msg always null;
        // nothing passes through a service or binder thread as it would in shadowsocks.
        for (IShadowsocksServiceCallback callback : callbacks) {
            callback.stateChanged(newState.ordinal(), profileName, null);
        }
    }
}
