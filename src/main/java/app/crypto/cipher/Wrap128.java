package app.crypto.cipher;

import org.b.b.g_2;

public class Wrap128 extends BaseCipher {
    public  static int   keyLength  = 16;
    private       byte[] key        = null;
    private org.b.b.f.c_2 cipherKey  = null;
    private       byte[] iv         = null;
    private       byte[] prefix     = null;

    private void initCiphers(byte[] key, byte[] envelope) {
        this.key = new byte[key.length];
        System.arraycopy(key, 0, this.key, 0, key.length);
        this.cipherKey = new org.b.b.f.c_2(this.key);

        iv = new byte[keyLength];
        System.arraycopy(envelope, 0, iv, 0, iv.length);

        encryptor = new org.b.b.e.c_2(new org.b.b.d.a_2(new org.b.b.b.a_2()), new org.b.b.e.b_2());
        decryptor = new org.b.b.e.c_2(new org.b.b.d.a_2(new org.b.b.b.a_2()), new org.b.b.e.b_2());
        org.b.b.f.d_2 param = new org.b.b.f.d_2(cipherKey, iv);
        encryptor.a(true, param);
        decryptor.a(false, param);
    }

    public int getBlockSize() {
        return keyLength;
    }

    public void initialize(byte[] key, byte[] prefix) {
        this.prefix = prefix.clone();
        // the IV is the prefix encrypted with the key
        byte[] envelope = encryptBlock(key, this.prefix);
        initCiphers(key, envelope);
    }

    public byte[] wrap(byte[] key) {
        byte[] input  = new byte[prefix.length + key.length];
        System.arraycopy(prefix, 0, input, 0, prefix.length);
        System.arraycopy(key, 0, input, prefix.length, key.length);
        byte[] message = pad(input);

        org.b.b.b.a_2 aesEngine = new org.b.b.b.a_2();
        g_2 cmac = new org.b.b.c.a_2(aesEngine, 64);
        cmac.a(cipherKey);
        cmac.a(message, 0, message.length);
        byte[] output = new byte[cmac.a()];
        cmac.a(output, 0);
        return output;
    }

    public byte[] computeMac(byte[] key, byte[] input) {
        org.b.b.b.a_2 aesEngine = new org.b.b.b.a_2();
        g_2 cmac = new org.b.b.c.a_2(aesEngine, 64);
        cmac.a(new org.b.b.f.c_2(key));
        cmac.a(input, 0, input.length);
        byte[] output = new byte[8];
        cmac.a(output, 0);
        return output;
    }

    public byte[] decryptBlock(byte[] key, byte[] message) {
        byte[] output = new byte[keyLength];
        org.b.b.f.c_2 cipherKey = new org.b.b.f.c_2(key);
        org.b.b.a_2 engine = new org.b.b.b.a_2();
        engine.a(false, cipherKey);
        engine.a(message, 0, output, 0);
        return output;
    }

    public byte[] encryptBlock(byte[] key, byte[] message) {
        byte[] output = new byte[keyLength];
        org.b.b.f.c_2 cipherKey = new org.b.b.f.c_2(key);
        org.b.b.a_2 engine = new org.b.b.b.a_2();
        engine.a(true, cipherKey);
        engine.a(message, 0, output, 0);
        return output;
    }
}
