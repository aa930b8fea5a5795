package app.core;

/**
 * The byte that Socks5Connector writes in the second place of a request.
 */
public interface SocksAuthMethod {
    int getValue();
}
