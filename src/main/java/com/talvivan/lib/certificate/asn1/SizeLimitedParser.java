/*
 * Extends Bouncy Castle's ASN1InputStream so that each object is first trial-read by an
 * ASN1StreamParser capped at the shared, mutable maxSize, then rewound and parsed normally;
 * changing maxSize affects every instance.
 */
package com.talvivan.lib.certificate.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.talvivan.lib.util.FileNameUtil;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1StreamParser;

/**
 * A parser which pre-reads each object with a length limit before parsing it,
 * to prevent huge allocations caused by corrupt data.
 */
public class SizeLimitedParser extends ASN1InputStream {
    /** Limit used when pre-reading each object */
    public static int maxSize = 5000;

    public SizeLimitedParser(InputStream in) {
        super(in);
    }

    @Override
    protected ASN1Primitive buildObject(int tag, int length, int lengthSize) throws IOException {
        // The casts require the wrapped stream to be a ByteArrayInputStream, whose reset returns
        // to the marked position. IOExceptions from the trial read are swallowed unless the
        // message contains "corrupted stream", and the finally block rewinds even when rethrowing.
        try {
            // memorise the beginning of the object (including tags).
            ((ByteArrayInputStream) in).mark(0);

            // try to read this object
            new ASN1StreamParser(in, maxSize).readObject();

        } catch (final IOException ioe) {
            // rethrow only when the stream is reported as corrupted
            if (FileNameUtil.contains(ioe.getMessage(), "corrupted stream"))
                throw ioe;
        } finally {
            // return to the beginning of this object.
            ((ByteArrayInputStream) in).reset();
        }
        // continue with the regular parsing
        return super.buildObject(tag, length, lengthSize);
    }
}
