/*
 * Stand-in for the shadowsocks VPN engine's callback interface (the engine can't run here).
 */
package com.github.shadowsocks.aidl;

public interface IShadowsocksServiceCallback {
    /**
     * state is BaseService.State's ordinal; profileName names the profile the engine runs.
     */
    void stateChanged(int state, String profileName, String msg);
}
