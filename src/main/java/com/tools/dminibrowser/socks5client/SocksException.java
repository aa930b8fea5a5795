/*
 * An IOException subtype for SOCKS failures, so socket code's IOException handling covers it too.
 */
package com.tools.dminibrowser.socks5client;

import java.io.IOException;

public class SocksException extends IOException {

    public SocksException(String message) {
        super(message);
    }

    /**
     * For a non-zero reply code of a SOCKS5 server, such as 5 for a refused connection.
     */
    public static SocksException serverReplyException(byte reply) {
        // Masking reads the byte as unsigned, so (byte) 0xFF reports 255 rather than -1.
        return new SocksException("SOCKS server replied with error code " + (reply & 0xFF));
    }
}
