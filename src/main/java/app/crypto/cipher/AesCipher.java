package app.crypto.cipher;

import org.bouncycastle.crypto.Mac;

public class AesCipher extends BaseCipher {
    public  static int   blockSize  = 16;
    private       byte[] key        = null;
    private org.bouncycastle.crypto.params.KeyParameter cipherKey  = null;
    private       byte[] iv         = null;
    private       byte[] prefix     = null;

    private void initCiphers(byte[] key, byte[] envelope) {
        this.key = new byte[key.length];
        System.arraycopy(key, 0, this.key, 0, key.length);
        this.cipherKey = new org.bouncycastle.crypto.params.KeyParameter(this.key);

        iv = new byte[blockSize];
        System.arraycopy(envelope, 0, iv, 0, iv.length);

        encryptor = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.AESEngine()), new org.bouncycastle.crypto.paddings.ISO7816d4Padding());
        decryptor = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.AESEngine()), new org.bouncycastle.crypto.paddings.ISO7816d4Padding());
        org.bouncycastle.crypto.params.ParametersWithIV param = new org.bouncycastle.crypto.params.ParametersWithIV(cipherKey, iv);
        encryptor.init(true, param);
        decryptor.init(false, param);
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void initialize(byte[] key, byte[] prefix) {
        this.prefix = prefix.clone();
        // the IV is the prefix encrypted with the key
        byte[] envelope = encryptBlock(key, this.prefix);
        initCiphers(key, envelope);
    }

    public byte[] wrap(byte[] data) {
        byte[] input  = new byte[prefix.length + data.length];
        System.arraycopy(prefix, 0, input, 0, prefix.length);
        System.arraycopy(data, 0, input, prefix.length, data.length);
        byte[] message = pad(input);

        org.bouncycastle.crypto.engines.AESEngine aesEngine = new org.bouncycastle.crypto.engines.AESEngine();
        Mac cmac = new org.bouncycastle.crypto.macs.CMac(aesEngine, 64);
        cmac.init(cipherKey);
        cmac.update(message, 0, message.length);
        byte[] output = new byte[cmac.getMacSize()];
        cmac.doFinal(output, 0);
        return output;
    }

    public byte[] computeMac(byte[] key, byte[] input) {
        org.bouncycastle.crypto.engines.AESEngine aesEngine = new org.bouncycastle.crypto.engines.AESEngine();
        Mac cmac = new org.bouncycastle.crypto.macs.CMac(aesEngine, 64);
        cmac.init(new org.bouncycastle.crypto.params.KeyParameter(key));
        cmac.update(input, 0, input.length);
        byte[] output = new byte[8];
        cmac.doFinal(output, 0);
        return output;
    }

    public byte[] decryptBlock(byte[] key, byte[] message) {
        byte[] output = new byte[blockSize];
        org.bouncycastle.crypto.params.KeyParameter cipherKey = new org.bouncycastle.crypto.params.KeyParameter(key);
        org.bouncycastle.crypto.BlockCipher engine = new org.bouncycastle.crypto.engines.AESEngine();
        engine.init(false, cipherKey);
        engine.processBlock(message, 0, output, 0);
        return output;
    }

    public byte[] encryptBlock(byte[] key, byte[] message) {
        byte[] output = new byte[blockSize];
        org.bouncycastle.crypto.params.KeyParameter cipherKey = new org.bouncycastle.crypto.params.KeyParameter(key);
        org.bouncycastle.crypto.BlockCipher engine = new org.bouncycastle.crypto.engines.AESEngine();
        engine.init(true, cipherKey);
        engine.processBlock(message, 0, output, 0);
        return output;
    }
}
