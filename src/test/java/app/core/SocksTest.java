/*
 * Checks the SOCKS5 client in two ways. One test runs a real SocksSocket through a one-connection
 * SOCKS5 server on a background thread, on to a loopback HTTP server. The others give
 * Socks5Connector canned replies and capture the request bytes it writes. socksServer records the
 * request header and tail into the caller's array, and the test reads that array only after the
 * whole response has arrived. requestFor hands the connector a Socket whose streams are in-memory
 * buffers, so those calls never touch the network.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.tools.dminibrowser.socks5client.ProtocolErrorException;
import com.tools.dminibrowser.socks5client.SocksException;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SocksTest {
    private static final byte[] SUCCESS = {5, 0, 0, 1, 127, 0, 0, 1, 0, 80};

    /**
     * A one-connection SOCKS5 server: it checks the greeting and the CONNECT request for a host
     * name, then relays bytes between the client and that host.
     */
    private static ServerSocket socksServer(byte[][] request) throws Exception {
        // Port 0 makes the system pick a free port, read back later through getLocalPort. A
        // backlog of 1 and the loopback address keep the server to this one local client.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket client = listener.accept()) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                OutputStream out = client.getOutputStream();
                byte[] greeting = new byte[3];
                in.readFully(greeting);
                // Version 5, one method offered, method 0, answered with 5,0. A failed assertion
                // here is thrown on the server thread and swallowed by the catch below, so the
                // test sees it only as the client's handshake failing.
                assertArrayEquals(new byte[]{5, 1, 0}, greeting);
                out.write(new byte[]{5, 0});
                byte[] header = new byte[5];
                in.readFully(header);
                // For address type 3, header[4] is the host-name length; the extra 2 bytes are the
                // port that follows the name.
                byte[] rest = new byte[header[4] + 2];
                in.readFully(rest);
                // Stored before the target connection opens, so the request can be asserted
                // whatever happens during the relay.
                request[0] = header;
                request[1] = rest;
                String host = new String(rest, 0, header[4], StandardCharsets.US_ASCII);
                // The port is the two bytes after the name, high byte first: 0x1F, 0x90 gives
                // 8080. The 0xFF masks stop sign extension of bytes above 127.
                try (Socket target = new Socket(host, (rest[header[4]] & 0xFF) << 8 | rest[header[4] + 1] & 0xFF)) {
                    // The success reply goes out only after the target connection is open. If that
                    // connection fails, the client socket is closed without any reply.
                    out.write(SUCCESS);
                    // Client-to-target copying runs on its own thread while this thread copies
                    // target-to-client. Try-with-resources closes both sockets once the target
                    // side ends.
                    Thread upstream = new Thread(() -> relay(in, target));
                    upstream.start();
                    relay(target.getInputStream(), client);
                }
            } catch (Exception ignored) {
            }
        }).start();
        return listener;
    }

    /**
     * Copies until the source reaches end of stream, then half-closes the destination so its peer
     * sees end of stream while the other direction keeps flowing. Any error just ends the copy.
     */
    private static void relay(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (Exception ignored) {
        }
    }

    @Test
    public void aSocksSocketReachesAnHttpServerThroughTheProxy() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] page = "<html>a page through the proxy</html>".getBytes(StandardCharsets.UTF_8);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        http.start();
        byte[][] request = new byte[2][];
        try (ServerSocket proxy = socksServer(request);
             SocksSocket socket = new SocksSocket(new SocksProxy("127.0.0.1", proxy.getLocalPort()),
                     "127.0.0.1", http.getAddress().getPort())) {
            // With Connection: close the HTTP server closes after the body, so readAllBytes
            // returns once the relay passes on that end of stream.
            socket.getOutputStream().write("GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n".getBytes());
            String response = new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(response, response.startsWith("HTTP/1.1 200"));
            assertTrue(response, response.endsWith("<html>a page through the proxy</html>"));
            // Version 5, CONNECT, reserved 0, address type 3 (a host name) of 9 bytes.
            assertArrayEquals(new byte[]{5, 1, 0, 3, 9}, request[0]);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void repliesWithAnErrorCodeOrAnUnknownAddressTypeFail() throws Exception {
        Socks5Connector connector = new Socks5Connector();
        try {
            // The second byte, 5, is the reply status, and any non-zero status must become a
            // SocksException that names the code.
            connector.readReply(new ByteArrayInputStream(new byte[]{5, 5, 0, 1, 127, 0, 0, 1, 0, 80}));
            fail();
        } catch (SocksException e) {
            assertEquals("SOCKS server replied with error code 5", e.getMessage());
        }
        try {
            // Status 0 but address type 9, which is none of 1, 3 or 4. The reply stops right after
            // that byte, so the error must come from the type check before any address is read.
            connector.readReply(new ByteArrayInputStream(new byte[]{5, 0, 0, 9}));
            fail();
        } catch (ProtocolErrorException e) {
            assertTrue(e.getMessage().contains("9"));
        }
    }

    /**
     * The request bytes written for a reply of SUCCESS, as SocksSocket calls the connector.
     */
    private static byte[] requestFor(SocksConnectorCall call) throws Exception {
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // An unconnected Socket whose streams are replaced: reads return SUCCESS and writes
        // collect in written.
        Socket socket = new Socket() {
            @Override
            public InputStream getInputStream() {
                return new ByteArrayInputStream(SUCCESS);
            }

            @Override
            public OutputStream getOutputStream() {
                return written;
            }
        };
        // The connector gets an already-open socket and writes only the request, so the captured
        // bytes begin at the version byte with no greeting before them.
        call.connect(new Socks5Connector(), socket, () -> 0);
        return written.toByteArray();
    }

    private interface SocksConnectorCall {
        void connect(Socks5Connector connector, Socket socket, SocksAuthMethod auth) throws Exception;
    }

    @Test
    public void requestsCarryTheAddressAndTheBigEndianPort() throws Exception {
        // IPv4 request: 5, 1, 0, type 1, the four address bytes, then 8080 = 0x1F90 written high
        // byte first.
        assertArrayEquals(new byte[]{5, 1, 0, 1, (byte) 192, 0, 2, 7, 0x1F, (byte) 0x90},
                requestFor((c, s, a) -> c.connectInet(s, a, InetAddress.getByName("192.0.2.7"), 8080, 1)));
        byte[] v6 = requestFor((c, s, a) -> c.connectSocket(s, a, new InetSocketAddress(InetAddress.getByName("::1"), 443), 1));
        // IPv6 request: 4 header bytes, 16 address bytes and 2 port bytes make 22. ::1 ends with
        // byte 1 at index 19, and 443 = 0x01BB.
        assertEquals(22, v6.length);
        assertArrayEquals(new byte[]{5, 1, 0, 4}, Arrays.copyOf(v6, 4));
        assertEquals(1, v6[19]);
        assertArrayEquals(new byte[]{1, (byte) 0xBB}, Arrays.copyOfRange(v6, 20, 22));
        byte[] host = requestFor((c, s, a) -> c.connectHost(s, a, "example.com", 443, 1));
        // Host request: 5 header bytes ending in the length 11, the 11 ASCII name bytes, then the
        // port, so 5 + 11 + 2 = 18.
        assertEquals(18, host.length);
        assertArrayEquals(new byte[]{5, 1, 0, 3, 11}, Arrays.copyOf(host, 5));
        assertEquals("example.com", new String(host, 5, 11, StandardCharsets.US_ASCII));
        assertArrayEquals(new byte[]{1, (byte) 0xBB}, Arrays.copyOfRange(host, 16, 18));
    }
}
