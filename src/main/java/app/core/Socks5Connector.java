/*
 * Builds and sends a SOCKS5 request for a target given either as an IP address or as a host name,
 * then reads and checks the server's reply. Each connect path writes one request to the socket's
 * output stream and hands the input stream to readReply. readReply returns the raw reply bytes or
 * throws on a non-zero status. The socket must already be connected to the proxy.
 */
package app.core;

import com.tools.dminibrowser.socks5client.ProtocolErrorException;
import com.tools.dminibrowser.socks5client.SocksException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Socks5Connector implements SocksConnector {
    @Override
    public SocksResponse connectInet(Socket socket, SocksAuthMethod auth, InetAddress inetAddress, int port, int command) throws SocksException, IOException {
        // Wraps the address and port so both IP paths share connectSocket.
        return this.connectSocket(socket, auth, new InetSocketAddress(inetAddress, port), command);
    }

    @Override
    public SocksResponse connectSocket(Socket socket, SocksAuthMethod auth, SocketAddress socketAddress, int command) throws SocksException, IOException {
        // Only InetSocketAddress is accepted, because the raw address bytes are needed below.
        if (!(socketAddress instanceof InetSocketAddress)) {
            throw new IllegalArgumentException("Unsupported address type");
        }
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();

        byte[] request;
        int offset;
        InetSocketAddress inetAddress = (InetSocketAddress) socketAddress;
        // A 4-byte address is IPv4 (type 1) and a 16-byte address is IPv6 (type 4); any other
        // length is rejected.
        byte[] dstaddr = inetAddress.getAddress().getAddress();
        byte atype;
        if (dstaddr.length == 4) {
            atype = 1;
            request = new byte[4 + dstaddr.length + 2];
            offset = 4;
        } else {
            if (dstaddr.length != 16) {
                throw new SocksException("Address error");
            }
            atype = 4;
            request = new byte[4 + dstaddr.length + 2];
            offset = 4;
        }

        int port = inetAddress.getPort();
        // Layout: version 5, command, zero, address type, address, then two port bytes. IPv4
        // gives 10 bytes and IPv6 gives 22.
        request[0] = 5;
        request[1] = (byte) command;
        request[2] = 0;
        request[3] = atype;
        System.arraycopy(dstaddr, 0, request, offset, dstaddr.length);
        // The port is written big-endian: 8080 is 0x1F90, giving the byte 0x1F and then 0x90.
        request[offset + dstaddr.length + 0] = (byte) ((port & 0xFF00) >> 8);
        request[offset + dstaddr.length + 1] = (byte) (port & 0x00FF);
        out.write(request);
        out.flush();
        return readReply(in);
    }

    @Override
    public SocksResponse connectHost(Socket socket, SocksAuthMethod auth, String hostname, int port, int command) throws SocksException, IOException {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        // Host name bytes come from the platform default charset. The request puts address type 3
        // and a length byte before the name, so an 11-byte name makes a request of 5+11+2 = 18
        // bytes.
        int length = hostname.getBytes().length;
        byte[] request = new byte[1 + 1 + 1 + 1 + 1 + length + 2];
        request[0] = 5;
        request[1] = (byte) command;
        request[2] = 0;
        request[3] = 3;
        request[4] = (byte) length;
        System.arraycopy(hostname.getBytes(), 0, request, 5, length);
        request[5 + length + 0] = (byte) ((port & 0xFF00) >> 8);
        request[5 + length + 1] = (byte) (port & 0x00FF);
        out.write(request);
        out.flush();
        return readReply(in);

    }


    /**
     * Reads one reply: four header bytes, the last being the address type, then the address and
     * port for that type. A reply cut short throws EOFException.
     */
    public SocksResponse readReply(InputStream in) throws SocksException, IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        int i = 0;
        for (int j = 0; j < 4; j++) {
            i = readByte(in);
            bo.write(i);
        }

        // After the loop, i holds the fourth header byte, which is the address type.
        byte type = (byte) i;
        int len;
        switch (type) {
            case 1: // IPV4
                // IPv4: four address bytes plus two port bytes.
                for (i = 0; i < 6; i++) {
                    bo.write(readByte(in));
                }
                break;
            case 3: // Domain
                // Domain: a length byte, then that many name bytes plus two port bytes. A 9-byte
                // name makes the reply 4+1+9+2 = 16 bytes.
                len = readByte(in);
                bo.write(len);
                for (i = 0; i < len + 2; i++) {
                    bo.write(readByte(in));
                }
                break;
            case 4: // IPV6
                // IPv6: sixteen address bytes plus two port bytes.
                for (i = 0; i < 18; i++) {
                    bo.write(readByte(in));
                }
                break;
            default:
                throw new ProtocolErrorException("Address type not support, type value: " + type);
        }
        byte[] reply = bo.toByteArray();

        byte[] bindinfoAddress = new byte[2];

        if (reply[3] == 1) {
            byte[] ipv4 = new byte[4];
            System.arraycopy(reply, 3 + 1, ipv4, 0, ipv4.length);
            ByteUtils.toUnsignedInt(ipv4[0]);
            ByteUtils.toUnsignedInt(ipv4[1]);
            ByteUtils.toUnsignedInt(ipv4[2]);
            ByteUtils.toUnsignedInt(ipv4[3]);
            bindinfoAddress[0] = reply[3 + 5];
            bindinfoAddress[1] = reply[3 + 6];
        } else if (reply[3] == 3) {

            len = reply[4] & 0xFF;
            byte[] domain = new byte[len];
            System.arraycopy(reply, 4, domain, 0, len);
            bindinfoAddress[0] = reply[len + 4];
            bindinfoAddress[1] = reply[len + 5];

        } else if (reply[3] == 4) {
            len = reply[4];
            byte[] ipv6 = new byte[16];
            for (i = 0; i < ipv6.length; i++) {
                ipv6[i] = reply[3 + 1 + i];
            }

        }

        // Check reply code
        if (reply[1] != 0) {
            // The status is checked only after the whole reply is read, so the stream ends up past
            // the reply even when this throws.
            throw SocksException.serverReplyException(reply[1]);
        }
        // The response keeps the full reply, including the header and the bound address.
        return new SocksResponse(reply);
    }

    private static int readByte(InputStream in) throws IOException {
        // read() returns -1 at the end of the stream; turning that into an exception keeps -1 from
        // being stored as a byte.
        int b = in.read();
        if (b < 0) {
            throw new EOFException("SOCKS reply ended early");
        }
        return b;
    }
}
