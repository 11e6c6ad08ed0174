package com.dalterio.framework.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Symmetric protocol encoding: the UTF-8 text is XORed with a key stream (SHA-256 of key + block
 * counter) and written as standard Base64. decode reverses it and accepts missing '=' padding.
 * Pure Java, so the stand-in server can use it too.
 */
public class KeyCodec {

    public static String encode(String text, String key) {
        byte[] data = xor(text.getBytes(StandardCharsets.UTF_8), key);
        return Base64.getEncoder().encodeToString(data);
    }

    public static String decode(String text, String key) {
        byte[] data = xor(Base64.getDecoder().decode(text.trim()), key);
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = (key == null ? "" : key).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] block = null;
            for (int i = 0; i < data.length; i++) {
                int pos = i % 32;
                if (pos == 0) {
                    sha.update(keyBytes);
                    int counter = i / 32;
                    sha.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter});
                    block = sha.digest();
                }
                out[i] = (byte) (data[i] ^ block[pos]);
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
