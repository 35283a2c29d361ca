/*
 * Keeps one AES key and prefix per instance and derives from them a CBC encryptor and decryptor
 * plus 8-byte CMAC tags. initialize must run first: it copies the prefix, encrypts it with the key
 * to get the IV, then initCiphers sets up both padded CBC ciphers with that key and IV. wrap then
 * authenticates prefix plus data with the stored key. computeMac, encryptBlock and decryptBlock
 * take their own key and touch no instance state.
 */
package app.crypto.cipher;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.CMac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class AesCipher extends BaseCipher {
    /**
     * AES always works on 16-byte blocks; this value sizes the IV and the single-block outputs.
     */
    public  static int   blockSize  = 16;
    private       byte[] key        = null;
    private KeyParameter cipherKey  = null;
    private       byte[] iv         = null;
    private       byte[] prefix     = null;

    private void initCiphers(byte[] key, byte[] envelope) {
        this.key = new byte[key.length];
        System.arraycopy(key, 0, this.key, 0, key.length);
        // The KeyParameter wraps the private copy made above, so later changes to the caller's
        // array cannot reach the stored key.
        this.cipherKey = new KeyParameter(this.key);

        iv = new byte[blockSize];
        // Only the first 16 bytes of envelope are taken, so envelope must hold at least 16 bytes.
        System.arraycopy(envelope, 0, iv, 0, iv.length);

        encryptor = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), new ISO7816d4Padding());
        decryptor = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()), new ISO7816d4Padding());
        // Both ciphers share one key and IV, which is what lets decryptor undo encryptor's output.
        ParametersWithIV param = new ParametersWithIV(cipherKey, iv);
        encryptor.init(true, param);
        decryptor.init(false, param);
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void initialize(byte[] key, byte[] prefix) {
        // The clone keeps the prefix that wrap reuses independent of the caller's array;
        // encryptBlock reads only its first 16 bytes, so it must hold at least 16.
        this.prefix = prefix.clone();
        // the IV is the prefix encrypted with the key
        byte[] envelope = encryptBlock(key, this.prefix);
        initCiphers(key, envelope);
    }

    public byte[] wrap(byte[] data) {
        byte[] input  = new byte[prefix.length + data.length];
        System.arraycopy(prefix, 0, input, 0, prefix.length);
        System.arraycopy(data, 0, input, prefix.length, data.length);
        // input is prefix followed by data; e.g. a 16-byte prefix and 5 data bytes give 21 bytes,
        // and pad's result is what gets authenticated.
        byte[] message = pad(input);

        AESEngine aesEngine = new AESEngine();
        // A 64-bit CMAC, so getMacSize() returns 8. cipherKey and prefix stay null until
        // initialize runs, so wrap needs it first.
        Mac cmac = new CMac(aesEngine, 64);
        cmac.init(cipherKey);
        cmac.update(message, 0, message.length);
        byte[] output = new byte[cmac.getMacSize()];
        cmac.doFinal(output, 0);
        return output;
    }

    public byte[] computeMac(byte[] key, byte[] input) {
        AESEngine aesEngine = new AESEngine();
        Mac cmac = new CMac(aesEngine, 64);
        cmac.init(new KeyParameter(key));
        cmac.update(input, 0, input.length);
        // Eight bytes matches the 64-bit MAC size chosen above.
        byte[] output = new byte[8];
        cmac.doFinal(output, 0);
        return output;
    }

    public byte[] decryptBlock(byte[] key, byte[] message) {
        byte[] output = new byte[blockSize];
        KeyParameter cipherKey = new KeyParameter(key);
        BlockCipher engine = new AESEngine();
        engine.init(false, cipherKey);
        // Raw single-block AES with no mode or padding: message needs at least 16 bytes from
        // offset 0, and only those are processed.
        engine.processBlock(message, 0, output, 0);
        return output;
    }

    public byte[] encryptBlock(byte[] key, byte[] message) {
        byte[] output = new byte[blockSize];
        KeyParameter cipherKey = new KeyParameter(key);
        BlockCipher engine = new AESEngine();
        engine.init(true, cipherKey);
        // Same single-block rule as decryptBlock; initialize relies on this to turn the prefix
        // into the IV.
        engine.processBlock(message, 0, output, 0);
        return output;
    }
}
