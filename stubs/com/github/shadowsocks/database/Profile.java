/*
 * Stand-in for the shadowsocks VPN engine's profile (the engine can't run here): one server and how
 * the tunnel uses it.
 */
package com.github.shadowsocks.database;

import java.io.Serializable;

public class Profile implements Serializable {
    /**
     * Fields start as null, 0 or false here, while the shadowsocks Profile starts with defaults;
     * route, remoteDns and proxyApps can be set but not read.
     */
    private long id;
    private String name;
    private String host;
    private int remotePort;
    private String password;
    private String method;
    private String route;
    private String remoteDns;
    private boolean proxyApps;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setRemoteDns(String remoteDns) {
        this.remoteDns = remoteDns;
    }

    public void setProxyApps(boolean proxyApps) {
        this.proxyApps = proxyApps;
    }
}
