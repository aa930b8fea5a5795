/*
 * Opens a TCP connection to the proxy in the superclass constructor, then runs the SOCKS5
 * handshake on that same socket before the constructor returns. The greeting offers only the
 * no-authentication method, and Socks5Connector then sends the connect request for host:port. Any
 * failure closes the socket before throwing, so a failed constructor leaves no open connection.
 */
package app.core;

import com.tools.dminibrowser.socks5client.SocksException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A socket to host:port through a SOCKS5 proxy: once made, its streams carry the target's bytes.
 */
public class SocksSocket extends Socket {
    private static final int SOCKS_VERSION = 5;
    private static final int NO_AUTHENTICATION = 0;
    private static final int CONNECT = 1;

    public SocksSocket(SocksProxy proxy, String host, int port) throws IOException {
        super(proxy.getHost(), proxy.getPort());
        OutputStream out = getOutputStream();
        InputStream in = getInputStream();
        // Greeting: one method offered, no authentication.
        out.write(new byte[]{SOCKS_VERSION, 1, NO_AUTHENTICATION});
        out.flush();
        // The reply is two bytes, version then chosen method. End of stream reads as -1 and fails
        // the check. If the first byte is wrong, the second is not read.
        if (in.read() != SOCKS_VERSION || in.read() != NO_AUTHENTICATION) {
            close();
            throw new SocksException("SOCKS server refused a connection without authentication");
        }
        try {
            // The lambda implements SocksAuthMethod and reports the method just agreed in the
            // greeting.
            new Socks5Connector().connectHost(this, () -> NO_AUTHENTICATION, host, port, CONNECT);
        } catch (IOException e) {
            close();
            throw e;
        }
    }
}
