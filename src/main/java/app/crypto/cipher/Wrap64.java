package app.crypto.cipher;

import org.b.b.g_2;

    public class Wrap64 extends BaseCipher {
        public  static int   keyLength  = 8;
        private byte[] key;
        private org.b.b.f.c_2 cipherKey = null;
        private       byte[] iv         = null;
        private       byte[] prefix     = null;

        private void initCiphers(byte[] key, byte[] envelope) {
            this.key = new byte[key.length];
            System.arraycopy(key, 0, this.key, 0, key.length);
            iv = new byte[keyLength];
            System.arraycopy(envelope, 0, iv, 0, envelope.length);
            cipherKey = new org.b.b.f.c_2(this.key);
            encryptor = new org.b.b.e.c_2(new org.b.b.d.a_2(new org.b.b.b.c_2()), new org.b.b.e.b_2());
            decryptor = new org.b.b.e.c_2(new org.b.b.d.a_2(new org.b.b.b.c_2()), new org.b.b.e.b_2());
            org.b.b.f.d_2 param = new org.b.b.f.d_2(cipherKey, iv);
            encryptor.a(true, param);
            decryptor.a(false, param);
        }

        public int getBlockSize() {
            return keyLength;
        }

        public void initialize(byte[] key, byte[] prefix) {
            this.prefix = prefix.clone();
            // all-zero IV
            byte[] envelope = new byte[keyLength];
            initCiphers(key, envelope);
        }

        public byte[] wrap(byte[] input) {
            byte[] message = new byte[input.length + 8];
            System.arraycopy(prefix, 0, message, 0, 8);
            System.arraycopy(input, 0, message, 8, input.length);

            org.b.b.b.b_2 engine = new org.b.b.b.b_2();
            g_2 cmac = new org.b.b.c.b_2(engine, 64, new org.b.b.e.b_2());
            cmac.a(new org.b.b.f.d_2(cipherKey, iv));
            cmac.a(message, 0, message.length);
            byte[] output = new byte[8];
            cmac.a(output, 0);
            return output;
        }

        public byte[] computeMac(byte[] key, byte[] input) {
            org.b.b.b.b_2 engine = new org.b.b.b.b_2();
            g_2 cmac = new org.b.b.c.b_2(engine, 64, new org.b.b.e.b_2());
            cmac.a(new org.b.b.f.c_2(key));
            cmac.a(input, 0, input.length);
            byte[] output = new byte[8];
            cmac.a(output, 0);
            return output;
        }

        public byte[] decryptBlock(byte[] key, byte[] message) {
            byte[] output = new byte[16];
            org.b.b.f.c_2 cipherKey = new org.b.b.f.c_2(key);
            org.b.b.a_2 engine = new org.b.b.b.c_2();
            engine.a(false, cipherKey);
            engine.a(message, 0, output, 0);
            return output;
        }
}
