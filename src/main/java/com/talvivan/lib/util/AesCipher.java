/*
 * Runs AES/CBC/PKCS5Padding in either direction through one shared helper; each call makes a new
 * Cipher, so calls share no state.
 */
package com.talvivan.lib.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#5 padding; the key and the IV are the bytes of 16-character strings.
 */
public class AesCipher {

    public static byte[] encrypt(String key, String iv, byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] decrypt(String key, String iv, byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, key, iv, data);
    }

    private static byte[] run(int mode, String key, String iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV come from the strings' UTF-8 bytes, so 16 ASCII characters give 16 bytes. An
        // IV that is not 16 bytes long makes init throw.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"), new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher.doFinal(data);
    }
}
