/*
 * Hashes a byte array with MD5 through MessageDigest and turns the digest into a fixed-width hex
 * string.
 */
package com.calvidor.goe.network.s3;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    /** The MD5 of the bytes as 32 lower-case hex digits. */
    public static String md5(byte[] bytes) {
        try {
            // BigInteger drops leading zero bytes and %032x pads them back, so a digest that
            // starts with 0x0a still gives 32 digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this exception is wrapped as unchecked
            // rather than passed to callers.
            throw new IllegalStateException(e);
        }
    }
}
