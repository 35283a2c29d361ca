/*
 * Stand-in for pace.nfc.lib (PACE and secure messaging over NFC), which no package registry
 * serves: a small replacement written from this app's calls. A wrapped reply that fails its check.
 */
package pace.nfc.lib.messaging;

public class SecureMessagingException extends Exception {

    public SecureMessagingException(String message) {
        super(message);
    }
}
