/*
 * Adapts DnieCard to the SignProvider interface. The constructor creates the card object and reads
 * the card data once. listCertificates turns that data into one authentication and one signature
 * request, and the certificate and sign calls pick the PIN and certificate file from the request's
 * KeyStoreType. Card failures are logged and rethrown as ErrorException or TalvivanException,
 * while WrongPinException passes through unchanged with its retry count. release closes the
 * reader, and sign also closes it when signing fails.
 */
package com.talvivan.lib.smartcard.dnie;

import android.content.Context;
import android.util.Log;

import com.talvivan.lib.SignProvider;
import com.talvivan.lib.smartcard.CardSettings;
import com.talvivan.lib.smartcard.ReleasableSigner;
import com.talvivan.lib.smartcard.apdu.message.exception.ApduException;
import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.signing.operation.SignatureAlgorithm;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.ErrorException;
import com.talvivan.lib.util.exception.TalvivanException;
import com.talvivan.lib.util.exception.WrongPinException;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class DnieHandler extends SignProvider implements ReleasableSigner, ApduCommands{
	private final String logTag = "CCHandler";
	private SmartcardData cardData;
	private CardSettings reader;
	
	/**
	 * The dnie field has no initializer, so it is null here and a new DnieCard is always created.
	 * Any failure, including reading card data, leaves cardData null, which makes listCertificates
	 * return an empty list.
	 */
	public DnieHandler(CardSettings reader, Context context, boolean usingCache){
		try  {
			if (dnie == null) dnie = new DnieCard(reader, context, usingCache);
			this.reader = reader;
			this.cardData = dnie.readCardData();
		} catch (Exception e) {
			cardData = null;
			Log.w(logTag, "ERROR initializing Dnie implementation", e);
		}
	}
	
	private DnieCard dnie;

	/**
	 * Verifies the matching PIN only when checkPassword is set, then reads the authentication or
	 * signature certificate.
	 */
	private String readCertificate(boolean isAuthentication, String password, boolean checkPassword) throws TalvivanException {
		try {
			if (checkPassword) {
                if (isAuthentication) {
                     dnie.verifyPin(password, DnieCard.PinType.AUTENTICACAO);
                } else {
                    dnie.verifyPin(password, DnieCard.PinType.ASSINATURA);
                }
			}
			return isAuthentication ? dnie.getAuthCertificate() : dnie.getSignatureCertificate();
		}catch (WrongPinException e) {
            Log.i(logTag, "Invalid pin for smartcard, remaining attemps: "+e.getRetriesLeft());
			throw e;
		} catch (ApduException e) {
			Log.e(logTag, e.getLocalizedMessage(), e);
			// Card-level errors map to ERROR_SMARTCARD_CONNECT; anything else maps to
			// ERROR_SMARTCARD_READER_CONNECT.
			throw new ErrorException(ErrorCode.ERROR_SMARTCARD_CONNECT, e);
		} catch (Exception e) {
			Log.e(logTag, e.getLocalizedMessage(), e);
            throw new ErrorException(ErrorCode.ERROR_SMARTCARD_READER_CONNECT, e);
		}
	}

    @Override
    public List<SignatureRequest> listCertificates(Context ctx) {
        List<SignatureRequest> certificates = new ArrayList<SignatureRequest>();
        try {
            // Both entries share the same description text apart from their prefix and differ in
            // KeyStoreType.
            if(this.cardData != null){
                String description = "(Cartao,Autenticação) "+this.cardData.getCardType() +" "+this.cardData.getCertificate()+" - "+this.cardData.getName();
				SignatureRequest signatureRequest = new SignatureRequest(description, this);
				signatureRequest.setKeyStoreType(KeyStoreType.CARTAO_AUTH);
				certificates.add(signatureRequest);

                description = "(Cartao,Assinatura) "+this.cardData.getCardType() +" "+this.cardData.getCertificate()+" - "+this.cardData.getName();
                SignatureRequest signatureRequest2 = new SignatureRequest(description, this);
                signatureRequest2.setKeyStoreType(KeyStoreType.CARTAO_SIGN);
                certificates.add(signatureRequest2);
            }
        } catch (Exception e) {
            Log.w(logTag, "Unable to retrieve certificates from DNIE", e);
        }
        return certificates;
    }

    /**
     * Reads the certificate without any PIN check; the password argument is not passed on.
     */
    @Override
    public String readCertificate(Context ctx, SignatureRequest signatureRequest, String password) throws TalvivanException, WrongPinException {
        boolean isAuthentication = signatureRequest.getKeyStoreType() == KeyStoreType.CARTAO_AUTH;
        String certificate = this.readCertificate(isAuthentication, null, false);
        // The request's description is replaced by the certificate wrapped in BEGIN and END
        // CERTIFICATE lines.
        signatureRequest.setDescription("-----BEGIN CERTIFICATE-----\n"+certificate + "\n-----END CERTIFICATE-----");
        return certificate;
    }

    /**
     * Verifies the PIN for the chosen certificate before reading it.
     */
    @Override
    public String getCertificate(Context ctx, SignatureRequest signatureRequest, String password)
			throws TalvivanException {
		boolean isAuthentication = signatureRequest.getKeyStoreType() == KeyStoreType.CARTAO_AUTH;
        String certificate = this.readCertificate(isAuthentication, password, true);
        signatureRequest.setDescription("-----BEGIN CERTIFICATE-----\n"+certificate + "\n-----END CERTIFICATE-----");
        return certificate;
	}

    @Override
    public byte[] sign(Context ctx, SignatureRequest signatureRequest, String password, byte[] data, String algorithm)
			throws TalvivanException {
		try{

			// The card receives the 32-byte SHA-256 digest of data, not the data itself.
			MessageDigest digester = MessageDigest.getInstance("SHA-256");
			digester.update(data, 0, data.length);
			byte[] generatedDigest = digester.digest();

			// A return value of -1 from verifyPin is not checked here; only its exceptions stop
			// signing.
			dnie.verifyPin(password, DnieCard.PinType.ASSINATURA);
			dnie.selectKey(DnieCard.PinType.ASSINATURA);

            SignatureAlgorithm signatureAlgorithm;
            try {
                // An algorithm name that is not a SignatureAlgorithm constant, null included,
                // falls back to SHA1withRSA.
                signatureAlgorithm = SignatureAlgorithm.valueOf(algorithm);
            }catch (Exception e){
                signatureAlgorithm = SignatureAlgorithm.SHA1withRSA;
            }

			return dnie.signData(generatedDigest, signatureRequest, signatureAlgorithm);
		} catch (WrongPinException e) {
			// A wrong PIN leaves the reader open, unlike the other failures below.
			throw e;
		} catch (Exception e) {
			try {
				//Close in case of error
				reader.close();
			} catch (ApduException e1) {
				Log.e(logTag, e1.getLocalizedMessage(), e1);
			}
			// The message is kept and the caught exception attached as the cause.
			throw new TalvivanException(e);
		}
	}

	@Override
	public void release() {
		try {
			//Close all
			reader.close();
		} catch (ApduException e) {
			Log.e(getClass().getCanonicalName(), e.getLocalizedMessage(), e);
		}
	}

    @Override
    public String getType() {
	    return "smartcard";
    }

    /**
     * Always reports this provider as unavailable.
     */
    @Override
    public boolean isAvailable() {
        return false;
    }
}
