/*
 * Encrypts text with an RSA public key in fixed-size chunks and returns the ciphertext as hex. The
 * BouncyCastle provider is registered once, when getInstance first creates the shared instance.
 * encrypt then builds a raw RSA cipher with no padding, passes the UTF-8 bytes through
 * encryptBlocks and concatenates each block's output.
 */
package com.talvivan.lib.util;

import java.security.Security;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class RsaEncrypter {

    private static RsaEncrypter instance = null;

    public static RsaEncrypter getInstance() {
        if (instance == null) {
            Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
            instance = new RsaEncrypter();
        }
        return instance;
    }

    /**
     * Feeds the data to the cipher in blocks of 100 bytes when encrypting and 256 bytes otherwise,
     * appending each doFinal output. For 250 bytes, indices 0-99 and 100-199 fill two full blocks;
     * at i=200 only 50 bytes remain, so the last array holds 50 bytes. Empty input skips the loop
     * and still encrypts one 100-byte array of zeros.
     */
    private byte[] encryptBlocks(byte[] data, int type, Cipher cipher) throws IllegalBlockSizeException, BadPaddingException {
        byte[] finalData = new byte[0];
        byte[] currentArray;
        int blockSize = 256;
        if (type == Cipher.ENCRYPT_MODE) {
            blockSize = 100;
        }
        currentArray = new byte[blockSize];
        for (int i = 0; i < data.length; i++) {
            if (i > 0 && i % blockSize == 0) {
                finalData = concat(finalData, cipher.doFinal(currentArray));
                int size = blockSize;
                if ((i + blockSize) > data.length) {
                    size = data.length - i;
                }
                currentArray = new byte[size];
            }

            currentArray[i % blockSize] = data[i];
        }
        finalData = concat(finalData, cipher.doFinal(currentArray));
        return finalData;
    }

    private byte[] concat(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        for (int i = 0; i < first.length; i++) {
            result[i] = first[i];
        }

        for (int i = 0; i < second.length; i++) {
            result[i + first.length] = second[i];
        }

        return result;
    }

    public String encrypt(String text, RSAPublicKey pubKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/None/NoPadding", new org.bouncycastle.jce.provider.BouncyCastleProvider());
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);

        byte[] data = text.getBytes("UTF-8");
        data = encryptBlocks(data, Cipher.ENCRYPT_MODE, cipher);
        // Hex encoding makes the result twice as many characters as there are ciphertext bytes.
        char[] encoded = org.apache.commons.codec.binary.Hex.encodeHex(data);
        text = new String(encoded);
        return text;
    }
}
