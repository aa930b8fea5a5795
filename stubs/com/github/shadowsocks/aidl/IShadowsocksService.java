/*
 * Stand-in for the shadowsocks VPN engine's service interface (the engine, a device-level tunnel,
 * can't run here). getState() gives BaseService.State's ordinal: 0 Idle to 4 Stopped.
 */
package com.github.shadowsocks.aidl;

import android.os.RemoteException;

public interface IShadowsocksService {
    int getState() throws RemoteException;

    void registerCallback(IShadowsocksServiceCallback callback);

    void unregisterCallback(IShadowsocksServiceCallback callback);
}
