/*
 * Widens a byte without sign extension: (byte) -1 gives 255.
 */
package app.core;

public final class ByteUtils {

    /**
     * 0 to 255, so (byte) 0xC0 gives 192.
     */
    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }
}
