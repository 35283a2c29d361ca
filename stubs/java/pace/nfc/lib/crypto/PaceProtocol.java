/*
 * Stand-in for pace.nfc.lib (PACE and secure messaging over NFC), which no package registry
 * serves: a small replacement written from this app's calls. The terminal side of PACE with the
 * CAN (ICAO 9303-11, generic mapping over Diffie-Hellman, AES-128 with CMAC) on the standardized
 * RFC 5114 group 0 of app.crypto.cipher.ParamSets; AES and CMAC by app.crypto.cipher.AesCipher
 * (BouncyCastle). It reads no EF.CardAccess: it proposes this one protocol.
 */
package pace.nfc.lib.crypto;

import android.nfc.tech.IsoDep;

import com.talvivan.lib.dnie.channel.apdu.tlv.TlvBuffer;
import com.talvivan.lib.dnie.channel.apdu.tlv.TlvTag;

import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import app.crypto.cipher.ParamSets;
import app.crypto.cipher.AesCipher;

public class PaceProtocol {

    /** id-PACE-DH-GM-AES-CBC-CMAC-128 */
    private static final byte[] OID = Hex.decode("04007F00070202040102");
    private static final byte CAN = 0x02;

    private final IsoDep transport;
    private final SecureRandom random = new SecureRandom();

    public PaceProtocol(IsoDep transport) {
        this.transport = transport;
    }

    /** Runs PACE with the CAN; returns the session keys {KSenc, KSmac}. */
    public byte[][] run(String can) throws IOException, PaceCryptoException {
        DHParameters group = ParamSets.paramSetA();
        BigInteger p = group.getP();
        int size = (p.bitLength() + 7) / 8;
        send(Arrays.concatenate(Hex.decode("0022C1A4"), new byte[]{(byte) (OID.length + 8)},
                Arrays.concatenate(object(0x80, OID), object(0x83, new byte[]{CAN}), object(0x84, new byte[]{0x00}))));

        byte[] encryptedNonce = authenticate(0x10, 0x80, new byte[0], 0x80);
        if (encryptedNonce.length != 16) {
            throw new PaceCryptoException("PACE: the card's nonce is not one AES block");
        }
        byte[] nonce = new AesCipher().decryptBlock(kdf(can.getBytes(), 3), encryptedNonce);

        BigInteger mapKey = BigIntegers.createRandomInRange(BigInteger.ONE, group.getQ().subtract(BigInteger.ONE), random);
        BigInteger cardMapKey = new BigInteger(1, authenticate(0x10, 0x81, unsigned(size, group.getG().modPow(mapKey, p)), 0x82));
        BigInteger generator = group.getG().modPow(new BigInteger(1, nonce), p).multiply(cardMapKey.modPow(mapKey, p)).mod(p);

        BigInteger key = BigIntegers.createRandomInRange(BigInteger.ONE, group.getQ().subtract(BigInteger.ONE), random);
        byte[] publicKey = unsigned(size, generator.modPow(key, p));
        byte[] cardPublicKey = authenticate(0x10, 0x83, publicKey, 0x84);
        if (Arrays.areEqual(publicKey, cardPublicKey)) {
            throw new PaceCryptoException("PACE: the card repeats the terminal's key");
        }
        byte[] secret = unsigned(size, new BigInteger(1, cardPublicKey).modPow(key, p));
        byte[] encKey = kdf(secret, 1);
        byte[] macKey = kdf(secret, 2);

        AesCipher mac = new AesCipher();
        byte[] cardToken = authenticate(0x00, 0x85, mac.computeMac(macKey, publicKeyObject(cardPublicKey)), 0x86);
        if (!Arrays.constantTimeAreEqual(mac.computeMac(macKey, publicKeyObject(publicKey)), cardToken)) {
            throw new PaceCryptoException("PACE: the card's token does not match (wrong CAN?)");
        }
        return new byte[][]{encKey, macKey};
    }

    /** GENERAL AUTHENTICATE with one object in the dynamic authentication data; returns the reply's object. */
    private byte[] authenticate(int cla, int tag, byte[] value, int replyTag) throws IOException, PaceCryptoException {
        byte[] data = object(0x7C, value.length == 0 && tag == 0x80 ? new byte[0] : object(tag, value));
        byte[] reply = send(Arrays.concatenate(new byte[]{(byte) cla, (byte) 0x86, 0x00, 0x00, (byte) data.length}, data, new byte[]{0x00}));
        TlvBuffer outer = new TlvBuffer();
        TlvBuffer inner = new TlvBuffer();
        outer.read(new ByteArrayInputStream(reply));
        inner.read(new ByteArrayInputStream(outer.getValue()));
        if (!inner.getTag().equals(new TlvTag(replyTag))) {
            throw new PaceCryptoException("PACE: unexpected object in the card's reply");
        }
        return inner.getValue();
    }

    /** Sends one command; returns the reply's data when the status is 9000. */
    private byte[] send(byte[] command) throws IOException, PaceCryptoException {
        byte[] reply = transport.transceive(command);
        if (reply.length < 2 || reply[reply.length - 2] != (byte) 0x90 || reply[reply.length - 1] != 0x00) {
            throw new PaceCryptoException("PACE: the card answers " + Hex.toHexString(reply).toUpperCase());
        }
        return Arrays.copyOf(reply, reply.length - 2);
    }

    private static byte[] kdf(byte[] secret, int counter) throws PaceCryptoException {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(secret);
            sha1.update(new byte[]{0, 0, 0, (byte) counter});
            return Arrays.copyOf(sha1.digest(), 16);
        } catch (NoSuchAlgorithmException e) {
            throw new PaceCryptoException(e);
        }
    }

    private static byte[] publicKeyObject(byte[] publicKey) {
        return Arrays.prepend(object(0x49, Arrays.concatenate(object(0x06, OID), object(0x84, publicKey))), (byte) 0x7F);
    }

    private static byte[] unsigned(int size, BigInteger value) {
        return BigIntegers.asUnsignedByteArray(size, value);
    }

    private static byte[] object(int tag, byte[] value) {
        TlvBuffer buffer = new TlvBuffer();
        buffer.setTag(new TlvTag(tag));
        buffer.setValue(value);
        return buffer.encode();
    }
}
