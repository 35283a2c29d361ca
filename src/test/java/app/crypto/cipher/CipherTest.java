/*
 * Checks TripleDesCipher, AesCipher and the ParamSets Diffie-Hellman group against the JDK's own
 * providers. Each test runs the class under test, rebuilds the expected bytes with plain JCE
 * transformations through jce, and compares the two. The cipher tests also round-trip DATA, whose
 * length is not a multiple of 8 or 16, so padding is exercised.
 */
package app.crypto.cipher;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.agreement.DHBasicAgreement;
import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.DHPrivateKeyParameters;
import org.bouncycastle.crypto.params.DHPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;
import org.junit.Test;

/** 3DES and AES wrapping under ISO 7816-4 padding, checked against the JDK's own ciphers. */
public class CipherTest {
    private static final byte[] DATA = "secure messaging payload, 37 bytes!!".getBytes();
    /**
     * asUnsignedByteArray fixes the width at 16 bytes, the two-key 3DES and AES-128 key size that
     * both ciphers are given.
     */
    private static final byte[] KEY16 = BigIntegers.asUnsignedByteArray(16, new BigInteger("0123456789ABCDEFFEDCBA9876543210", 16));

    public static byte[] jce(String transformation, byte[] key, byte[] iv, int mode, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        // The key algorithm is the text before the first slash, so "DESede/CBC/NoPadding" gives
        // "DESede". A null iv selects the init without parameters, as ECB takes no IV.
        String algorithm = transformation.substring(0, transformation.indexOf('/'));
        if (iv == null) {
            cipher.init(mode, new SecretKeySpec(key, algorithm));
        } else {
            cipher.init(mode, new SecretKeySpec(key, algorithm), new IvParameterSpec(iv));
        }
        return cipher.doFinal(input);
    }

    /** ISO 9797-1 MAC algorithm 3: single DES CBC with K1, then the last block decrypted with K2, encrypted with K1. */
    public static byte[] retailMac(byte[] key16, byte[] padded) throws Exception {
        byte[] k1 = Arrays.copyOf(key16, 8);
        // NoPadding needs whole 8-byte blocks, so padded must already be padded; the zero IV keeps
        // the CBC chain plain.
        byte[] chain = jce("DES/CBC/NoPadding", k1, new byte[8], Cipher.ENCRYPT_MODE, padded);
        byte[] last = Arrays.copyOfRange(chain, chain.length - 8, chain.length);
        return jce("DES/ECB/NoPadding", k1, null, Cipher.ENCRYPT_MODE, jce("DES/ECB/NoPadding", Arrays.copyOfRange(key16, 8, 16), null, Cipher.DECRYPT_MODE, last));
    }

    @Test
    public void tripleDesCipherIsCbcAndRetailMac() throws Exception {
        TripleDesCipher cipher = new TripleDesCipher();
        cipher.initialize(KEY16, new byte[8]);
        byte[] encrypted = cipher.encrypt(DATA);
        assertArrayEquals(DATA, cipher.decrypt(encrypted));

        // The JCE DESede key must be 24 bytes, so the two-key key becomes K1 K2 K1 by copying its
        // first 8 bytes to the end.
        byte[] k1k2k1 = new byte[24];
        System.arraycopy(KEY16, 0, k1k2k1, 0, 16);
        System.arraycopy(KEY16, 0, k1k2k1, 16, 8);
        byte[] padded = cipher.pad(DATA);
        assertArrayEquals(jce("DESede/CBC/NoPadding", k1k2k1, new byte[8], Cipher.ENCRYPT_MODE, padded), encrypted);
        // computeMac is given unpadded DATA yet must equal the MAC over padded, so it must pad
        // exactly as pad does.
        assertArrayEquals(retailMac(KEY16, padded), cipher.computeMac(KEY16, DATA));
        // With a zero IV, decrypting the first ciphertext block alone gives back the first
        // plaintext block, because CBC XORs that block with the IV.
        assertArrayEquals(Arrays.copyOf(padded, 8), cipher.decryptBlock(KEY16, encrypted));
    }

    @Test
    public void aesCipherIsCbcWithEncryptedPrefixAsIv() throws Exception {
        byte[] prefix = new byte[16];
        prefix[15] = 1;
        AesCipher cipher = new AesCipher();
        cipher.initialize(KEY16, prefix);
        byte[] encrypted = cipher.encrypt(DATA);
        assertArrayEquals(DATA, cipher.decrypt(encrypted));

        // The expected IV is the prefix, 15 zero bytes and then 1, encrypted once with AES-ECB
        // under the same key.
        byte[] iv = jce("AES/ECB/NoPadding", KEY16, null, Cipher.ENCRYPT_MODE, prefix);
        assertArrayEquals(jce("AES/CBC/NoPadding", KEY16, iv, Cipher.ENCRYPT_MODE, cipher.pad(DATA)), encrypted);
        assertArrayEquals(prefix, cipher.decryptBlock(KEY16, cipher.encryptBlock(KEY16, prefix)));
    }

    @Test
    public void paramSetsAgreeWithJdkDiffieHellman() throws Exception {
        DHParameters params = ParamSets.paramSetA();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
        generator.initialize(new DHParameterSpec(params.getP(), params.getG()));
        KeyPair terminal = generator.generateKeyPair();
        KeyPair card = generator.generateKeyPair();
        KeyAgreement agreement = KeyAgreement.getInstance("DH");
        agreement.init(terminal.getPrivate());
        agreement.doPhase(card.getPublic(), true);

        DHBasicAgreement bc = new DHBasicAgreement();
        bc.init(new DHPrivateKeyParameters(((javax.crypto.interfaces.DHPrivateKey) card.getPrivate()).getX(), params));
        BigInteger secret = bc.calculateAgreement(new DHPublicKeyParameters(((javax.crypto.interfaces.DHPublicKey) terminal.getPublic()).getY(), params));
        // JDK and Bouncy Castle compute the secret from opposite sides. The JDK left-pads its
        // secret to the modulus length, so the fixed 128-byte width also requires a 1024-bit p.
        assertArrayEquals(agreement.generateSecret(), BigIntegers.asUnsignedByteArray(128, secret));
    }
}
