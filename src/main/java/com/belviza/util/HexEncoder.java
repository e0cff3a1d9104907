package com.belviza.util;

public class HexEncoder {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private HexEncoder() {
    }

    /**
     * bytes as lower-case hex, two digits a byte
     */
    public static String encode(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // High nibble first. The & 0x0f drops the sign extension of negative bytes, so (byte)
            // 0xAB gives "ab".
            out[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
