/*
 * Turns a path into a hexadecimal MD5 digest string for use as a file name.
 */
package com.cydelor.render.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PathHasher {
    private PathHasher() {
    }

    /** A file-name-safe name for a path: the MD5 of its UTF-8 bytes in hex. */
    public static String hash(String path) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff and formatting with %02x gives two lowercase hex digits per
                // byte, so the 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable, this falls back to the String hashCode in hex, which is at
            // most 8 characters.
            return Integer.toHexString(path.hashCode());
        }
    }
}
