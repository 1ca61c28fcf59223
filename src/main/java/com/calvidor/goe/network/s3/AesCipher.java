/*
 * Decrypts Base64 text with AES in ECB mode and PKCS5 padding and returns the plaintext as a
 * String in the platform default charset. decrypt uses the key in KEY_STRING, and decryptWithKey
 * takes a Base64 key from the caller. Both build the key through buildKey.
 * AwsTokenInfo.parseResult is the caller of decrypt.
 */
package com.calvidor.goe.network.s3;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private static final String KEY_STRING = "n2Jycivne7VGAQr38THzLQ==";

    public static String decrypt(String encryptedString)
            throws IllegalBlockSizeException, InvalidKeyException,
            BadPaddingException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        byte[] decode_key = Base64.decode(KEY_STRING, Base64.DEFAULT);
        Key secretKey = buildKey(decode_key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // The input is Base64-decoded before doFinal. A wrong key or corrupted text usually fails
        // with BadPaddingException, and a length that is not a multiple of 16 bytes fails with
        // IllegalBlockSizeException.
        byte[] decrypted = cipher.doFinal(Base64.decode(encryptedString, Base64.DEFAULT));
        return new String(decrypted);
    }

    public static String decryptWithKey(String encryptedString,String key)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        byte[] decode_key = Base64.decode(key, Base64.DEFAULT);
        Key secretKey = buildKey(decode_key);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decrypted = cipher
                .doFinal(Base64.decode(encryptedString, Base64.DEFAULT));
        return new String(decrypted);
    }

    /**
     * Wraps the raw bytes without checking their length. Cipher.init throws InvalidKeyException
     * later if the length is not an AES key size.
     */
    public static Key buildKey(byte[] key) {
        return new SecretKeySpec(key, "AES");
    }
}
