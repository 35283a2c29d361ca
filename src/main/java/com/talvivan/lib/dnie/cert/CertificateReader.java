/*
 * Pulls the label, hex identifier and file path out of one certificate entry by position: element
 * 0 holds the common object attributes, element 1 the certificate attributes and element 2 the
 * tagged type attributes. parse must run before the getters, which otherwise return null, and each
 * call replaces all three values.
 */
package com.talvivan.lib.dnie.cert;

import com.talvivan.lib.util.HexUtils;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * One entry of the card's certificate directory (a PKCS#15 certificate object):
 * SEQUENCE { common object attributes { label, .. }, common certificate attributes { iD, .. },
 * [1] { X.509 attributes { path { file path OCTET STRING, .. }, .. } } }.
 */
public class CertificateReader {

    private String label;
    private String id;
    private byte[] path;

    public void parse(ASN1Primitive entry) {
        ASN1Sequence certificate = ASN1Sequence.getInstance(entry);
        ASN1Sequence common = ASN1Sequence.getInstance(certificate.getObjectAt(0));
        // A label that is absent or not a string type leaves label null rather than failing.
        label = common.size() > 0 && common.getObjectAt(0) instanceof ASN1String ? ((ASN1String) common.getObjectAt(0)).getString() : null;
        id = HexUtils.toHex(ASN1OctetString.getInstance(ASN1Sequence.getInstance(certificate.getObjectAt(1)).getObjectAt(0)).getOctets());
        // The [1] wrapper is explicit, so its base object is the attributes SEQUENCE itself; any
        // element other than a tagged object here throws ClassCastException.
        ASN1Sequence attributes = ASN1Sequence.getInstance(((ASN1TaggedObject) certificate.getObjectAt(2)).getExplicitBaseObject());
        path = ASN1OctetString.getInstance(ASN1Sequence.getInstance(attributes.getObjectAt(0)).getObjectAt(0)).getOctets();
    }

    /** The entry's label. */
    public String getLabel() {
        return label;
    }

    /** The certificate's identifier, in hex. */
    public String getId() {
        return id;
    }

    /** The certificate file's path on the card (at least 4 bytes). */
    public byte[] getPath() {
        return path;
    }
}
