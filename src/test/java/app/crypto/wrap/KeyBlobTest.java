/*
 * Checks that KeyBlob, read from the JDK's X.509 encoding of a 256-bit EC public key, reports the
 * EC algorithm and 65 key bytes and re-encodes to the very same bytes.
 */
package app.crypto.wrap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.security.KeyPairGenerator;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Sequence;
import org.junit.Test;

public class KeyBlobTest {
    @Test
    public void readsAndRewritesTheJdkPublicKeyEncoding() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        PublicKey key = generator.generateKeyPair().getPublic();

        KeyBlob blob = new KeyBlob(ASN1Sequence.getInstance(key.getEncoded()));
        // 1.2.840.10045.2.1 is the standard id-ecPublicKey identifier, and 65 bytes is an
        // uncompressed point: 0x04, then 32-byte X and Y.
        assertEquals("1.2.840.10045.2.1", blob.getKeyParams().getAlgorithm().getId());
        assertEquals(65, blob.getKeyBytes().length);
        assertArrayEquals(key.getEncoded(), blob.getEncoded());
    }
}
