/*
 * Encrypts and decrypts byte arrays through Bouncy Castle padded block ciphers, leaving key setup
 * and the other operations to subclasses. A subclass must assign encryptor and decryptor first;
 * each method streams the input through them in 16-byte reads, collects the output, then calls
 * doFinal for the last block. Library and stream failures become CipherException. Both scratch
 * buffers are shared by every call on the instance.
 */
package app.crypto.cipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Security;

import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class BaseCipher {
    /**
     * Starts null, so a subclass must assign it before encrypt runs.
     */
    protected PaddedBufferedBlockCipher encryptor = null;
    protected PaddedBufferedBlockCipher decryptor = null;
    byte[] readBuffer     = new byte[16];
    /**
     * Holds the output for one chunk; only the length the cipher returns is copied out.
     */
    byte[] writeBuffer    = new byte[512];

    public BaseCipher() {
        // addProvider returns -1 without adding when the provider is already installed, so
        // repeated construction registers it once.
        Security.addProvider(new  BouncyCastleProvider());
    }

    public abstract int getBlockSize();

    public abstract void initialize(byte[] key, byte[] iv);

    public abstract byte[] wrap(byte[] input);

    public byte[] encrypt(byte[] input) throws CipherException {
        ByteArrayInputStream bais = new ByteArrayInputStream(input);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            while (true) {
                int read = bais.read(readBuffer);
                if (read < 0)
                    break;
                // The buffered cipher may hold bytes back until a block is full, so len can be
                // zero.
                int len = encryptor.processBytes(readBuffer, 0, read, writeBuffer, 0);
                baos.write(writeBuffer, 0, len);
            }
        } catch (DataLengthException ex) {
            throw new CipherException(ex);
        } catch (IllegalStateException ex) {
            throw new CipherException(ex);
        } catch (IOException ex) {
            throw new CipherException(ex);
        }

        try {
            // doFinal emits the held-back bytes plus padding and resets the cipher for the next
            // call; an empty input yields output only here.
            int len = encryptor.doFinal(writeBuffer, 0);
            baos.write(writeBuffer, 0, len);
            baos.flush();
            bais.close();
            baos.close();
            return baos.toByteArray();
        } catch (DataLengthException ex) {
            throw new CipherException(ex);
        } catch (IllegalStateException ex) {
            throw new CipherException(ex);
        } catch (InvalidCipherTextException ex) {
            throw new CipherException(ex);
        } catch (IOException ex) {
            throw new CipherException(ex);
        }
    }

    public abstract byte[] computeMac(byte[] key, byte[] input);

    public byte[] decrypt(byte[] input) throws CipherException {
        ByteArrayInputStream bais = new ByteArrayInputStream(input);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            while (true) {
                int read = bais.read(readBuffer);
                if (read < 0)
                    break;
                int len = decryptor.processBytes(readBuffer, 0, read, writeBuffer, 0);
                baos.write(writeBuffer, 0, len);
            }
        } catch (DataLengthException ex) {
            throw new CipherException(ex);
        } catch (IllegalStateException ex) {
            throw new CipherException(ex);
        } catch (IOException ex) {
            throw new CipherException(ex);
        }

        try {
            // A final block whose padding does not parse raises InvalidCipherTextException.
            int len = decryptor.doFinal(writeBuffer, 0);
            baos.write(writeBuffer, 0, len);
            baos.flush();
            bais.close();
            baos.close();
            return baos.toByteArray();
        } catch (DataLengthException ex) {
            throw new CipherException(ex);
        } catch (IllegalStateException ex) {
            throw new CipherException(ex);
        } catch (InvalidCipherTextException ex) {
            throw new CipherException(ex);
        } catch (IOException ex) {
            throw new CipherException(ex);
        }
    }

    public abstract byte[] decryptBlock(byte[] key, byte[] block);

    public byte[] pad(byte[] input) {
        int length = input.length;
        // Always adds at least one byte: with block size 16, 20 bytes become 32 and 16 bytes also
        // become 32.
        byte[] padded = new byte[(length / getBlockSize() + 1) * getBlockSize()];
        System.arraycopy(input, 0, padded, 0, input.length);
        ISO7816d4Padding padding = new ISO7816d4Padding();
        // Puts 0x80 at offset length, e.g. offset 20, then zeros through the end of the array at
        // 31.
        padding.addPadding(padded, length);
        return padded;
    }
}
