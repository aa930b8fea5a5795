/*
 * Supplies the method code of one byte through getValue; in SOCKS5, 0 means no authentication.
 */
package app.core;

/**
 * The authentication method agreed with the proxy in the greeting; a SOCKS5 request does not carry it.
 */
public interface SocksAuthMethod {
    int getValue();
}
