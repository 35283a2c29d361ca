/*
 * Implements the cryptography for a smart-card secure channel: reading key and certificate
 * identifiers from ASN.1 data, mutual RSA authentication, session key derivation, and wrapping and
 * unwrapping APDUs with 3DES encryption and a retail MAC. A session runs in order: rsaSign builds
 * the host's authentication command, rsaVerify checks the card's signed reply, and
 * deriveSessionKeys turns the two recovered random values and the serials into encryption and MAC
 * keys plus a send sequence counter. After that, buildSecureMessage and parseSecureResponse each
 * advance that shared counter in place before MACing, so requests and responses must alternate on
 * the same array. Most entry points catch every exception and report failure by returning null.
 */
package com.talvivan.lib.crypto;

import android.util.Log;

import com.talvivan.lib.dnie.cert.CertificateReader;
import com.talvivan.lib.dnie.channel.apdu.tlv.TlvBuffer;
import com.talvivan.lib.dnie.channel.apdu.tlv.TlvTag;
import com.talvivan.lib.util.HexUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.util.Arrays;
import java.util.zip.Inflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.util.BigIntegers;

/**
 * Holds no per-session state of its own: every method is static, and keys and the counter live in
 * caller-held arrays or in the returned CryptoResult.
 */
public class SecureChannelCrypto {

    private static BigInteger ONE = new BigInteger("1");

    /**
     * Reads three consecutive ASN.1 objects from cc, hands the first two to CertificateReader, and
     * ignores the third. Unlike the other parsers, a failure is only logged and the partly filled
     * result is still returned, never null.
     */
    public static CryptoResult parseKeys(byte[] cc) {
        CryptoResult cryptoResult = new CryptoResult();
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(cc);
            ASN1InputStream ais = new ASN1InputStream(is);

            //Objetos de secuencia
            ASN1Primitive sequence1 = ais.readObject();
            ASN1Primitive sequence2 = ais.readObject();
            // The third object is read only to consume it; its content is not used.
            ais.readObject();


            //Analizamos primera secuencia
            CertificateReader reader1 = new CertificateReader();

            reader1.parse(sequence1);

            cryptoResult.name = reader1.getLabel();
            cryptoResult.alias = reader1.getId();

            cryptoResult.issuer = reader1.getPath();

            //Analizamos segunda secuencia
            CertificateReader reader2 = new CertificateReader();

            reader2.parse(sequence2);

            cryptoResult.identity = reader2.getLabel();
            cryptoResult.secondAlias = reader2.getId();

            cryptoResult.subject = reader2.getPath();

        } catch (Exception e) {
            Log.e(SecureChannelCrypto.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        return cryptoResult;
    }


    /**
     * Derives the session keys (enc, mac) from the XOR of the first two values
     * and builds the send sequence counter from bytes 4..7 of the last two values.
     * Returns null on error.
     */

    public static CryptoResult deriveSessionKeys(byte[] host_nonce, byte[] card_nonce, byte[] host_serial, byte[] card_serial, boolean bAddPadding) {


        CryptoResult cryptoResult = new CryptoResult();


        try {
			/*Generate session keys*/
            byte[] g_key_enc=new byte[16],g_key_mac=new byte[16], g_ssc = new byte[8];

            //Nonce XOR
            BigInteger g_nonceBN = new BigInteger(1, host_nonce);
            BigInteger g_serialBN = new BigInteger(1, card_nonce);
            BigInteger value = g_nonceBN.xor(g_serialBN);
            // The XOR is right-aligned to host_nonce.length bytes, so leading zero bytes lost by
            // BigInteger are restored; e.g. two 32-byte nonces always give a 32-byte seed.
            byte[] keySeed = BigIntegers.asUnsignedByteArray(host_nonce.length, value);

            // SHA-1 over seed || 00000001 gives the encryption key and seed || 00000002 the MAC
            // key; only the first 16 of the 20 digest bytes are kept, giving two-key 3DES keys.
            MessageDigest sha1Enc = MessageDigest.getInstance("SHA");
            sha1Enc.update(keySeed);
            sha1Enc.update(HexUtils.hexToBytes("00000001"));
            System.arraycopy(sha1Enc.digest(), 0, g_key_enc, 0, g_key_enc.length);

            MessageDigest sha1Mac = MessageDigest.getInstance("SHA");
            sha1Mac.update(keySeed);
            sha1Mac.update(HexUtils.hexToBytes("00000002"));
            System.arraycopy(sha1Mac.digest(), 0, g_key_mac, 0, g_key_mac.length);

            /* session vector g_ssc*/
            System.arraycopy(host_serial, 4, g_ssc, 0, 4);
            System.arraycopy(card_serial, 4, g_ssc, 4, 4);

            cryptoResult.encKey = g_key_enc;
            cryptoResult.macKey = g_key_mac;
            cryptoResult.ssc = g_ssc;


        } catch (Exception e) {
            e.printStackTrace();
            cryptoResult = null;
        }
        return cryptoResult;
    }




    /**
     * Builds the authentication command (00 82 00 00) with the data signed by the
     * given private key and encrypted with the certificate's public key.
     * Returns null on error.
     */
    public static CryptoResult rsaSign(byte[] modulo, byte[] privateexponent, byte[]  cardNones, byte[] hostNone, byte[] fileCert) {

        CryptoResult cryptoResult = new CryptoResult();

        try {

            int modlen = modulo.length;
            byte[] systemk_ifd_rnd = new byte[32];
            byte[] padding_bytes;

            MessageDigest sha1 = MessageDigest.getInstance("SHA");
            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            // The block is 6A || padding || 32 random bytes || 20-byte SHA-1 || BC and must equal
            // the modulus length; for a 256-byte modulus the padding is 256 - 2 - 32 - 20 = 202
            // bytes.
            padding_bytes = new byte[modlen - 2 - systemk_ifd_rnd.length - sha1.getDigestLength()];

            secureRandom.nextBytes(systemk_ifd_rnd);
            secureRandom.nextBytes(padding_bytes);

            sha1.update(padding_bytes);
            sha1.update(systemk_ifd_rnd);
            sha1.update(cardNones);
            // A host value shorter than 8 bytes is copied after one zero byte into an 8-byte
            // array, the remaining bytes staying zero, so the hash always covers 8 bytes for it.
            if (hostNone.length < 8) {

                byte[] aux = new byte[8];
                aux[0] = 0;
                System.arraycopy(hostNone, 0, aux, 1, hostNone.length);
                hostNone = aux;
            }

            sha1.update(hostNone);

            byte[] sha1Signature = sha1.digest();

            // Length is padding + 1 + 32 + 20 + 1, which by the padding formula above equals
            // modlen, as raw RSA requires.
            byte[] unEncryptData = new byte[padding_bytes.length + 1 + systemk_ifd_rnd.length + sha1Signature.length + 1];

            unEncryptData[0] = (byte) 0x6A;
            unEncryptData[unEncryptData.length - 1] = (byte) 0xBC;

            System.arraycopy(padding_bytes, 0, unEncryptData, 1, padding_bytes.length);
            System.arraycopy(systemk_ifd_rnd, 0, unEncryptData, padding_bytes.length + 1, systemk_ifd_rnd.length);
            System.arraycopy(sha1Signature, 0, unEncryptData, padding_bytes.length + 1 + systemk_ifd_rnd.length, sha1Signature.length);




            byte[] encryptData;

            BigInteger modulus = new BigInteger(1, modulo);
            BigInteger privateExponent = new BigInteger(1, privateexponent);
            RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            RSAPrivateKey privateKey = (RSAPrivateKey) factory.generatePrivate(privateKeySpec);

            Cipher cipher = Cipher.getInstance("RSA/ECB/NOPADDING");
            // DECRYPT_MODE with a private key and NOPADDING computes the raw m^d mod N, i.e. the
            // signature.
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            encryptData = cipher.doFinal(unEncryptData);

            BigInteger bigInteger = new BigInteger(1, encryptData);

            BigInteger modulusRecuperado = privateKey.getModulus();

            // Keeps the smaller of s and N - s; the verifier can then recover the framed block
            // from either form. toByteArray may add a leading zero byte or drop leading zeros,
            // which raw RSA with NOPADDING accepts as long as the value stays below the card key's
            // modulus.
            encryptData = modulusRecuperado.subtract(bigInteger).min(bigInteger).toByteArray();


            // The signature is then encrypted under the public key from the card certificate, so
            // only the card can undo it.
            RSAPublicKey certPublicKey = (RSAPublicKey) X509Certificate.getInstance(fileCert).getPublicKey();
            cipher = Cipher.getInstance("RSA/ECB/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, certPublicKey);
            byte[] signedFinalData = cipher.doFinal(encryptData);

            // Short APDU: one Lc byte carries the ciphertext length, e.g. 0x80 for a 128-byte card
            // key, followed by the ciphertext.
            byte[] internalAuthCommand = new byte[signedFinalData.length + 5];
            byte[] internalAuth = new byte[]{(byte) 0x00, (byte) 0x82, (byte) 0x00, (byte) 0x00};
            System.arraycopy(internalAuth, 0, internalAuthCommand, 0, 4);
            internalAuthCommand[4] = (byte) signedFinalData.length;
            System.arraycopy(signedFinalData, 0, internalAuthCommand, 5, signedFinalData.length);

            cryptoResult.externalAuthenticateCommand = internalAuthCommand;
            // The 32 random bytes are returned so the caller can later feed them, together with
            // the card's value, into key derivation.
            cryptoResult.ifdKey = systemk_ifd_rnd;

        } catch (Exception e) {
            cryptoResult = null;
        }

        return cryptoResult;
    }

    /**
     * Checks the signed response of the card and recovers the random value it contains.
     * Returns null on error.
     */

    public static CryptoResult rsaVerify(byte[] modulo, byte[] privateexponent, byte[] cardNones, byte[] hostNone, byte[] fileCert, byte[] signData) {


        CryptoResult cryptoResult = new CryptoResult();

        try {

            byte[] encryptedData = signData;
            BigInteger bigInteger;

            BigInteger modulus = new BigInteger(1, modulo);
            BigInteger privateExponent = new BigInteger(1, privateexponent);
            RSAPrivateKeySpec privateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);
            KeyFactory factory = KeyFactory.getInstance("RSA");
            RSAPrivateKey privateKey = (RSAPrivateKey) factory.generatePrivate(privateKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/NOPADDING");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            // The last two bytes of the card's reply are the status word and are dropped before
            // the private-key operation.
            byte[] unEncryptData1 = cipher.doFinal(stripLastTwoBytes(encryptedData));

            byte[] unEncryptData = null;
            byte[] systemk_ifd_rnd;
            byte[] padding_bytes;
            byte[] sha1Signature;

            cipher = Cipher.getInstance("RSA/ECB/NOPADDING");
            RSAPublicKey certPublicKey = (RSAPublicKey) X509Certificate.getInstance(fileCert).getPublicKey();
            cipher.init(Cipher.ENCRYPT_MODE, certPublicKey);
            unEncryptData = cipher.doFinal(unEncryptData1);

            // The card may send s or N - s; if applying its public key to s does not yield a block
            // framed by 6A and BC, the same step is retried with N - s.
            if (unEncryptData[0] != 0x6A || unEncryptData[unEncryptData.length - 1] != (byte) 0xBC) {

                bigInteger = new BigInteger(1, unEncryptData1);
                BigInteger modulusRecuperado = certPublicKey.getModulus();
                bigInteger = modulusRecuperado.subtract(bigInteger);
                // N - s, right-aligned in a block of the modulus' length
                byte[] unEncryptData11 = BigIntegers.asUnsignedByteArray((modulusRecuperado.bitLength() + 7) / 8, bigInteger);

                cipher.init(Cipher.ENCRYPT_MODE, certPublicKey);
                unEncryptData = cipher.doFinal(unEncryptData11);
            }

            if (unEncryptData[0] != 0x6A || unEncryptData[unEncryptData.length - 1] != (byte) 0xBC) {
                throw new Exception("Error checking MACs in internal authenticacion");
            } else {


                MessageDigest sha1 = MessageDigest.getInstance("SHA");
                sha1Signature = new byte[sha1.getDigestLength()];

                systemk_ifd_rnd = new byte[32];
                // Field offsets mirror rsaSign: for a 128-byte block the padding is 128 - 2 - 32 -
                // 20 = 74 bytes at offset 1, the random at offset 75, and the hash at offset 107.
                padding_bytes = new byte[unEncryptData.length - 2 - systemk_ifd_rnd.length - sha1.getDigestLength()];

                System.arraycopy(unEncryptData, 1, padding_bytes, 0, padding_bytes.length);
                System.arraycopy(unEncryptData, padding_bytes.length + 1, systemk_ifd_rnd, 0, systemk_ifd_rnd.length);
                System.arraycopy(unEncryptData, (padding_bytes.length + 1) + systemk_ifd_rnd.length, sha1Signature, 0, sha1Signature.length);

                sha1.update(padding_bytes);
                sha1.update(systemk_ifd_rnd);
                // Here the hash covers hostNone before cardNones, the reverse of the order used in
                // rsaSign, and hostNone is used as given, without the 8-byte adjustment.
                sha1.update(hostNone);
                sha1.update(cardNones);

                byte[] authHash = sha1.digest();

                if (!Arrays.equals(sha1Signature, authHash)) {
                    throw new Exception("Error checking HASH in internal authenticacion");
                }

            }

            // The card's 32-byte random value is returned only after both the framing bytes and
            // the hash match.
            cryptoResult.iccKey = systemk_ifd_rnd;

        } catch (Exception e) {
            cryptoResult = null;
        }

        return cryptoResult;
    }


    /**
     * The 4-byte header is padded to one full 8-byte block: CLA INS P1 P2 80 00 00 00.
     */
    public static byte[] padHeader(byte cla, byte ins, byte p1, byte p2) {
        byte[] ret = new byte[]{cla, ins, p1, p2};
        return paddingBytes(ret, ret.length);
    }

    /**
     * Prefixes one byte, used for the 0x01 padding-indicator byte in front of encrypted data.
     */
    public static byte[] addRP0(byte ch, byte[] data) {
        byte[] buffer = new byte[data.length + 1];
        buffer[0] = ch;
        System.arraycopy(data, 0, buffer, 1, data.length);
        return buffer;
    }


    /**
     * Appends two bytes, used to add the status word; null data yields just those two bytes.
     */
    public static byte[] addRP(byte[] data, byte ch1, byte ch2) {
        byte[] buffer;
        int len = 0;

/* append RP */
        if (data == null) {
            buffer = new byte[2];
        } else {
            len = data.length;
            buffer = new byte[len + 2];
            System.arraycopy(data, 0, buffer, 0, len);
        }
        buffer[len++] = ch1;
        buffer[len] = ch2;
        return buffer;
    }


    /**
     * Pads the first len bytes with 0x80 then zeros to the next multiple of 8, always adding at
     * least one byte: len 4 gives 8 bytes, len 8 gives 16. ret must hold at least len bytes.
     */
    public static byte[] paddingBytes(byte[] ret, int len) {
        byte[] padding = new byte[(len / 8 + 1) * 8];
        System.arraycopy(ret, 0, padding, 0, len);
        padding[len] = (byte) 0x80;
        for (int i = len + 1; i < padding.length; i++)
            padding[i] = 0;
        return padding;
    }


    /**
     * Returns len bytes starting at offset x; out-of-range bounds throw from System.arraycopy.
     */
    public static byte[] copylen(byte[] d, int x, int len) {
        byte[] out = new byte[len];
        System.arraycopy(d, x, out, 0, len);

        return out;
    }


    // Implementation for Encrypt or Decrypt using 3DES in CBC Mode
    static byte[] desEdeCbcCrypt(byte[] input, boolean encrypt, byte[] secretKey) throws NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException {

        Cipher cipher;
        int cipherMode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        byte[] keyBytes = new byte[24];
        System.arraycopy(secretKey, 0, keyBytes, 0, 16);
        System.arraycopy(secretKey, 0, keyBytes, 16, 8);

        byte[] ivBytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            ivBytes[i] = (byte) (0x00);
        }
        final SecretKeySpec key = new SecretKeySpec(keyBytes, "DESede");

        cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(cipherMode, key, new IvParameterSpec(ivBytes));

        byte[] encrypted = cipher.doFinal(input);
        return encrypted;

    }


    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }


    // Implementation for Sign mode (calculate MAC) using DES in CBC Mode
    static byte[] desMacCompute(byte[] inputBytes, byte[] ssc, byte[] seed, boolean extlcEquals256) throws BadPaddingException, IllegalBlockSizeException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {


        Cipher cipher;
        byte[] h;
        byte[] kmac = new byte[8];
        System.arraycopy(seed, 0, kmac, 0, 8);

        final SecretKeySpec key = new SecretKeySpec(kmac, "DES");
        cipher = Cipher.getInstance("DES/ECB/NoPadding");
        final IvParameterSpec iv = new IvParameterSpec(ssc);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        h = cipher.doFinal(ssc);

		/* CBC Mode */
        int counter = 0;
        // The loop stops one block early; for a 24-byte input it processes offsets 0 and 8, and
        // the block at 16 is XORed after the loop and handed to 3DES.
        while (counter < (inputBytes.length - 8)) {
            byte[] xored;
            try {
                xored = xorPadded(h, copylen(inputBytes, counter, 8));
            } catch (Exception e) {
                throw new NoSuchAlgorithmException(e);
            }
            final IvParameterSpec iv1 = new IvParameterSpec(ssc);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            h = cipher.doFinal(xored);
            counter += 8;
        }

        h = xorPadded(h, copylen(inputBytes, counter, 8));

		/* Retail MAC */
        byte[] keyBytes = new byte[24];
        System.arraycopy(seed, 0, keyBytes, 0, 16);
        System.arraycopy(seed, 0, keyBytes, 16, 8);

        final SecretKeySpec key3des = new SecretKeySpec(keyBytes, "DESede");
        Cipher cipher3des = Cipher.getInstance("DESede/ECB/NoPadding");
        final IvParameterSpec iv3 = new IvParameterSpec(ssc);
        cipher3des.init(Cipher.ENCRYPT_MODE, key3des);

        // Truncated to 8 bytes when extlcEquals256 is set, otherwise to 4.
        byte[] output = copylen(cipher3des.doFinal(h), 0, extlcEquals256 ? 8 : 4);
        return output;

    }


    public static CryptoResult buildSecureMessage(byte[] apdu, byte[] enc, byte[] mac, byte[] ssc, boolean extlcEquals256)
    {
        CryptoResult cryptoResult=new CryptoResult();

        try {
            ApduCommand apduCommand=new ApduCommand(apdu);
            /* Tags and other common stuff */
            TlvTag T87 = new TlvTag(0x87);
            TlvTag T97 = new TlvTag(0x97);
            TlvTag T8E = new TlvTag(0x8E);

            // OR-ing 0x0C into CLA marks the command as secure messaging with an authenticated
            // header.
            byte cls = (byte) (apduCommand.getCla() | 0x0C);
            byte ins = (byte) apduCommand.getIns();
            byte p1 = (byte) apduCommand.getP1();
            byte p2 = (byte) apduCommand.getP2();

            int lc = apduCommand.getLc();
            byte[] dataField = apduCommand.getData();//Data
            int le = apduCommand.getLe();


            // One TlvBuffer is reused for 87, 97 and 8E; each object is encoded straight after
            // setting its tag and value, so the order of setTag, setValue and encode matters.
            TlvBuffer modifiedAPDU = new TlvBuffer();

            byte[] rDO87;
            byte[] rDO97;


            if (dataField.length != 0) {
                modifiedAPDU.setTag(T87);
                /* Encrypted command data */
                byte[] desEncrypted = desEdeCbcCrypt(paddingBytes(dataField, lc), true, enc);
                byte[] desEncryptedWithInd = addRP0((byte) 0x01, desEncrypted);

                modifiedAPDU.setValue(desEncryptedWithInd);
                rDO87 = modifiedAPDU.encode();

            } else {
                rDO87 = new byte[0];
            }
            if (le != 0) {
                modifiedAPDU.setTag(T97);

                // Le is reduced to its low byte, so only values up to 255 survive.
                byte leToByte[] = new byte[1];
                leToByte[0] = (byte) le;
                modifiedAPDU.setValue(leToByte);

                rDO97 = modifiedAPDU.encode();
            } else {
                rDO97 = new byte[0];
            }

            byte[] msg = concat(rDO87, rDO97);
            // The MAC input is the padded header followed by the 87 and 97 objects, padded again
            // as a whole.
            byte[] n = padBcd(concat(padHeader(cls, ins, p1, p2), msg));


            modifiedAPDU.setTag(T8E);
            // incrementSSC changes the caller's ssc array in place, so each command consumes one
            // counter value.
            byte[] desMacCompute = desMacCompute(n, incrementSSC(ssc), mac, extlcEquals256);
            modifiedAPDU.setValue(desMacCompute);

            byte[] rDO8E = modifiedAPDU.encode();

            byte[] body = concat(msg, rDO8E);


            // Short-APDU form: the fifth byte holds body length as one byte, followed by the 87,
            // 97 and 8E objects.
            byte[] command = new byte[body.length + 5];

            command[0] = cls;
            command[1] = ins;
            command[2] = p1;
            command[3] = p2;
            command[4] = (byte) body.length;

            System.arraycopy(body, 0, command, 5, body.length);

            cryptoResult.command = command;
            return cryptoResult;

        } catch (Exception e) {
            Log.e("ManagerOpenSSL", e.getLocalizedMessage(), e);
            return null;
        }
    }


    /**
     * Drops the trailing status word; payload must be at least 2 bytes long.
     */
    public static byte[] stripLastTwoBytes(byte[] payload) {
        byte[] stripped = new byte[payload.length - 2];
        for (int i = 0; i < stripped.length; i++) {
            stripped[i] = payload[i];
        }
        return stripped;
    }


    /**
     * BigInteger.toByteArray may emit a ninth sign byte when the top bit is set, which is dropped,
     * or fewer than 8 bytes when leading bytes are zero. The result is then right-aligned with
     * zero fill into an array the length of first, e.g. a 7-byte XOR lands in bytes 1..7 with byte
     * 0 zero.
     */
    public static byte[] xorPadded(byte[] first, byte[] second) {

        BigInteger h = new BigInteger(1, first);
        BigInteger copylenBigInteger = new BigInteger(1, second);
        byte[] xor = h.xor(copylenBigInteger).toByteArray();
        if (xor.length > 8)
            xor = copylen(xor, 1, 8);

        byte[] paddedHWithLen = new byte[first.length];
        for (int i = 0; i < paddedHWithLen.length; i++) {
            paddedHWithLen[i] = (byte) 0;
        }
        System.arraycopy(xor, 0, paddedHWithLen, first.length - xor.length, xor.length);// Padding Hashing with respect to H's length

        return paddedHWithLen;
    }


    /**
     * Writes 8 fresh random bytes into ssc at offsets 5 to 12, so ssc must hold at least 13 bytes;
     * the same array, now changed in place, is returned as the command, with the random bytes
     * returned separately.
     */
    public static CryptoResult generateRandomInto(byte[] ssc) {
        CryptoResult cryptoResult=new CryptoResult();
        try {

            SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");

            byte[] rndBytes;
            rndBytes = new byte[8];

            secureRandom.nextBytes(rndBytes);

            System.arraycopy(rndBytes, 0, ssc, 5, 8);

            cryptoResult.internalAuthenticateCommand=ssc;
            cryptoResult.ifdRandom=rndBytes;

        } catch (Exception e) {
            cryptoResult = null;
        }
        return cryptoResult;
    }

    public static CryptoResult parseSecureResponse(byte[] resp, byte[] enc, byte[] mac, byte[] ssc, boolean extlcEquals256)
    {
        CryptoResult cryptoResult=new CryptoResult();

        try {
            TlvTag tag87 = new TlvTag(0x87);
            TlvTag tag8E = new TlvTag(0x8E);
            TlvTag tag99 = new TlvTag(0x99);

            TlvBuffer tlvResponse = new TlvBuffer();

            ByteArrayInputStream bais = new ByteArrayInputStream(resp);

            // The response is read as up to three TLV objects: an optional 87 with data, an
            // optional 99, then 8E with the MAC.
            tlvResponse.read(bais);

            TlvBuffer tlv87;
            if (tlvResponse.getTag().equals(tag87)) {
                // Data field exists
                TlvBuffer nextTlv = new TlvBuffer();
                nextTlv.read(bais);
                tlv87 = tlvResponse;
                tlvResponse = nextTlv;
            } else {
                tlv87 = null;
            }

            TlvBuffer tlv8E;
            TlvBuffer tlv99;
            // If the object after 87 is not tag 99, it is taken as the MAC object directly.
            if (tlvResponse.getTag().equals(tag99)) {
                tlv8E = new TlvBuffer();
                tlv8E.read(bais);
                tlv99 = tlvResponse;
            } else {
                tlv8E = tlvResponse;
                tlv99 = null;
            }

            /* MAC of the response objects; the SSC is advanced and the result is compared with the card's MAC */
            byte[] computedMac;
            if (tlv87 != null) {
                // The MAC covers 87 followed by 99, padded to a block multiple, using the next
                // counter value; the counter advances in place as in buildSecureMessage.
                computedMac = desMacCompute(padBcd(concat(tlv87.encode(), tlv99.encode())), incrementSSC(ssc), mac, extlcEquals256);
            } else {
                computedMac = desMacCompute(padBcd(tlv99.encode()), incrementSSC(ssc), mac, extlcEquals256);
            }

            // MessageDigest.isEqual compares the full arrays, and a wrong tag or a mismatch makes
            // the method return null.
            if (!tlv8E.getTag().equals(tag8E) || !MessageDigest.isEqual(computedMac, tlv8E.getValue())) {
                throw new Exception("Error checking MAC in response");
            }

            // The encoded 99 object is tag, length, SW1, SW2, so indices 2 and 3 are the status
            // word appended below.
            byte[] sw = tlv99.encode();
            /* Decypher data */
            if (tlv87 != null) {
                byte[] decyphered = tlv87.getValue();
                // The first value byte is the padding indicator and is skipped before decryption.
                decyphered = copylen(decyphered, 1, decyphered.length - 1);
                decyphered = desEdeCbcCrypt(decyphered, false, enc); // desEdeCbcCrypt() : Decrypt data using 3DES in CBC Mode
                decyphered = unpadTrailing(decyphered);
                cryptoResult.command = addRP(decyphered, sw[2], sw[3]);
            } else {
                cryptoResult.command = addRP(new byte[0], sw[2], sw[3]);
            }

        }catch (Exception e){
            cryptoResult=null;
        }


        return cryptoResult;

    }

    /**
     * Reads two ASN.1 objects and walks each through element 2, a tagged object, its first
     * sequence and its first octet string.
     */
    public static CryptoResult parseKeyIds(byte[] cc) {
        CryptoResult cryptoResult = new CryptoResult();
        try {
            ByteArrayInputStream is = new ByteArrayInputStream(cc);
            ASN1InputStream ais = new ASN1InputStream(is);

            ASN1Primitive sequence1 = ais.readObject();

            ASN1Sequence tt = (ASN1Sequence)ais.readObject();
            ASN1TaggedObject xxx = (ASN1TaggedObject)tt.getObjectAt(2);
            ASN1Sequence dd = (ASN1Sequence)xxx.getExplicitBaseObject();
            ASN1Sequence yyy = (ASN1Sequence)dd.getObjectAt(0);
            ASN1OctetString zzz = (ASN1OctetString)yyy.getObjectAt(0);

            cryptoResult.secondKeyId = new byte[2];
            // Each key id is bytes 2 and 3 of the key's path, reached through [1] typeAttributes.
            // The first object is walked the same way. Any failed cast returns null.
            cryptoResult.secondKeyId[0] = zzz.getOctets()[2];
            cryptoResult.secondKeyId[1] = zzz.getOctets()[3];


            ASN1Sequence qaux = (ASN1Sequence)sequence1;
            ASN1TaggedObject qaux2 = (ASN1TaggedObject)qaux.getObjectAt(2);
            ASN1Sequence qaux3 = (ASN1Sequence)qaux2.getExplicitBaseObject();
            ASN1Sequence qaux4 = (ASN1Sequence)qaux3.getObjectAt(0);
            ASN1OctetString qaux5 = (ASN1OctetString)qaux4.getObjectAt(0);

            cryptoResult.firstKeyId = new byte[2];
            cryptoResult.firstKeyId[0] = qaux5.getOctets()[2];
            cryptoResult.firstKeyId[1] = qaux5.getOctets()[3];
        } catch (Exception e) {
           cryptoResult = null;
        }
        return cryptoResult;
    }

    /**
     * Big-endian increment in place with carry: ... 00 FF becomes ... 01 00. Wrapping all bytes
     * from FF back to zero throws.
     */
    static byte[] incrementSSC(byte[] ssc) {
        for (int i = ssc.length - 1; i >= 0; i--) {
            ssc[i]++;
            if (ssc[i] != 0) return ssc;
        }
        //We got here because of a buffer overflow to 0...0
        throw new IllegalStateException("Counter overflow");
    }

    /**
     * Strips 80 00.. padding: for AA BB 80 00 00 the backward scan passes the zeros, stops at the
     * 80 at index 2, and copies the two bytes before it.
     */
    public static byte[] unpadTrailing(byte[] decyphered) {
		/* Remove padding */
        int lastIndex = decyphered.length - 1;
        byte last = decyphered[lastIndex];
        if (last == 0 || last == (byte) 0x80) {
            for (; lastIndex >= 0 && decyphered[lastIndex] != (byte) 0x80; lastIndex--) {
                // A nonzero byte other than 80 in the trailing run means there is no valid
                // padding, so the data is returned unchanged.
                if (decyphered[lastIndex] != 0) {
                    return decyphered;
                }
            }
        }
        decyphered = copylen(decyphered, 0, lastIndex);
        return decyphered;
    }

    /**
     * Applies the same 0x80 block padding as paddingBytes to the whole array.
     */
    public static byte[] padBcd(byte[] b) {
        byte[] ret = b;
        return paddingBytes(ret, ret.length);
    }

    /**
     * The first 8 bytes are skipped as a prefix and the rest is handed to the zlib inflater; data
     * must be at least 8 bytes.
     */
    public static byte[] inflatePayload(byte data[]){
        byte[] bZip=new byte[data.length-8];
        int j=0;
        for(int i=8; i<data.length;i++){
            bZip[j]=data[i];
            j++;
        }
        return inflate(bZip);
    }

    /**
     * Reads output in 1 KB chunks until inflate returns 0, which happens when the stream is
     * finished or needs more input. Any error is rethrown wrapped in a RuntimeException.
     */
    private static byte[] inflate(byte[] data) {
        // Decompress the bytes
        Inflater decompresser = new Inflater();
        decompresser.setInput(data);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        byte[] buf = new byte[1024];
        try {
            while (true) {
                int count = decompresser.inflate(buf);
                if (count == 0) {
                    break;
                }
                if (count == 0) {
                    throw new RuntimeException("bad zip data, size:" + data.length);
                }
                bos.write(buf, 0, count);
            }
        } catch (Throwable t) {
            throw new RuntimeException(t);
        } finally {
            // end() frees the Inflater's native memory on both success and failure.
            decompresser.end();
        }

        return bos.toByteArray();
    }


}
