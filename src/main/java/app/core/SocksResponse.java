/*
 * Holds the raw SOCKS reply bytes, keeping the array it is given without copying it.
 */
package app.core;

public class SocksResponse {
    private byte[] data;

    public SocksResponse(byte[] data) {
        this.data = data;
    }
}
