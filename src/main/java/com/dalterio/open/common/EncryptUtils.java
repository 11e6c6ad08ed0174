/*
 * Computes an upper-case hex MD5 of a string and encrypts bytes with AES in CBC mode, returning
 * Base64 text. Both methods catch every exception: MD5 then returns "" and AES returns null, so
 * callers must check for these values.
 */
package com.dalterio.open.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests and AES encryption.
 */
public class EncryptUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Upper-case hex MD5 of the UTF-8 bytes; "" on failure. */
    public static String encryptMD5ToString(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0x0f after the shift drops the sign bits of a negative byte. For
                // example, byte 0xA5 (-91) shifts to -6, which masks to 10 and gives 'A'; its low
                // nibble 5 gives '5', so the pair is "A5". The full digest is 32 characters.
                out[2 * i] = HEX[(digest[i] >> 4) & 0x0f];
                out[2 * i + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            return "";
        }
    }

    /** AES/CBC/PKCS5Padding, result in Base64; null on failure. */
    public static String encryptAES2Base64String(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key must be 16, 24 or 32 bytes and the IV 16 bytes; any other length makes init
            // throw, so the method returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // PKCS5 padding rounds the output up to the next multiple of 16 bytes. A 10-byte input
            // therefore becomes 16 bytes before encoding, and an exact 16-byte input becomes 32.
            return EncodeUtils.base64Encode2String(cipher.doFinal(data));
        } catch (Exception e) {
            return null;
        }
    }
}
