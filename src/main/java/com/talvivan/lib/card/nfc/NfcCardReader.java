/*
 * Wraps an Android IsoDep link as a CardSettings transport, opening it lazily on first use and
 * giving it the long timeout on each fresh connection. establishPace only derives keys; the caller
 * must build a SecureMessagingSession from them and call setPaceSession, after which transmit
 * wraps every APDU in secure messaging until reset or clearPaceSession drops back to plain
 * exchanges.
 */
package com.talvivan.lib.card.nfc;

import android.nfc.tech.IsoDep;

import com.talvivan.lib.crypto.CryptoResult;
import com.talvivan.lib.smartcard.CardSettings;
import com.talvivan.lib.smartcard.apdu.message.ApduResponse;
import com.talvivan.lib.smartcard.apdu.message.exception.ApduException;

import java.io.IOException;

import pace.nfc.lib.crypto.PaceCryptoException;
import pace.nfc.lib.crypto.PaceProtocol;
import pace.nfc.lib.messaging.SecureMessagingException;
import pace.nfc.lib.messaging.SecureMessagingSession;

/**
 * A card over NFC (ISO-DEP). While a PACE session is set, every APDU goes through it.
 */
public class NfcCardReader implements CardSettings {

    /** Card-side RSA operations take seconds. */
    private static final int TIMEOUT_MS = 20000;

    private final IsoDep isoDep;
    /**
     * Null means plain APDUs; setPaceSession sets it, and clearPaceSession and reset clear it.
     */
    private SecureMessagingSession paceSession;

    public NfcCardReader(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    /** Runs PACE with the CAN; returns the session keys and the send sequence counter. */
    public CryptoResult establishPace(String can) throws IOException, SecureMessagingException, PaceCryptoException {
        // Connects first, so PACE runs over an open link with the 20-second timeout already in
        // place.
        connect();
        byte[][] keys = new PaceProtocol(isoDep).run(can);
        CryptoResult result = new CryptoResult();
        // The protocol returns the encryption key first and the MAC key second, and the order of
        // this array decides which is which.
        result.encKey = keys[0];
        result.macKey = keys[1];
        // The send sequence counter starts as 16 zero bytes, in a fresh array on every call.
        result.ssc = new byte[16];
        return result;
    }

    public IsoDep getTransport() {
        return isoDep;
    }

    public SecureMessagingSession getPaceSession() {
        return paceSession;
    }

    public void setPaceSession(SecureMessagingSession paceSession) {
        this.paceSession = paceSession;
    }

    public void clearPaceSession() {
        paceSession = null;
    }

    @Override
    public ApduResponse transmit(byte[] command) throws ApduException {
        try {
            connect();
            // Chooses the route on each call: with a session set, the session wraps and unwraps
            // the APDU, otherwise the raw bytes go straight to IsoDep; either way the card's reply
            // bytes become the ApduResponse.
            return new ApduResponse(paceSession != null ? paceSession.transceive(command) : isoDep.transceive(command));
        } catch (IOException e) {
            // Both link failures and secure-messaging failures come out as ApduException carrying
            // only the message text, so callers handle a single type.
            throw new ApduException("NFC link: " + e.getMessage());
        } catch (SecureMessagingException e) {
            throw new ApduException(e.getMessage());
        }
    }

    @Override
    public ApduResponse sendApdu(byte[] command) throws ApduException {
        // Takes the same path as transmit, including secure messaging when a session is set.
        return transmit(command);
    }

    @Override
    public void reset() throws ApduException {
        // Drops the session before closing, so the next transmit, which reconnects, sends plain
        // APDUs instead of using keys from the old link.
        clearPaceSession();
        close();
    }

    @Override
    public void close() throws ApduException {
        try {
            isoDep.close();
        } catch (IOException e) {
            throw new ApduException("NFC link: " + e.getMessage());
        }
    }

    /**
     * Guards on isConnected, so repeated calls do nothing and setTimeout runs only right after a
     * new connection; a closed link is reopened here by the next transmit.
     */
    private void connect() throws IOException {
        if (!isoDep.isConnected()) {
            isoDep.connect();
            isoDep.setTimeout(TIMEOUT_MS);
        }
    }
}
