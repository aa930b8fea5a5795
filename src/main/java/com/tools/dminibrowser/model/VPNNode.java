/*
 * Plain mutable holder for one server entry. Every field starts null or false and is set through
 * its setter with no checks, so a node can be read while only partly filled. Nothing here parses
 * or validates the connection fields.
 */
package com.tools.dminibrowser.model;

/**
 * One server of the list. Equality is identity, so two nodes with the same fields are two keys.
 */
public class VPNNode {
    private String countryCode;
    private String regionName;
    private String ip;
    /**
     * The port is kept as text, so whoever connects with it must parse it, and nothing here checks
     * that it is a number.
     */
    private String port;
    private String password;
    private String method;
    /**
     * A UI flag stored on the model; nothing here ensures that only one node in a list is
     * selected.
     */
    private boolean selected;
    /* The "select fastest" entry, which stands for no particular server */
    private boolean random;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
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

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isRandom() {
        return random;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }
}
