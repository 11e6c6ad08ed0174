/*
 * Converts between bytes and Base64 text, using the NO_WRAP flag in both directions.
 */
package com.dalterio.open.common;

import android.util.Base64;

/**
 * Base64 (no line breaks).
 */
public class EncodeUtils {

    public static String base64Encode2String(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String input) {
        // android.util.Base64.decode throws IllegalArgumentException on malformed input rather
        // than returning null.
        return Base64.decode(input, Base64.NO_WRAP);
    }
}
