/*
 * Splits a raw card reply at its last two bytes: everything before them is data, and the last two
 * form the status word. Every getter recomputes from raw, so each call returns fresh arrays and
 * Status objects.
 */
package com.talvivan.lib.smartcard.apdu.message;

import java.util.Arrays;

/**
 * A card reply: the data field followed by the two status bytes SW1 SW2.
 */
public class ApduResponse {

    private final byte[] raw;

    public ApduResponse(byte[] raw) {
        this.raw = raw;
    }

    public byte[] getRaw() {
        return raw;
    }

    public byte[] getData() {
        // A reply shorter than two bytes has no status word and yields empty data; the two-byte
        // reply 90 00 also yields empty data.
        return raw.length < 2 ? new byte[0] : Arrays.copyOf(raw, raw.length - 2);
    }

    /** Null when the reply holds no status word. */
    public Status getStatus() {
        return raw.length < 2 ? null : new Status(raw[raw.length - 2], raw[raw.length - 1]);
    }

    public boolean isSuccess() {
        Status status = getStatus();
        return status != null && status.getSw1() == (byte) 0x90 && status.getSw2() == 0x00;
    }

    public boolean hasMoreData() {
        Status status = getStatus();
        // Under ISO 7816-4, SW1 61 means more response bytes wait to be fetched, with SW2 telling
        // how many.
        return status != null && status.getSw1() == (byte) 0x61;
    }

    public static class Status {
        private final byte sw1;
        private final byte sw2;

        Status(byte sw1, byte sw2) {
            this.sw1 = sw1;
            this.sw2 = sw2;
        }

        public byte getSw1() {
            return sw1;
        }

        public byte getSw2() {
            return sw2;
        }

        public byte[] getWord() {
            return new byte[]{sw1, sw2};
        }
    }
}
