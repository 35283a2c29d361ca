/*
 * Converts between bytes and hex text with Apache Commons Codec, writing upper case.
 */
package com.talvivan.lib.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * Upper-case hex text of bytes and back.
 */
public class HexUtils {

    public static String toHex(byte[] data) {
        return new String(Hex.encodeHex(data, false));
    }

    public static byte[] fromHex(String hex) {
        try {
            return Hex.decodeHex(hex.toCharArray());
        } catch (DecoderException e) {
            // Malformed hex, such as an odd length or a non-hex character, surfaces as an
            // unchecked IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    public static byte[] hexToBytes(String hex) {
        return fromHex(hex);
    }
}
