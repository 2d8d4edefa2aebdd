/*
 * Runs the RC4 key schedule over a fresh 256-entry state on each call, so calls share no state and
 * the same key always yields the same keystream.
 */
package com.sydefen.utils;

import java.nio.charset.StandardCharsets;

/**
 * The RC4 stream cipher of the push server protocol; the same call encrypts and decrypts.
 */
public class RC4Cipher {

    public static byte[] crypt(byte[] data, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // The key bytes repeat in a cycle, e.g. a 3-byte key feeds bytes 0,1,2,0,1,2 and so
            // on.
            j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
        }
        return out;
    }
}
