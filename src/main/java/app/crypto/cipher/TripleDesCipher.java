/*
 * Triple-DES counterpart of the AES cipher: one key and prefix per instance feed a CBC encryptor
 * and decryptor with ISO 7816-4 padding, plus an 8-byte ISO 9797-1 algorithm 3 MAC. initialize
 * copies the prefix and builds the ciphers; wrap then MACs the prefix's first 8 bytes plus the
 * input with the stored key and IV. computeMac and decryptBlock take their own key and use no
 * instance state.
 */
package app.crypto.cipher;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

    public class TripleDesCipher extends BaseCipher {
        /**
         * Triple DES works on 8-byte blocks; this sizes the IV and the single-block output.
         */
        public  static int   blockSize  = 8;
        private byte[] key;
        private KeyParameter cipherKey = null;
        private       byte[] iv         = null;
        private       byte[] prefix     = null;

        private void initCiphers(byte[] key, byte[] envelope) {
            this.key = new byte[key.length];
            System.arraycopy(key, 0, this.key, 0, key.length);
            iv = new byte[blockSize];
            // envelope.length bytes are copied, so envelope must not exceed 8 bytes or arraycopy
            // throws IndexOutOfBoundsException; initialize always passes exactly 8.
            System.arraycopy(envelope, 0, iv, 0, envelope.length);
            // cipherKey wraps the private copy; the DESede engine accepts a 16- or 24-byte key.
            cipherKey = new KeyParameter(this.key);
            encryptor = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()), new ISO7816d4Padding());
            decryptor = new PaddedBufferedBlockCipher(new CBCBlockCipher(new DESedeEngine()), new ISO7816d4Padding());
            ParametersWithIV param = new ParametersWithIV(cipherKey, iv);
            encryptor.init(true, param);
            decryptor.init(false, param);
        }

        public int getBlockSize() {
            return blockSize;
        }

        public void initialize(byte[] key, byte[] prefix) {
            this.prefix = prefix.clone();
            // all-zero IV
            byte[] envelope = new byte[blockSize];
            initCiphers(key, envelope);
        }

        public byte[] wrap(byte[] input) {
            byte[] message = new byte[input.length + 8];
            // Exactly 8 bytes of prefix are copied, so prefix must hold at least 8; e.g. a 3-byte
            // input gives an 11-byte message.
            System.arraycopy(prefix, 0, message, 0, 8);
            System.arraycopy(input, 0, message, 8, input.length);

            DESEngine engine = new DESEngine();
            // The MAC applies ISO 7816-4 padding itself, so message needs no prior padding; 64
            // bits gives the 8-byte output below.
            Mac mac = new ISO9797Alg3Mac(engine, 64, new ISO7816d4Padding());
            // cipherKey and iv stay null until initialize runs, so wrap needs it first.
            mac.init(new ParametersWithIV(cipherKey, iv));
            mac.update(message, 0, message.length);
            byte[] output = new byte[8];
            mac.doFinal(output, 0);
            return output;
        }

        public byte[] computeMac(byte[] key, byte[] input) {
            DESEngine engine = new DESEngine();
            Mac mac = new ISO9797Alg3Mac(engine, 64, new ISO7816d4Padding());
            // No IV parameter is supplied here, unlike wrap, which passes the stored iv.
            mac.init(new KeyParameter(key));
            mac.update(input, 0, input.length);
            byte[] output = new byte[8];
            mac.doFinal(output, 0);
            return output;
        }

        public byte[] decryptBlock(byte[] key, byte[] message) {
            byte[] output = new byte[blockSize];
            KeyParameter cipherKey = new KeyParameter(key);
            BlockCipher engine = new DESedeEngine();
            engine.init(false, cipherKey);
            // Single-block 3DES decryption with no mode: message needs at least 8 bytes from
            // offset 0.
            engine.processBlock(message, 0, output, 0);
            return output;
        }
}
