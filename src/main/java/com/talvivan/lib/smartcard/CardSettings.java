/*
 * Abstracts the card link: callers hand raw command bytes to transmit or sendApdu and get back an
 * ApduResponse whose status word they check, while link failures surface as ApduException.
 */
package com.talvivan.lib.smartcard;

import com.talvivan.lib.smartcard.apdu.message.ApduResponse;
import com.talvivan.lib.smartcard.apdu.message.exception.ApduException;

/**
 * The link to a card: sends one APDU and returns the card's reply (data and status word).
 */
public interface CardSettings {

    ApduResponse transmit(byte[] command) throws ApduException;

    /** Sends through the reader's own secure session, when it holds one. */
    ApduResponse sendApdu(byte[] command) throws ApduException;

    /** Drops the link state after a broken channel or a signature; the next transmit reconnects. */
    void reset() throws ApduException;

    void close() throws ApduException;
}
