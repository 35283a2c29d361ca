/*
 * Exposes a DNIe card as a signing provider. The constructor chooses a session implementation from
 * the reader type and PIN mode, then reads the card details once. Listing turns those details into
 * two requests, one for authentication and one for signing, and certificate reads and signing are
 * passed on to the session. Every failure path resets the session, ends a PACE session when one is
 * in use, and closes the reader before rethrowing, so the handler needs a fresh connection after
 * any error.
 */
package com.talvivan.lib.dnie;

import android.content.Context;
import android.util.Log;

import com.talvivan.lib.SignProvider;
import com.talvivan.lib.smartcard.CardSettings;
import com.talvivan.lib.smartcard.ReleasableSigner;
import com.talvivan.lib.card.nfc.NfcCardReader;
import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.signing.operation.SignatureAlgorithm;
import com.talvivan.lib.util.exception.ErrorCode;
import com.talvivan.lib.util.exception.ErrorException;
import com.talvivan.lib.util.exception.TalvivanException;
import com.talvivan.lib.util.exception.WrongPinException;
import com.talvivan.lib.smartcard.apdu.message.exception.ApduException;

import org.apache.commons.codec.digest.DigestUtils;

import java.util.ArrayList;
import java.util.List;

public class DnieHandler extends SignProvider implements ReleasableSigner, DnieConstants{


 private final String TAG ="DnieHandler";
	/**
	 * Session object that does all card I/O; it is created once in initSession and shared by every
	 * later call, including release.
	 */
	protected DnieSecureSession cardImpl;
	protected CardSettings cardReader;
	/**
	 * Card details read at construction; they stay null when initialisation failed, which makes
	 * listCertificates return an empty list.
	 */
	protected SmartCardData cardInfo;

	public DnieHandler(CardSettings reader, Context context, String pin, boolean useCache) {
	  	super();	 
			
		initSession(reader, context, pin, useCache);		
	}

	/**
	 * usePin true passes an empty, non-null PIN so initSession picks a PIN-capable session; false
	 * passes null and gets a plain DnieSecureSession.
	 */
	public DnieHandler(CardSettings reader, Context context, boolean usePin, boolean useCache){
		super();			
  	if(usePin){
  		initSession(reader, context, "", useCache);
  	}else{
  		initSession(reader, context, null, useCache);
  	}
	}

	/**
	 * A non-null PIN with an NFC reader gives PaceDnieManager, a non-null PIN with any other
	 * reader gives DnieManager, and a null PIN gives DnieSecureSession. Any exception is logged
	 * and swallowed, leaving cardInfo null instead of failing the constructor.
	 */
	private DnieHandler initSession(CardSettings reader, Context context, String pin, boolean useCache){

		try{
			boolean usePin = false;
			if (pin!= null){
				usePin = true;
			}
			if (cardImpl==null){
				if(usePin){

					if (reader instanceof NfcCardReader){
						cardImpl = new PaceDnieManager((NfcCardReader) reader, context, pin, useCache);
					}else{
						cardImpl = new DnieManager(reader, context, useCache);
					}
				}else{
					cardImpl = new DnieSecureSession(reader, context, useCache);
				}
			}
			this.cardReader =  reader;
			this.cardInfo = cardImpl.readCardInfo();
		}catch (Exception e) {
			cardInfo = null;
			Log.w(TAG,"ERROR initializing Dnie implementation",e);
		}

		return this;
	}

	@Override
	public String readCertificate(Context context, SignatureRequest signatureRequest, String pin)
			throws TalvivanException {

		// Reads without PIN verification (null password, usePin false); DNIE_AUTH selects the
		// authentication certificate, and every other key-store type selects the signing one.
		String certificate = readCardCertificate(signatureRequest.getKeyStoreType() == KeyStoreType.DNIE_AUTH,  null, false);
		// Wraps the Base64 body from the session in PEM markers and stores it as the request's
		// description.
		signatureRequest.setDescription("-----BEGIN CERTIFICATE-----\n"+certificate+"\n-----END CERTIFICATE-----");
		return certificate;
	}

	protected String readCardCertificate(boolean useAcert, String password, boolean usePin) throws TalvivanException{
		try {
			// Drops keys from any earlier channel so that plain commands, or a newly opened
			// channel below, start from a clean state.
			cardImpl.resetSession();

			boolean result = false;
			if (usePin){
				// Opens the secure channel and verifies the PIN; a false result is turned into a
				// reader-connect error.
				result = cardImpl.connectAndVerifyPin(password, cardInfo, useAcert);

				if(!result){
					throw new ErrorException(ErrorCode.ERROR_SMARTCARD_READER_CONNECT);
				}
			}

			Log.i(TAG,"DNIe Pin Verified");
			String certificado;
			if (useAcert)
				certificado = cardImpl.getAuthCertificate();
			else
				certificado = cardImpl.getSignCertificate();	

			// For PACE sessions, reading the authentication certificate ends by releasing the
			// session and closing the reader.
			if(cardImpl instanceof PaceDnieManager && useAcert){				
				this.release();
			}	


			return certificado;

		}catch (TalvivanException bex) {
			this.release();
			throw bex;
		}catch (ApduException bex) {
			this.release();
			throw new ErrorException(ErrorCode.ERROR_SMARTCARD_CONNECT,bex);
		}

	}

	@Override
	public List<SignatureRequest> listCertificates(Context context) {
		ArrayList<SignatureRequest> certificates = new ArrayList<SignatureRequest>();
		try{
			// Two entries per card, both bound to this handler: the card name labels the
			// authentication entry and the identity labels the signing entry.
			if(cardInfo != null){
				SignatureRequest acert = new SignatureRequest(cardInfo.getName()+" (DNIe)", this);
				acert.setKeyStoreType(KeyStoreType.DNIE_AUTH);	
				SignatureRequest fcert = new SignatureRequest(cardInfo.getIdentity()+" (DNIe)", this);
				fcert.setKeyStoreType(KeyStoreType.DNIE_SIGN);	
				certificates.add(acert);
				certificates.add(fcert);
			}
		}catch (Exception e) {
			Log.w(TAG,"Unable to retrieve certificates from DNIE",e);
		}
		return certificates;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public byte[] sign(Context context, SignatureRequest signatureRequest, String pin,byte[] data,String algorithm)
			throws TalvivanException {
		try{

			// Maps the algorithm name to a digest: SHA-256, SHA-384 or SHA-512 for the matching
			// RSA enums, and SHA-1 for any other enum value. An unknown or null name makes valueOf
			// throw, which falls back to SHA1withRSA; so "foo" is signed as SHA-1 instead of
			// failing.
			SignatureAlgorithm signAlgorithm = null;
			byte[] digest = null;
			try{
				signAlgorithm = SignatureAlgorithm.valueOf(algorithm);			
				if(signAlgorithm ==  SignatureAlgorithm.SHA256withRSA){
					digest = DigestUtils.sha256(data);	
				}else if (signAlgorithm ==  SignatureAlgorithm.SHA384withRSA) {
					digest =  DigestUtils.sha384(data);
				}  else if (signAlgorithm ==  SignatureAlgorithm.SHA512withRSA) {
					digest = DigestUtils.sha512(data);
				}else{
					// Por defecto, SHA-1
					digest = DigestUtils.sha1(data);
				}	
			}catch (Exception e) { // En caso de error usamos SHA1
				signAlgorithm = SignatureAlgorithm.SHA1withRSA;
				digest= DigestUtils.sha1( data);
			}

			// Only the digest goes to the session, together with the algorithm it uses to pick the
			// matching prefix.
			return this.cardImpl.computeSignature(digest, signatureRequest, signAlgorithm);						
		} catch (WrongPinException e) {
			this.release();
			throw e;
		} catch (Exception e) {
			this.release();
			throw new TalvivanException(e);
		}
	}

	@Override
	public String getType() {
		return "smartcard";
	}
	
	@Override
	public String getCertificate(Context context,
			 SignatureRequest signatureRequest, String pin)
			throws TalvivanException {

		// Unlike readCertificate, this path opens a secure channel and verifies the PIN before
		// reading.
		String certificate = readCardCertificate(signatureRequest.getKeyStoreType() == KeyStoreType.DNIE_AUTH, pin, true);
		signatureRequest.setDescription("-----BEGIN CERTIFICATE-----\n"+certificate+"\n-----END CERTIFICATE-----");
		return certificate;


	}

	@Override
	public void release(){
		try {
			cardImpl.resetSession();
			if(cardImpl instanceof PaceDnieManager){
				((PaceDnieManager) cardImpl).releaseSession();
			}
			this.cardReader.close();
		} catch (ApduException e) {
			Log.e(TAG,e.getLocalizedMessage(), e);
		}
	}

}
