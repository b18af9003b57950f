/*
 * Hashes text as its UTF-8 bytes into a 32-character lower-case hex string.
 */
package com.cydelor.advanceditor.editbase.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
    private HashUtil() {
    }

    /** The MD5 of the text in lower-case hex. */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // String.valueOf turns null into "null", so a null text hashes those four characters.
            // %02x keeps leading zeros, so byte 10 gives "0a".
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required algorithm of the Java platform, so this path is not expected.
            throw new IllegalStateException(e);
        }
    }
}
