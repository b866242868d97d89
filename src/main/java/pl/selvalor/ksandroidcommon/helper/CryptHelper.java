/*
 * Converts strings to and from Base64 of their UTF-8 bytes. It also encrypts and decrypts them
 * with AES in CBC mode with PKCS5 padding, carrying the ciphertext as Base64. Both AES methods
 * build the same fixed IV and take the key as a string's UTF-8 bytes, so text from one decrypts
 * with the other only under the same key.
 */
package pl.selvalor.ksandroidcommon.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptHelper {

    public static String getEncodedBase64String(final String toEncode) throws UnsupportedEncodingException {
        final byte[] baseBytes = toEncode.getBytes("UTF-8");
        return Base64.encodeToString(baseBytes, Base64.DEFAULT);
    }

    public static String getDecodedBase64String(final String toDecode) throws UnsupportedEncodingException {
        final byte[] decodedBytes = Base64.decode(toDecode, Base64.DEFAULT);
        return new String(decodedBytes, "UTF-8");
    }

    public static String getEncodedAESString(final String toEncode, final String key) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 bytes must number 16, 24 or 32 or init throws, and the IV must be 16
        // bytes for AES.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec("QAZWSXEDCRFVTGBY".getBytes("UTF-8")));
        final byte[] encrypted = cipher.doFinal(toEncode.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String getDecodedAESString(final String toDecode, final String key) throws Exception {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec("QAZWSXEDCRFVTGBY".getBytes("UTF-8")));
        // Input is Base64-decoded before decryption; a wrong key or altered text normally fails in
        // doFinal with a padding error.
        final byte[] decrypted = cipher.doFinal(Base64.decode(toDecode, Base64.DEFAULT));
        return new String(decrypted, "UTF-8");
    }
}
