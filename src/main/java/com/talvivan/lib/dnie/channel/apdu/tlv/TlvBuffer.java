/*
 * Encodes and decodes one BER-TLV object. encode writes tag, length and value into a new array,
 * and read fills tag and value from a stream, replacing what was held. The tag is always written
 * and read as a single byte.
 */
package com.talvivan.lib.dnie.channel.apdu.tlv;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * One BER-TLV data object: a one-byte tag, a length in the short or the 81/82 long form, the value.
 */
public class TlvBuffer {

    private TlvTag tag;
    private byte[] value = new byte[0];

    public TlvTag getTag() {
        return tag;
    }

    public void setTag(TlvTag tag) {
        this.tag = tag;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag.getValue());
        int length = value.length;
        // The length form follows the size: 0x90 bytes give 81 90, 0x0123 gives 82 01 23 and 0x40
        // gives the single byte 40. write keeps only the low eight bits, which the final length
        // write supplies in every case.
        if (length > 0xFF) {
            out.write(0x82);
            out.write(length >> 8);
        } else if (length > 0x7F) {
            out.write(0x81);
        }
        out.write(length);
        out.write(value, 0, length);
        return out.toByteArray();
    }

    /** Reads the next object of the stream into this buffer. */
    public void read(InputStream in) throws IOException {
        tag = new TlvTag(next(in));
        int length = next(in);
        // The bytes 81 and 82 announce one or two following length bytes, read big-endian: 82 01
        // 00 gives 256.
        if (length == 0x81) {
            length = next(in);
        } else if (length == 0x82) {
            length = (next(in) << 8) | next(in);
        } else if (length > 0x82) {
            throw new IOException("Unsupported TLV length form " + length);
        }
        value = new byte[length];
        for (int i = 0; i < length; i++) {
            value[i] = (byte) next(in);
        }
    }

    /**
     * End of stream becomes an IOException, so a truncated object never yields a short value.
     */
    private static int next(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("TLV data ends too early");
        }
        return b;
    }
}
