package app.crypto.cipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Security;

import org.b.b.e.b_2;
import org.b.b.e.c_2;
import org.b.b.e_2;
import org.b.b.f_2;
import org.b.c.b.a_2;

public abstract class BaseCipher {
    protected c_2 encryptor = null;
    protected c_2 decryptor = null;
    byte[] readBuffer     = new byte[16];
    byte[] writeBuffer    = new byte[512];

    public BaseCipher() {
        Security.addProvider(new  a_2());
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
                int len = encryptor.a(readBuffer, 0, read, writeBuffer, 0);
                baos.write(writeBuffer, 0, len);
            }
        } catch (e_2 ex) {
            throw new CipherException(ex);
        } catch (IllegalStateException ex) {
            throw new CipherException(ex);
        } catch (IOException ex) {
            throw new CipherException(ex);
        }

        try {
            int len = encryptor.a(writeBuffer, 0);
            baos.write(writeBuffer, 0, len);
            baos.flush();
            bais.close();
            baos.close();
            return baos.toByteArray();
        } catch (e_2 ex) {
            throw new CipherException(ex);
        } catch (IllegalStateException ex) {
            throw new CipherException(ex);
        } catch (f_2 ex) {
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
                int len = decryptor.a(readBuffer, 0, read, writeBuffer, 0);
                baos.write(writeBuffer, 0, len);
            }
        } catch (e_2 ex) {
            throw new CipherException(ex);
        } catch (IllegalStateException ex) {
            throw new CipherException(ex);
        } catch (IOException ex) {
            throw new CipherException(ex);
        }

        try {
            int len = decryptor.a(writeBuffer, 0);
            baos.write(writeBuffer, 0, len);
            baos.flush();
            bais.close();
            baos.close();
            return baos.toByteArray();
        } catch (e_2 ex) {
            throw new CipherException(ex);
        } catch (IllegalStateException ex) {
            throw new CipherException(ex);
        } catch (f_2 ex) {
            throw new CipherException(ex);
        } catch (IOException ex) {
            throw new CipherException(ex);
        }
    }

    public abstract byte[] decryptBlock(byte[] key, byte[] block);

    public byte[] pad(byte[] input) {
        int length = input.length;
        byte[] padded = new byte[(length / getBlockSize() + 1) * getBlockSize()];
        System.arraycopy(input, 0, padded, 0, input.length);
        b_2 padding = new b_2();
        padding.a(padded, length);
        return padded;
    }
}
