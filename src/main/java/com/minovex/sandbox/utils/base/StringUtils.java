/*
 * Turns strings into fixed-length lowercase hex MD5 digests used as keys.
 */
package com.minovex.sandbox.utils.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String hashing.
 */
public class StringUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null stays null.
     */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            // MD5 is one of the digests every Java platform must provide, so the catch below is
            // not expected to run.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The & 0xf masks undo sign extension: byte 0xA3 is -93, -93 >> 4 is -6, whose low
                // four bits are 0xA, so the byte gives "a3"; 16 digest bytes make 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The storage key of a url or id: its hash, so keys have one length and no special characters.
     */
    public static String toKey(String text) {
        return hash(text);
    }
}
