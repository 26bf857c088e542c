/* Stand-in for the OLAP administration server's password utility (com.essbase.eas.utils.Encryption): the stand-in's own reversible scheme, not the product's. */
package com.essbase.eas.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes a text as "{b64}" + Base64 of its UTF-8 bytes, and back.
 */
public class Encryption {
    private static final String PREFIX = "{b64}";

    public static String encrypt(String text) {
        return PREFIX + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Fails (IllegalArgumentException) on a text that encrypt did not make. */
    public static String decrypt(String text) {
        if (!text.startsWith(PREFIX))
            throw new IllegalArgumentException("Not an encrypted text");
        return new String(Base64.getDecoder().decode(text.substring(PREFIX.length())), StandardCharsets.UTF_8);
    }
}
