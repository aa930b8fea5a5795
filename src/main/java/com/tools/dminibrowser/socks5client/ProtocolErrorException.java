/*
 * A subtype of SocksException, so handlers for SocksException or IOException also catch it.
 */
package com.tools.dminibrowser.socks5client;

/**
 * A reply that breaks the SOCKS5 protocol, such as an unknown address type.
 */
public class ProtocolErrorException extends SocksException {

    public ProtocolErrorException(String message) {
        super(message);
    }
}
