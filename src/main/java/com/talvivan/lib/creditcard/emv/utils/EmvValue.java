/*
 * Holds an EMV data object's raw bytes and offers them as text.
 */
package com.talvivan.lib.creditcard.emv.utils;

import java.nio.charset.Charset;

/**
 * The value of one EMV data object.
 */
public class EmvValue {

    private final byte[] value;

    public EmvValue(byte[] value) {
        this.value = value;
    }

    public byte[] getValue() {
        return value;
    }

    /**
     * ISO-8859-1 maps every byte to one character, and trim then drops edge spaces and control
     * bytes.
     */
    public String getValueAsString() {
        return new String(value, Charset.forName("ISO-8859-1")).trim();
    }
}
