/*
 * Immutable host and port pair; SocksSocket opens its TCP connection to exactly this address
 * before the greeting.
 */
package app.core;

/**
 * Address of a SOCKS5 proxy that asks for no authentication.
 */
public class SocksProxy {
    private final String host;
    private final int port;

    public SocksProxy(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
