/*
 * Encodes and decodes strings with RC4Cipher.crypt under one fixed key, using the same call in
 * both directions.
 */
package com.sydefen;

import com.sydefen.utils.RC4Cipher;

public class LTJNYJBase64_RC4 {

    private static final String RC4_KEY = "RC4_KEY_PLACEHOLDER";

    public static String decodeWithRC4(byte[] strInput) {
        return new String(RC4Cipher.crypt(strInput, RC4_KEY));  //RC4解密
    }
    public static byte[] encodeWithRC4(String strInput) {
        return RC4Cipher.crypt(strInput.getBytes(), RC4_KEY);	//RC4加密
    }
}
