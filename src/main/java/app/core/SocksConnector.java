/*
 * Offers three ways to name the target: an InetAddress with a port, a SocketAddress, or a host
 * name with a port. All three take the socket, the agreed method and the command code, and return
 * the proxy's reply. SocksSocket passes 1 for CONNECT.
 */
package app.core;

import com.tools.dminibrowser.socks5client.SocksException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * Sends a connection request over a socket already connected to a SOCKS proxy and reads its reply.
 */
public interface SocksConnector {
    SocksResponse connectInet(Socket socket, SocksAuthMethod auth, InetAddress inetAddress, int port, int command) throws SocksException, IOException;

    SocksResponse connectSocket(Socket socket, SocksAuthMethod auth, SocketAddress socketAddress, int command) throws SocksException, IOException;

    SocksResponse connectHost(Socket socket, SocksAuthMethod auth, String hostname, int port, int command) throws SocksException, IOException;
}
