/*
 * Builds the expected secure-messaging bytes by hand with fixed 16-byte keys and compares them
 * whole with what SecureChannelCrypto wraps, unwraps and derives.
 */
package com.talvivan.lib.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import app.crypto.cipher.CipherTest;
import com.talvivan.lib.util.HexUtils;

import java.security.MessageDigest;

import javax.crypto.Cipher;

import org.bouncycastle.util.Arrays;
import org.junit.Test;

/** The 3DES secure messaging of the DNIe channel, checked against the JDK's DES. */
public class SecureChannelCryptoTest {
    private static final byte[] ENC = HexUtils.fromHex("0123456789ABCDEFFEDCBA9876543210");
    private static final byte[] MAC = HexUtils.fromHex("00112233445566778899AABBCCDDEEFF");

    private static byte[] tripleDes(int mode, byte[] key, byte[] data) throws Exception {
        // Two-key 3DES: the first 8 key bytes are appended to give K1 K2 K1, with a zero IV and no
        // padding, so the data must already be whole 8-byte blocks.
        return CipherTest.jce("DESede/CBC/NoPadding", Arrays.concatenate(key, Arrays.copyOf(key, 8)), new byte[8], mode, data);
    }

    /** ISO 9797-1 MAC algorithm 3 over SSC || padded data. */
    private static byte[] retailMac(byte[] ssc, byte[] padded) throws Exception {
        return CipherTest.retailMac(MAC, Arrays.concatenate(ssc, padded));
    }

    private static byte[] hex(String text) {
        return HexUtils.fromHex(text.replace(" ", ""));
    }

    @Test
    public void wrapsACommandIntoEncryptedDataLeAndMac() throws Exception {
        byte[] ssc = hex("00 00 00 00 00 00 00 07");
        byte[] wrapped = SecureChannelCrypto.buildSecureMessage(hex("00 2A 9E 9A 04 01 02 03 04 00"), ENC, MAC, ssc, true).command;

        // The 4 data bytes are padded with 80 00 00 00 to one block; length 9 counts the leading
        // 01 and the 8 cipher bytes.
        byte[] do87 = Arrays.concatenate(hex("87 09 01"), tripleDes(Cipher.ENCRYPT_MODE, ENC, hex("01 02 03 04 80 00 00 00")));
        byte[] do97 = hex("97 01 00");
        // The MAC uses the SSC raised from 7 to 8, over the header padded to 8 bytes, then the
        // 11-byte 87 object and the 3-byte 97 object padded with 80 00 to 16.
        byte[] mac = retailMac(hex("00 00 00 00 00 00 00 08"), Arrays.concatenate(hex("0C 2A 9E 9A 80 00 00 00"), do87, hex("97 01 00 80 00")));
        byte[] body = Arrays.concatenate(do87, do97, Arrays.concatenate(hex("8E 08"), mac));
        // The body is 11 + 3 + 10 = 24 bytes, so Lc is 18 hex with no trailing Le; the caller's
        // SSC array must also have been raised in place.
        assertArrayEquals(Arrays.concatenate(hex("0C 2A 9E 9A"), new byte[]{(byte) body.length}, body), wrapped);
        assertArrayEquals(hex("00 00 00 00 00 00 00 08"), ssc);
    }

    @Test
    public void unwrapsTheCardsReplyAndRefusesAWrongMac() throws Exception {
        byte[] data = new byte[200];
        Arrays.fill(data, (byte) 0x5A);
        byte[] padded = Arrays.concatenate(data, hex("80 00 00 00 00 00 00 00"));
        // 200 bytes padded to 208; the long-form length 81 D1 is 209, counting the leading 01.
        byte[] do87 = Arrays.concatenate(hex("87 81 D1 01"), tripleDes(Cipher.ENCRYPT_MODE, ENC, padded));
        byte[] do99 = hex("99 02 90 00");
        // The given SSC ending in FF is raised with a carry to 01 00 before the MAC, which covers
        // 212 + 4 bytes padded to 224.
        byte[] mac = retailMac(hex("00 00 00 00 00 00 01 00"), Arrays.concatenate(do87, do99, hex("80 00 00 00 00 00 00 00")));
        byte[] reply = Arrays.concatenate(Arrays.concatenate(do87, do99), hex("8E 08"), mac);

        CryptoResult unwrapped = SecureChannelCrypto.parseSecureResponse(Arrays.concatenate(reply, hex("90 00")), ENC, MAC, hex("00 00 00 00 00 00 00 FF"), true);
        assertArrayEquals(Arrays.concatenate(data, hex("90 00")), unwrapped.command);

        reply[reply.length - 1] ^= 1;
        assertNull(SecureChannelCrypto.parseSecureResponse(reply, ENC, MAC, hex("00 00 00 00 00 00 00 FF"), true));
    }

    @Test
    public void derivesSessionKeysAlsoWhenTheSharedSeedStartsWithZero() throws Exception {
        byte[] terminal = new byte[32];
        byte[] card = new byte[32];
        Arrays.fill(terminal, (byte) 0x11);
        Arrays.fill(card, (byte) 0x22);
        card[0] = 0x11;
        CryptoResult keys = SecureChannelCrypto.deriveSessionKeys(terminal, card, hex("0102030405060708"), hex("1112131415161718"), true);

        byte[] seed = new byte[32];
        Arrays.fill(seed, (byte) 0x33);
        seed[0] = 0;
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The inputs differ only in byte 0, and the expected seed is their XOR: 32 bytes of 33
        // with a leading 00 that must be kept. Each key is the first 16 bytes of SHA-1 over the
        // seed and counter 1 or 2.
        assertArrayEquals(Arrays.copyOf(sha1.digest(Arrays.concatenate(seed, hex("00000001"))), 16), keys.encKey);
        assertArrayEquals(Arrays.copyOf(sha1.digest(Arrays.concatenate(seed, hex("00000002"))), 16), keys.macKey);
        // The SSC is the last 4 bytes of each nonce, in argument order.
        assertArrayEquals(hex("05060708 15161718"), keys.ssc);
    }
}
