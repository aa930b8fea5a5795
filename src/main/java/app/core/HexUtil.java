/*
 * Turns an even-length char array of hex digits into bytes, two digits to a byte, with the high
 * digit first. An empty array gives an empty result.
 */
package app.core;

public final class HexUtil {

    /**
     * Two hex digits a byte, either case: "0aFF" gives {0x0A, 0xFF}. An odd length or a non-hex
     * digit throws IllegalArgumentException.
     */
    public static byte[] decodeHex(char[] data) {
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException("Odd number of hex digits");
        }
        byte[] out = new byte[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            // The first digit fills the high four bits: 'a' then 'f' gives 10 << 4 | 15 = 175,
            // which is 0xAF.
            out[i] = (byte) (digit(data[2 * i]) << 4 | digit(data[2 * i + 1]));
        }
        return out;
    }

    private static int digit(char c) {
        // Character.digit returns -1 for anything that is not a base-16 digit, and that is turned
        // into IllegalArgumentException.
        int digit = Character.digit(c, 16);
        if (digit < 0) {
            throw new IllegalArgumentException("Illegal hex digit " + c);
        }
        return digit;
    }
}
