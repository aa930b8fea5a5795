/*
 * Stand-in for the shadowsocks VPN engine's traffic figures (the engine can't run here, so it
 * reports none).
 */
package com.github.shadowsocks.aidl;

public class TrafficStats {
}
