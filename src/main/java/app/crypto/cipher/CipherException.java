/*
 * Checked exception wrapping any failure from the cipher operations.
 */
package app.crypto.cipher;

public class CipherException extends Exception {
    public CipherException() {
        super();
    }

    public CipherException(Throwable cause) {
        super(cause);
    }
}
