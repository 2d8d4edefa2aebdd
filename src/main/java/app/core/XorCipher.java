/*
 * XORs bytes with a repeating key, each key byte first raised by 25. The string method copies its
 * input into a 16-byte buffer and passes it through xor with a fixed key.
 */
package app.core;

public class XorCipher {

    public static byte[] xor(byte[] data, int resultLens, int dataLens, byte[] key) {
        if (key.length == 0) {
            return null;
        }

        byte[] newData = new byte[resultLens];

        int keyLen = key.length;
        int index = -1;

        for (int i = 0; i < dataLens; i++) {
            byte v = data[i];
            // index cycles through the key: with a 3-byte key it goes 0, 1, 2, 0, 1. Bytes from
            // dataLens up to resultLens stay zero.
            if (index < keyLen - 1) {
                index++;
            } else {
                index = 0;
            }
            // Example: data byte 0x41 with key byte 0x10 gives 0x10 + 25 = 0x29, then 0x41 ^ 0x29
            // = 0x68.
            newData[i] = (byte) (v ^ (key[index] + 25));
        }
        return newData;
    }

    public static byte[] obfuscate(String bellGw) {
        int dataLens = 16;
        byte[] data = new byte[dataLens];

        byte[] bellGwBytes = bellGw.getBytes();
        int bellGwLen = bellGw.length();
        for (int i = 0; i < bellGwLen; i++) {
            data[i] = bellGwBytes[i];
        }
        if (bellGwLen < dataLens) {
            data[bellGwLen] = 0;
        }

        byte[] key = "YOUR_XOR_KEY".getBytes();

        return xor(data, dataLens, bellGwLen, key);
    }
}
