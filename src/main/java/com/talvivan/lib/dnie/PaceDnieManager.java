/*
 * Runs a PACE channel under the card handshake inherited from DnieManager, using the stored CAN
 * through the NFC reader. The PACE session object is kept both in paceSession and in the reader.
 * hasSession asks the reader, releaseSession clears both places, and restoreSession copies the
 * field back into the reader. transmitEncrypted sends commands unchanged through the reader while
 * it holds a PACE session, and otherwise uses the inherited encrypted path. A failure in connect
 * or sign drops the stored session before rethrowing, so the next call runs PACE again.
 */
package com.talvivan.lib.dnie;

import pace.nfc.lib.crypto.PaceCryptoException;
import pace.nfc.lib.messaging.SecureMessagingException;
import pace.nfc.lib.messaging.SecureMessagingSession;

import android.content.Context;
import android.util.Log;

import com.talvivan.lib.smartcard.BaseCardData;
import com.talvivan.lib.crypto.CryptoResult;
import com.talvivan.lib.card.nfc.NfcCardReader;
import com.talvivan.lib.smartcard.apdu.message.ApduResponse;
import com.talvivan.lib.smartcard.apdu.message.exception.ApduException;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.signing.operation.SignatureAlgorithm;
import com.talvivan.lib.util.exception.WrongPinException;

import java.io.IOException;

public class PaceDnieManager extends DnieManager {

    SecureMessagingSession paceSession;
    /**
     * Passed to establishPace each time the PACE channel is built.
     */
    private String can;

    public PaceDnieManager(NfcCardReader cardReader, Context context, String can, boolean useCache) {
        super(cardReader, context, useCache);
        this.can = can;
    }

    /**
     * envia operaciones
     */
    @Override
    protected ApduResponse transmitEncrypted(byte[] op) throws ApduException, WrongPinException {
        try {
            ApduResponse res = null;
            // While the reader holds a PACE session, the command goes straight to
            // cardReader.sendApdu and only its status is checked; otherwise the inherited
            // encrypted transmit is used.
            if (hasSession()) {
                res = cardReader.sendApdu(op);
                checkStatus(res);
            }else{
                res = super.transmitEncrypted(op);
            }
            return res;

        } catch (ApduException e) {
            throw e;
        } catch (WrongPinException e) {
            throw e;
        }

    }

    /**
     * Establece el canal de PACE y verifica el DNIe
     */
    @Override
    public boolean connectAndVerifyPin(final String accessCode, BaseCardData cardData, boolean onlyPin) throws ApduException, WrongPinException {
        try {
            this.accessCode = accessCode;
            // Puts an earlier PACE session back into the reader so it can be reused; PACE runs
            // again only when none is set.
            restoreSession();
            if (!hasSession()) {
                establishPaceChannel();
            }
            establishSecureChannel();
            // The handshake above runs over PACE; after the release, hasSession is false, so the
            // PIN check and later commands go through the inherited encrypted path.
            releaseSession();
            verifyPin(accessCode);
            if(!onlyPin){

                openSecureChannel();
            }
            return true;
        } catch (Exception e) {
            // Drops the stored session so that restoreSession cannot bring it back on the next
            // attempt.
            paceSession = null;
            throw e;
        }
    }

    /**
     * Open secure channel is neccessary
     */
    @Override
    public byte[] computeSignature(byte[] digest, SignatureRequest signatureRequest, SignatureAlgorithm algorithm) throws ApduException, WrongPinException {
        try {
            if (!isSecureChannelOpen()) {
                // The secure channel is broken, try to stablish it again
                connectAndVerifyPin(accessCode, null, false);
            }
            byte[] signature = super.computeSignature(digest, signatureRequest, algorithm);
            // After a signature, the session keys, the PACE session and the reader are all reset,
            // so the next operation needs a new connect.
            clearSession();
            releaseSession();
            cardReader.reset();
            return signature;
        } catch (Exception e) {
            paceSession = null;
            throw e;
        }
    }


    /**
     * Read the data from a Spanish smartcard
     */
    @Override
    public SmartCardData readCardInfo() throws ApduException, WrongPinException {


        // PACE is opened only when there is neither a PACE session nor a card secure channel; the
        // read itself is done in the superclass.
        if (!hasSession() && !isSecureChannelOpen()) {
            establishPaceChannel();
        }

        return super.readCardInfo();
    }

    /**
     * Returns the authentication certificate
     */
    @Override
    public String getAuthCertificate() throws ApduException, WrongPinException {

        if (!hasSession() && !isSecureChannelOpen()) {
            establishPaceChannel();
        }

        return super.getAuthCertificate();
    }


    /**
     * Returns the sign certificate
     */
    @Override
    public String getSignCertificate() throws ApduException, WrongPinException {
        if (!hasSession() && !isSecureChannelOpen()) {
            establishPaceChannel();
        }
        return super.getSignCertificate();
    }

    /**
     * Establishes Pace Channel with PACE and stores paceSession Keys
     */
    public boolean establishPaceChannel() throws ApduException, WrongPinException {
        CryptoResult paceResult = null;
        try {
            // Clears any earlier session first, so a failed attempt leaves no session in the
            // reader or in the field.
            releaseSession();
            // An IOException, SecureMessagingException or PaceCryptoException is logged and leaves
            // paceResult null, which becomes the ApduException below.
            paceResult = ((NfcCardReader) cardReader).establishPace(can);


        } catch (IOException e) {
            Log.e(getClass().getCanonicalName(), e.getLocalizedMessage(), e);
        } catch (SecureMessagingException e) {
            Log.e(getClass().getCanonicalName(), e.getLocalizedMessage(), e);
        } catch (PaceCryptoException e) {
            Log.e(getClass().getCanonicalName(), e.getLocalizedMessage(), e);
        }
        if(paceResult==null) {
            //cannot establish channel
            throw new ApduException("Unable to establish NFC PACE channel");

        }
        // The new session is built on the reader's transport with the PACE keys and counter, and
        // is stored in both the field and the reader.
        this.paceSession = new SecureMessagingSession(((NfcCardReader) cardReader).getTransport(), paceResult.encKey, paceResult.macKey, paceResult.ssc);
        ((NfcCardReader) cardReader).setPaceSession(this.paceSession);

        return true;
    }

    protected boolean hasSession() {
        return ((NfcCardReader) cardReader).getPaceSession() != null;
    }

    protected void releaseSession() {
        paceSession = null;
        ((NfcCardReader) cardReader).clearPaceSession();
    }

    protected void restoreSession() {
        // When paceSession is null the reader's state is left as it is.
        if (paceSession != null) ((NfcCardReader) cardReader).setPaceSession(paceSession);
    }

    @Override
    public void resetSession() {
        super.resetSession();
    }

}
