/*
 * Splits a short command APDU into header, Lc, data and Le by its length alone. Five bytes mean
 * header plus Le; more bytes mean Lc and data, and a byte after the data is Le. The header getters
 * read straight from the array, while the body getters return fields set once in the constructor.
 */
package com.talvivan.lib.crypto;

import java.util.Arrays;

/**
 * A short command APDU split into its fields (ISO 7816-4 cases 1 to 4).
 */
public class ApduCommand {

    private final byte[] apdu;
    private int lc;
    private byte[] data = new byte[0];
    private int le;

    public ApduCommand(byte[] apdu) {
        this.apdu = apdu;
        // A four-byte command (case 1) leaves Lc and Le at 0 and data empty.
        if (apdu.length == 5) {
            le = lengthOf(apdu[4]);
        } else if (apdu.length > 5) {
            lc = apdu[4] & 0xFF;
            data = Arrays.copyOfRange(apdu, 5, 5 + lc);
            if (apdu.length > 5 + lc) {
                le = lengthOf(apdu[5 + lc]);
            }
        }
    }

    private static int lengthOf(byte b) {
        return b == 0 ? 256 : b & 0xFF;
    }

    public int getCla() {
        return apdu[0] & 0xFF;
    }

    public int getIns() {
        return apdu[1] & 0xFF;
    }

    public int getP1() {
        return apdu[2] & 0xFF;
    }

    public int getP2() {
        return apdu[3] & 0xFF;
    }

    public int getLc() {
        return lc;
    }

    public byte[] getData() {
        return data;
    }

    /** 0 when the command expects no reply data. */
    public int getLe() {
        return le;
    }
}
