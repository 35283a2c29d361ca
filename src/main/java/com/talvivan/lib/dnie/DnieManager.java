/*
 * Runs a secure messaging handshake with the card. It selects the card's certificates and keys,
 * then runs internal and then external RSA authentication, and derives encryption and MAC keys
 * plus a send sequence counter that the inherited session code uses for later commands.
 * connectAndVerifyPin builds the channel, verifies the access code and, unless only the PIN is
 * wanted, opens the channel for signing. computeSignature repeats all three steps when the channel
 * is found closed, signs through the superclass and then clears the session state.
 */
package com.talvivan.lib.dnie;

import android.content.Context;
import android.util.Log;

import com.talvivan.lib.smartcard.BaseCardData;
import com.talvivan.lib.smartcard.CardSettings;
import com.talvivan.lib.crypto.CryptoResult;
import com.talvivan.lib.crypto.SecureChannelCrypto;
import com.talvivan.lib.smartcard.apdu.message.ApduResponse;
import com.talvivan.lib.smartcard.apdu.message.exception.ApduException;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.signing.operation.SignatureAlgorithm;
import com.talvivan.lib.util.HexUtils;
import com.talvivan.lib.util.exception.WrongPinException;

public class DnieManager extends DnieSecureSession {

    /**
     * Holds the last code passed to connectAndVerifyPin so that computeSignature can verify it
     * again after rebuilding the channel; it stays null until a connect has run.
     */
    protected String accessCode = null;

    public DnieManager(CardSettings cardReader, Context context, boolean restore) {
        super(cardReader, context, restore);
        // The flag is handed to deriveSessionKeys in establishSecureChannel.
        useSecureMessaging = true;
    }

    /**
     * Runs the mutual authentication with the DNIe and stores the resulting session keys.
     */
    public boolean establishSecureChannel() throws ApduException, WrongPinException {

        Log.d("DNIeManager", "Trying to connect by secure channel with DNIe");

        // This serial number is later signed into the external authentication command.
        byte[] serialNumber = transmit(DnieConstants.SELECT_SERIAL).getData();
        HexUtils.toHex(serialNumber);

        byte[] componentFile = readComponentFile();

        transmit(DnieConstants.SELECT_ROOT_CA);

        transmit(DnieConstants.VERIFY_CA_CERTIFICATE);

        transmit(DnieConstants.SELECT_CA_KEY);

        transmit(DnieConstants.VERIFY_IFD_CERTIFICATE);
        transmit(DnieConstants.SELECT_IFD_KEYS);

        // The IFD random generated here is needed both to check the card's answer and to derive
        // the keys, so it is kept from this result rather than generated again.
        CryptoResult internalAuthResult = SecureChannelCrypto.generateRandomInto(DnieConstants.INTERNAL_AUTHENTICATE_TEMPLATE);
        ApduResponse internalAuthResponse = transmitAndRetrieve(internalAuthResult.internalAuthenticateCommand);

        byte[] ifdRandom = internalAuthResult.ifdRandom;

        // rsaVerify checks the card's internal authenticate response against the IFD keys, the
        // serial and the component file, and yields the card's key share.
        byte[] iccKey = SecureChannelCrypto.rsaVerify(DnieConstants.IFD_MODULUS, DnieConstants.IFD_PRIVATE_EXPONENT,
                DnieConstants.IFD_SERIAL_NUMBER, ifdRandom, componentFile, internalAuthResponse.getRaw()).iccKey;

        // The challenge is fetched only after internal authentication; it is signed for external
        // authentication and reused in key derivation.
        byte[] challenge = transmit(DnieConstants.GET_CHALLENGE).getData();

        CryptoResult externalAuthResult = SecureChannelCrypto.rsaSign(DnieConstants.IFD_MODULUS,
                DnieConstants.IFD_PRIVATE_EXPONENT, challenge, serialNumber, componentFile);

        transmit(externalAuthResult.externalAuthenticateCommand);

        // Both key shares, the challenge and the IFD random together give encKey, macKey and ssc,
        // which are stored as a set because the counter must match the keys.
        CryptoResult encResult = SecureChannelCrypto.deriveSessionKeys(iccKey, externalAuthResult.ifdKey, challenge, ifdRandom, useSecureMessaging);

        encKey = encResult.encKey;
        macKey = encResult.macKey;
        ssc = encResult.ssc;
        return true;
    }

    @Override
    public boolean connectAndVerifyPin(final String accessCode, BaseCardData cardData, boolean onlyPin) throws ApduException, WrongPinException {
        this.accessCode = accessCode;
        // The PIN is verified only once the channel exists; the channel for signing is opened only
        // when onlyPin is false.
        establishSecureChannel();
        verifyPin(this.accessCode);
        if (!onlyPin) {
            openSecureChannel();
        }
        return true;
    }

    @Override
    public byte[] computeSignature(byte[] digest, SignatureRequest signatureRequest, SignatureAlgorithm algorithm) throws ApduException, WrongPinException {
        // After the reader reset the whole handshake and the PIN check with the stored access code
        // run again before signing.
        if (!isSecureChannelOpen()) {
            // The secure channel is broken, try to stablish it again
            cardReader.reset();
            establishSecureChannel();
            verifyPin(accessCode);
            openSecureChannel();
        }
        // If signing throws, clearSession is not reached and the exception goes to the caller.
        byte[] signature = super.computeSignature(digest, signatureRequest, algorithm);
        // Always clear session variables on success
        clearSession();
        return signature;
    }

}
