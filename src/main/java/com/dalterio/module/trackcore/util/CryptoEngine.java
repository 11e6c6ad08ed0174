package com.dalterio.module.trackcore.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Symmetric codec of the offline track cache: the UTF-8 text is XORed with the SHA-256 of the key
 * (repeated) and written as one line of Base64. decrypt(encrypt(s, k), k) gives s back.
 */
public final class CryptoEngine {

    private CryptoEngine() {
    }

    public static String encrypt(String plain, String key) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        byte[] data = xor(plain.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * @return the plain text, or "" when cipher is empty or not Base64
     */
    public static String decrypt(String cipher, String key) {
        if (TextUtils.isEmpty(cipher)) {
            return "";
        }
        try {
            byte[] data = Base64.decode(cipher.trim(), Base64.NO_WRAP);
            return new String(xor(data, key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(byte[] data, String key) {
        byte[] pad;
        try {
            pad = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ pad[i % pad.length]);
        }
        return out;
    }
}
