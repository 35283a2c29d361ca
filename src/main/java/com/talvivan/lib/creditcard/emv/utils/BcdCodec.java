/*
 * Turns packed BCD bytes into space-separated digit pairs for display.
 */
package com.talvivan.lib.creditcard.emv.utils;

/**
 * Packed BCD (two digits a byte) as text.
 */
public class BcdCodec {

    /** One two-digit group a byte, space-separated: 25 12 31 gives "25 12 31". */
    public static String toBcdString(byte[] bcd) {
        StringBuilder text = new StringBuilder();
        for (byte b : bcd) {
            if (text.length() > 0) {
                text.append(' ');
            }
            // The mask drops the sign bits that shifting a negative byte brings in: 0x95 gives 9
            // then 5.
            text.append((b >> 4) & 0x0F).append(b & 0x0F);
        }
        return text.toString();
    }
}
