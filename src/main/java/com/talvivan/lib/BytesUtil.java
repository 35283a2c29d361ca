package com.talvivan.lib;

public class BytesUtil {


    /**
     * Bitwise AND between two byte arrays. The result has the length of the longer array;
     * the bytes beyond the shorter one are left as zero.
     */
    public static byte[] andBytes(byte[] b1, byte[] b2) {
        // Example: {0xFF, 0x0F} with {0x3C} gives {0x3C, 0x00}.
        int maxLength = Math.max(b1.length, b2.length);
        int minLength = Math.min(b1.length, b2.length);
        byte[] result = new byte[maxLength];
        for (int i = 0; i < minLength; i++) {
            result[i] = (byte) (b1[i] & b2[i]);
        }

        return result;
    }
}
