/*
 * Holds a key as an ASN.1 sequence of an algorithm identifier followed by a bit string, parsed
 * from an existing sequence and re-encoded in the same order as DER.
 */
package app.crypto.wrap;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

public class KeyBlob extends ASN1Object {
    private AlgorithmIdentifier keyParams  = null;
    private ASN1BitString         keyData   = null;

    public KeyBlob(ASN1Sequence sequence) {
        // Element 0 must be the algorithm identifier and element 1 the bit string; getInstance
        // fails on other types.
        keyParams = AlgorithmIdentifier.getInstance(sequence.getObjectAt(0));
        keyData   = ASN1BitString.getInstance(sequence.getObjectAt(1));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector p = new ASN1EncodableVector();
        p.add(keyParams);
        p.add(keyData);
        return new DERSequence(p);
    }

    public AlgorithmIdentifier getKeyParams() {
        return keyParams;
    }

    public byte[] getKeyBytes() {
        return keyData.getBytes();
    }
}
