/*
 * Wraps a tag number as a value object: two tags are equal when their numbers are, and the number
 * is also the hash, so tags work as map keys.
 */
package com.talvivan.lib.dnie.channel.apdu.tlv;

/**
 * A one-byte BER-TLV tag, such as the secure messaging objects 87, 8E, 97 and 99.
 */
public class TlvTag {

    private final int value;

    public TlvTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof TlvTag && ((TlvTag) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
