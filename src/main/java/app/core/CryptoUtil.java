/*
 * Decrypts one whole message in a single doFinal call, with a fresh Cipher each time, so callers
 * share no state.
 */
package app.core;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

    /**
     * AES in CBC mode with PKCS5 padding; the key length (16, 24 or 32 bytes) picks AES-128, 192 or
     * 256. A wrong key or IV usually fails on the padding and throws.
     */
    public static byte[] decrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // CBC needs a 16-byte IV; an IV of any other length makes init throw before any data is
        // read.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}
