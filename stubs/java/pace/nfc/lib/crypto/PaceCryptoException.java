/*
 * Stand-in for pace.nfc.lib (PACE and secure messaging over NFC), which no package registry
 * serves: a small replacement written from this app's calls. A PACE step that fails.
 */
package pace.nfc.lib.crypto;

public class PaceCryptoException extends Exception {

    public PaceCryptoException(String message) {
        super(message);
    }

    public PaceCryptoException(Throwable cause) {
        super(cause);
    }
}
