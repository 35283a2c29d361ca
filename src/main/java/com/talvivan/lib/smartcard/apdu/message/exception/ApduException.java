/*
 * Checked exception that carries only a message text.
 */
package com.talvivan.lib.smartcard.apdu.message.exception;

/**
 * A card link or card status failure.
 */
public class ApduException extends Exception {

    public ApduException(String message) {
        super(message);
    }
}
