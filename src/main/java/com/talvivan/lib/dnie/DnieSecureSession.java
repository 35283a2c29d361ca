/*
 * Talks to a DNIe card through a reader, first with plain APDUs and, after openSecureChannel,
 * through secure messaging keyed by encKey, macKey and ssc. transmit and transmitAndRetrieve route
 * each command according to whether all three keys are set. checkStatus turns status words into
 * log lines or exceptions, and readAllData pulls whole files in READ_BINARY chunks. Card details,
 * the component file and certificates can be cached by serial number through CertificateStore.
 * resetSession drops the keys, so later commands go out unencrypted again.
 */
package com.talvivan.lib.dnie;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.talvivan.lib.crypto.CryptoResult;
import com.talvivan.lib.crypto.SecureChannelCrypto;
import com.talvivan.lib.smartcard.BaseCardData;
import com.talvivan.lib.smartcard.CardSettings;
import com.talvivan.lib.smartcard.apdu.message.ApduResponse;
import com.talvivan.lib.smartcard.apdu.message.exception.ApduException;
import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.signing.operation.SignatureAlgorithm;
import com.talvivan.lib.util.CertificateStore;
import com.talvivan.lib.util.CertificateStore.KeyKind;
import com.talvivan.lib.util.HexUtils;
import com.talvivan.lib.util.exception.WrongPinException;

import java.util.ArrayList;

public class DnieSecureSession {

	protected CardSettings cardReader;
	protected Context context;
  // Cache card data locally
	protected boolean useCache;
	protected boolean connected;
	/**
	 * Session keys and send sequence counter set by openSecureChannel; the channel counts as open
	 * only while all three are non-null.
	 */
	protected byte[] encKey;
	protected byte[] macKey;
	protected byte[] ssc;
	/**
	 * Set by readCardInfo; certificate reads and cached component reads depend on it for the
	 * serial number, issuer and subject, so readCardInfo must run first.
	 */
	protected SmartCardData cardInfo;
	/**
	 * Only ever set to false in this class, and passed to every SecureChannelCrypto call.
	 */
	protected boolean useSecureMessaging;

	
	public DnieSecureSession(CardSettings settings, Context context, boolean useCache) {
		 this.cardReader = settings;
		 this.context = context;
		 this.useCache = useCache;
		 useSecureMessaging = false;
	}
	
	
	/**
	 * Widens a byte without sign extension, so (byte)0xDC gives 220 instead of -36.
	 */
	protected int toUnsigned(byte b) {
		return b & 0xFF;
	}
	
	// Transmit APDU to DNIe
	protected ApduResponse transmitEncrypted(final byte[] apdu)throws ApduException, WrongPinException {

		// Wraps the plain APDU using the current keys and counter.
		CryptoResult result = SecureChannelCrypto.buildSecureMessage(
				apdu, encKey, macKey, ssc, useSecureMessaging);
		
		ApduResponse response = cardReader.transmit(result.command);
		
		checkStatus(response);	
		
		// SW1 0x61 means more response bytes are waiting; SW2, the last raw byte, holds their
		// count and becomes the length byte of GET_RESPONSE.
		if(response.getStatus().getSw1()==(byte)0x61){
			byte[] getResponseCmd = DnieConstants.GET_RESPONSE;
			getResponseCmd[getResponseCmd.length-1] = response.getRaw()[response.getRaw().length-1];	
			response=	cardReader.transmit(getResponseCmd);			
			checkStatus(response);
		}
		
		// Converting response
		CryptoResult cryptoResult = SecureChannelCrypto.parseSecureResponse(
				response.getRaw(),
				encKey, macKey, ssc, useSecureMessaging);
		
		if (cryptoResult == null || cryptoResult.command == null)
			throw new ApduException("Error checking the secure response");
		ApduResponse apduResponse = new ApduResponse(cryptoResult.command);
		checkStatus(apduResponse);

		return apduResponse;	
	}

  // According to status code on response apply proper action
	protected void checkStatus(ApduResponse response) throws ApduException, WrongPinException {
		
		if(response==null) return;
		if(response.getStatus()==null)return;
		
		byte sw1= response.getStatus().getSw1() ;
		byte sw2= response.getStatus().getSw2() ;
		
		if(sw1 == (byte) 0x90 && sw2== (byte) 0x00){
			Log.d(getClass().getCanonicalName(),"9000 - OK");
		}
		else if(sw1==(byte)0x61 ){
			Log.d(getClass().getCanonicalName(),"61XX - Data available to read");
		}
		else if( sw1==(byte)0x6C ){
			Log.d(getClass().getCanonicalName(),"6CXX - Trying to read wrong length. The right lenght is " + sw2);
		}
		else if( sw1 ==(byte)0x6B){
			Log.d(getClass().getCanonicalName(),"6B00 - Trying to read more data than available");
		}
		else if(  sw1==(byte)0x6D ){
			Log.d(getClass().getCanonicalName(),"6D00 - Instruction code not supported or invalid");
		}
		else if(  sw1==(byte)0x62   && sw2==(byte)0x82){
			Log.d(getClass().getCanonicalName(),"6282 - Se han pedido más datos de los que hay disponibles.");
		}
		else if(  sw1==(byte)0x62   && sw2==(byte)0x83){
			throw new ApduException("6283 - El fichero seleccionado está invalidado.");
		}
		else if(  sw1==(byte)0x63){
			// The low nibble of SW2 is the retry count, so SW2 0xC2 gives 2 remaining attempts.
			int remainingRetries = sw2 & 0xF;

			Log.i(getClass().getCanonicalName(),"63C" + remainingRetries + " - El método de autenticación está bloqueado. Invalid pin for smartcard, remaining attemps: " + remainingRetries );
			throw new WrongPinException( remainingRetries);
		}
		else if(  sw1==(byte)0x69   && sw2==(byte)0x85){
			throw new ApduException("6985 - Condiciones de uso no satisfechas");
		}
		else if(  sw1==(byte)0x69   && sw2==(byte)0x87){
			throw new ApduException("6987 - Expected secure messaging (SM) object missing");
		}
		else if(  sw1==(byte)0x69   && sw2==(byte)0x88){
			throw new ApduException("6988 - SM Data Object incorrect");
		}
		else if(  sw1==(byte)0x69   && sw2==(byte)0x82){
			throw new ApduException("6982 - Security condition not satisfied");
		}
		else if(  sw1==(byte)0x69   && sw2==(byte)0x86){
			throw new ApduException("6986 - Tipo de fichero incorrecto");
		}
		else if(  sw1==(byte)0x69   && sw2==(byte)0x83){
			Log.i(getClass().getCanonicalName(),"6983 - El método de autenticación está bloqueado. Invalid pin for smartcard, remaining attemps: 0");
			throw new WrongPinException(0);
		}
		else if(  sw1==(byte)0x6A   && sw2==(byte)0x80){
			throw new ApduException("6A80 - Error en el campo de datos");
		}
		else if(  sw1==(byte)0x6A   && sw2==(byte)0x82){
			throw new ApduException("6A82 - Fichero no encontrado");
		}
		else if(  sw1==(byte)0x6A   && sw2==(byte)0x86){
			throw new ApduException("6A86 - Parámetros incorrectos P1-P2");
		}
		else if(  sw1==(byte)0x6A   && sw2==(byte)0x87){
			throw new ApduException("6A87 - Parámetros incorrectos Lc inconsistente con P1-P2");
		}
		else if(  sw1==(byte)0x6A   && sw2==(byte)0x88){
			throw new ApduException("6A88 - Datos referenciados no encontrados");
		}
		else if(  sw1==(byte)0x65   && sw2==(byte)0x81){
			throw new ApduException("6581 - Error de memoria");
		}
	}
	
  // Send card pin
	protected boolean verifyPin(String pin)throws ApduException, WrongPinException {
		
		
		// Layout: VERIFY_PIN_PREFIX, one length byte, then one byte per PIN character; "1234"
		// gives the prefix, 0x04 and four bytes. Each character keeps only its low 8 bits, a null
		// PIN throws, and a length above 255 wraps in the length byte.
		byte[] APDU = new byte[DnieConstants.VERIFY_PIN_PREFIX.length + 1 + pin.length()];
				
		for (int i=0; i<DnieConstants.VERIFY_PIN_PREFIX.length ;i++)
		{
			APDU[i] = DnieConstants.VERIFY_PIN_PREFIX[i];
		}
		
		APDU[DnieConstants.VERIFY_PIN_PREFIX.length] = (byte) (pin.length() ); // Length

		char[] pinChars = pin.toCharArray();
		
		int index = DnieConstants.VERIFY_PIN_PREFIX.length + 1;
		for(int i=0; i<pinChars.length; i++)
		{
			APDU[index+i] = (byte) pinChars[i];
		}
		
		HexUtils.toHex(APDU);
		
		// Goes encrypted when the channel is open; PIN errors surface from checkStatus as
		// WrongPinException, so reaching the return only means that none of the listed error
		// statuses came back.
		transmitAndRetrieve(APDU);
		return true;
	}
	
	public boolean connectAndVerifyPin(String pin, BaseCardData cardInfo, boolean useAcert) throws ApduException, WrongPinException {
		// Order matters: the keys must exist before the PIN is sent, so that it travels through
		// the secure channel.
		openSecureChannel();
		this.verifyPin(pin);
		return true;
	}
	
	// Sign digest
	public byte[] computeSignature(byte[] digest, SignatureRequest signatureRequest, SignatureAlgorithm algorithm) throws ApduException, WrongPinException {
		
		// Selects the master file and the authentication applet, queries the key ids, reads that
		// file in full and parses the two ids from it.
		transmit(DnieConstants.SELECT_MASTER_FILE);	
		transmit(DnieConstants.SELECT_AUTH_APPLET);
		ApduResponse dateResponse	= transmitAndRetrieve(DnieConstants.KEY_IDS_QUERY);		
		byte[] data = readAllData(dateResponse.getRaw());
		CryptoResult cryptoResult = SecureChannelCrypto.parseKeyIds( data);
		// Set keyId and generate signatura		

		byte[] sign_template=DnieConstants.SIGN_TEMPLATE;

		// DNIE_AUTH uses the first key id and every other type the second; the id fills the last
		// two bytes of SIGN_TEMPLATE before it is sent.
		if (signatureRequest.getKeyStoreType() == KeyStoreType.DNIE_AUTH) {
			sign_template[sign_template.length - 2] = cryptoResult.firstKeyId[0];
			sign_template[sign_template.length - 1] = cryptoResult.firstKeyId[1];
		} else {
			sign_template[sign_template.length - 2] = cryptoResult.secondKeyId[0];
			sign_template[sign_template.length - 1] = cryptoResult.secondKeyId[1];
		}
		transmit(sign_template);
		
		// The prefix follows the algorithm, with SHA-1 as the fallback for anything not matched.
		byte[] prefix = null;
		if(algorithm == SignatureAlgorithm.SHA256withRSA){
		  prefix = DnieConstants.DIGEST_PREFIX_SHA256;
		}else if (algorithm == SignatureAlgorithm.SHA384withRSA ) {
		  prefix = DnieConstants.DIGEST_PREFIX_SHA384;
		}else if (algorithm == SignatureAlgorithm.SHA512withRSA ) {
		  prefix = DnieConstants.DIGEST_PREFIX_SHA512;
		}else{ // Default SHA 1
		  prefix = DnieConstants.DIGEST_PREFIX_SHA1;
		}
		
		// Command layout: SIGN_HEADER, one length byte equal to prefix plus digest length, the
		// prefix, then the digest; a SHA-256 digest adds 32 to that length byte.
		byte[] signConmand = new byte[DnieConstants.SIGN_HEADER.length+1+prefix.length+digest.length];
		System.arraycopy(DnieConstants.SIGN_HEADER,0,signConmand,0,DnieConstants.SIGN_HEADER.length);
		signConmand[DnieConstants.SIGN_HEADER.length] = (byte)(prefix.length+digest.length);
		System.arraycopy(prefix,0,signConmand,DnieConstants.SIGN_HEADER.length+1,prefix.length);
		System.arraycopy(digest, 0, signConmand, DnieConstants.SIGN_HEADER.length+1+prefix.length, digest.length);
		// Sent through transmitSecure, whose two GET RESPONSE rounds collect the signature reply.
		ApduResponse signatureResponse = transmitSecure(signConmand);				
		return signatureResponse.getData();
	}
	
	// Transmit secured APDU and return response
	protected ApduResponse transmitSecure(byte[] apdu) throws ApduException, WrongPinException {
			
		CryptoResult result = SecureChannelCrypto.buildSecureMessage(
				apdu, encKey, macKey, ssc, this.useSecureMessaging);
		if (result == null)
			throw new ApduException("Error encrypting");

		ApduResponse response = cardReader.transmit(result.command );
		
		// An empty raw reply is rejected before getStatus is read.
		if (response == null || response.getRaw().length == 0)
			throw new ApduException("Error sending encrypted command.");
		byte[] responseData;
		
		// Any SW1 other than 0x90 is treated as pending data. A first GET RESPONSE asks for 0xF0
		// bytes, and a second asks for the count in the last byte of that reply. The first reply's
		// data and the second's raw bytes, status included, are joined before being unwrapped.
		if(response.getStatus().getSw1()  != (byte)0x90){
			byte[] getResponseCmd = DnieConstants.GET_RESPONSE;
			getResponseCmd[getResponseCmd.length-1] = (byte)0xF0;
			response=	cardReader.transmit(getResponseCmd);			
			checkStatus(response);
			getResponseCmd= DnieConstants.GET_RESPONSE;	
			getResponseCmd[4] = response.getRaw()[response.getRaw().length-1];			
			ApduResponse response2=	cardReader.transmit(getResponseCmd);			
			checkStatus(response2);						
			responseData=SecureChannelCrypto.concat(response.getData(), response2.getRaw());
		}else{
			responseData = response.getRaw();
		}
		
		
		CryptoResult cryptoResult = SecureChannelCrypto.parseSecureResponse(
				responseData, encKey, macKey, ssc, this.useSecureMessaging);
		if (cryptoResult == null)
			throw new ApduException("Error checking the secure response");
		ApduResponse apduResponse = new ApduResponse( cryptoResult.command);					
		checkStatus(apduResponse);
		return apduResponse;
	}
	
  // Read card data (or retrive from cache)
	public SmartCardData readCardInfo() throws ApduException, WrongPinException {
		// The serial number read here is the cache key, and its hex form is stored as both number
		// and serial number.
		ApduResponse selectSerial = transmit(DnieConstants.SELECT_SERIAL);

		byte[] serialnumber = selectSerial.getData();
		String serial = HexUtils.toHex(serialnumber);
		
		SmartCardData cardInfo =  null;
		
		// On a cache hit no further APDU is sent.
		if (useCache){
		  cardInfo = CertificateStore.loadCertificate(context, serialnumber);
		}
		
		if (cardInfo == null){
      cardInfo = new SmartCardData();
      transmit(DnieConstants.SELECT_MASTER_FILE);
      transmit(DnieConstants.SELECT_AUTH_APPLET);
      // Selects the master file and the authentication applet, then reads the info file in full.
      // Name, identity, alias, issuer and subject are parsed from it; issuer and subject are kept
      // as hex so that certificate reads can turn them back into file ids.
      ApduResponse dateResponse = transmitAndRetrieve(DnieConstants.GET_CARD_INFO);

      byte[] data = readAllData(dateResponse.getRaw());

      CryptoResult cryptoResult = SecureChannelCrypto.parseKeys(data);

      cardInfo.setNumber(serial);
      cardInfo.setName(cryptoResult.name);
      cardInfo.setIdentity(cryptoResult.identity);
      cardInfo.setAlias(cryptoResult.alias);
      cardInfo.setSerialNumber(serial);
      cardInfo.setIssuer(HexUtils.toHex(cryptoResult.issuer));
      cardInfo.setSubject(HexUtils.toHex(cryptoResult.subject));
      cardInfo.setCardType(BaseCardData.CardType.dnie);

      if (useCache) {
        CertificateStore.saveCertificate(this.context, serialnumber, cardInfo);
      }
    }
		this.cardInfo = cardInfo;		
		return cardInfo;
	}
	
	// Send APDU to DNIe (with or without secure channel) and return response
	protected ApduResponse transmitAndRetrieve(byte[] command) throws ApduException, WrongPinException{
		ApduResponse response;
		
		if (isSecureChannelOpen()) 
		{
			response = transmitEncrypted(command);
		}
		else
		{
			// Transmit
			response = cardReader.transmit(command);	
			
			checkStatus(response);
			
			if(response.getStatus().getSw1()==(byte)0x61){
				byte[] getResponseCmd = DnieConstants.GET_RESPONSE;
				getResponseCmd[getResponseCmd.length-1] = response.getRaw()[response.getRaw().length-1];	
				response=	cardReader.transmit(getResponseCmd);			
				checkStatus(response);
			}
			
		}
		

		return response;
	}

	// Retrive response data legnth form raw apdu
	protected int getDataLength(byte[] response){
		// Big-endian 16-bit length from raw bytes 7 and 8, so 0x03 0x20 gives 800; replies shorter
		// than 9 bytes throw ArrayIndexOutOfBoundsException.
		return (toUnsigned(response[7])<<8) |  toUnsigned(response[8]);
	}
	
  // Read the full file data in chunks
	protected byte[] readAllData(byte[] dateResponse) throws WrongPinException, ApduException{
		// Reads max_size bytes in chunks of at most 220. Each offset is split into P1 (high byte)
		// and P2 (low byte), and Le is the remaining count for the last chunk. For 500 bytes: 220
		// at 0, 220 at 220, then 60 at 440.
		byte[] result=null; // Resultado de la lectura	

		byte[] command = DnieConstants.READ_BINARY;
		int dataSize = 0xDC; // 220 DLEN esperado
		byte[] tmp = new byte[0];
		ArrayList<Byte> tmpList = new ArrayList<Byte>();
		int max_size = getDataLength(dateResponse);
		
		for(int index = 0; index < max_size; index+=dataSize)
		{
			// Update offset
			// MSB
			command[2] =(byte)(index/256);
			// LSB
			command[3] =(byte)(index - (command[2]*256));
			
			if(max_size-index < dataSize) // If remaining data is less than 220
			{
				 //remaining data
				command[4] = (byte)(max_size-index); //Lenght
			}
			else
			{
				command[4] = (byte)dataSize; // All available data (0xDC) 
			}
			
			ApduResponse apduResponse;
			try {
				apduResponse = transmitAndRetrieve(command);
				
				// No han podido cogerse todos los bytes a la vez
				if(apduResponse.getRaw().length==2 && apduResponse.getStatus().getSw1()==(byte)0x6C){							
					command[4] = apduResponse.getRaw()[1];		
					apduResponse= transmitAndRetrieve(command);
				}				
				tmp = apduResponse.getData();
				for(int i=0; i< tmp.length; i++)
				{
					tmpList.add((tmp[i]));
				}


			}
			catch(ApduException bex){
				throw bex;
			} 
			
			// 6282 or any 6B status stops the loop after that reply's data has been appended, so
			// the result keeps the bytes gathered so far.
			if((apduResponse.getStatus().getSw1()==(byte)0x62   && apduResponse.getStatus().getSw2()==(byte)0x82)
					|| (  
							apduResponse.getStatus().getSw1()==(byte)0x6B  
							)  )					{
				break;
			}
		}
		
		result = new byte[tmpList.size()];
		for( int i=0; i < tmpList.size(); i++){
			result[i] =  tmpList.get(i);
		}
		
		
		return result;
	}
		
	/**
	 * Only drops the session keys; the reader connection stays open.
	 */
	public void resetSession(){
		clearSession();
	}
	
  // Read card component file (retrieve from cache if available)
	protected byte[] readComponentFile() throws ApduException,
			WrongPinException {
		byte[] componentFile = null;

		if (useCache)
			componentFile = CertificateStore.loadData(context, this.cardInfo.getSerialNumberBytes(), KeyKind.COMPONENT);

		if (componentFile == null) {
			transmit(DnieConstants.SELECT_MASTER_FILE);

			readAllData(transmitAndRetrieve(DnieConstants.SELECT_COMPONENT).getRaw() );

			transmit(DnieConstants.SELECT_MASTER_FILE);
			// Obtener el fichero de componente
			byte[] componentResponse = transmitAndRetrieve(DnieConstants.READ_COMPONENT).getRaw();
			componentFile = readAllData(componentResponse);

			if (useCache)
				CertificateStore.saveData(context, this.cardInfo.getSerialNumberBytes(), componentFile, KeyKind.COMPONENT);
		}
		return componentFile;
	}


	// Connect to DNIe and open the secure channel
	public boolean openSecureChannel() throws ApduException, WrongPinException  {
		Log.d("DNIeManager", "Trying to connect by secure channel with DNIe");

		connected = false;
		
		ApduResponse selectSerial = transmit(DnieConstants.SELECT_SERIAL);

		byte[] serialnumber = selectSerial.getData();
		HexUtils.toHex(serialnumber);
		// Inicializar el fichero de componentes
		byte[] componentFile = readComponentFile();
		transmit(DnieConstants.SELECT_ROOT_CA);
		transmit(DnieConstants.VERIFY_CA_CERTIFICATE);
		transmit(DnieConstants.SELECT_CA_KEY);
		transmit(DnieConstants.VERIFY_IFD_CERTIFICATE);
		transmit(DnieConstants.SELECT_IFD_KEYS);
	
		// Builds the internal authenticate command from the template with a fresh random, which is
		// kept as ifdRandom.
		CryptoResult res = SecureChannelCrypto.generateRandomInto(DnieConstants.INTERNAL_AUTHENTICATE_TEMPLATE);
		
		ApduResponse internalAuthResponse = transmitAndRetrieve(res.internalAuthenticateCommand);

		byte[] ifdRandom =res.ifdRandom;

		// Checks the card's internal-authenticate reply using the terminal key material, the
		// component file and ifdRandom, and yields the card's key share.
		byte[] iccKey = SecureChannelCrypto.rsaVerify(DnieConstants.IFD_MODULUS, DnieConstants.IFD_PRIVATE_EXPONENT , DnieConstants.IFD_SERIAL_NUMBER, ifdRandom, componentFile, internalAuthResponse.getRaw() ).iccKey;
		ApduResponse apduResponse = transmitAndRetrieve(DnieConstants.GET_CHALLENGE);

		byte[] challenge = apduResponse.getData();
		// Signs the card's challenge with the terminal key, serial and component file, giving the
		// external authenticate command and the terminal's key share.
		res = SecureChannelCrypto.rsaSign( DnieConstants.IFD_MODULUS, DnieConstants.IFD_PRIVATE_EXPONENT , challenge,serialnumber,componentFile );
		byte[] ifdKey = res.ifdKey;

		transmit(res.externalAuthenticateCommand);

		// Both key shares, the challenge and the random yield the encryption key, MAC key and
		// counter; from here on, every transmit goes encrypted.
		res = SecureChannelCrypto.deriveSessionKeys( iccKey, ifdKey, challenge, ifdRandom, this.useSecureMessaging);

		encKey = res.encKey;
		macKey = res.macKey;
		ssc = res.ssc;

		connected = true;
		
		return connected;
	}

	protected boolean isSecureChannelOpen() {		
		return (macKey != null && encKey != null && ssc != null);
	}

	protected void clearSession(){
		macKey=null;
		encKey=null;
		ssc=null;
	}
	
  // Send APDU according to secure channel state and return response
	protected ApduResponse transmit(byte[] command) throws ApduException, WrongPinException {
		ApduResponse response;
		
		if (isSecureChannelOpen()) 
		{
			response = transmitEncrypted(command);
		}
		else
		{
			// Transmit
			response = cardReader.transmit(command);
			checkStatus(response);
		}
		
		return response;
	}

	// Read card's crt authentication file (retrieve from cache if available)
	public String getAuthCertificate() throws ApduException, WrongPinException {
		byte[] certData = null;
		
		if (useCache)
			certData = CertificateStore.loadData(context, cardInfo.getSerialNumberBytes(), KeyKind.AUTH);
		
		if (certData == null)
		{
			transmit(DnieConstants.SELECT_MASTER_FILE);
			
			byte[] issuerBytes = HexUtils.fromHex(cardInfo.getIssuer());
			
			byte[] commands = DnieConstants.SELECT_CERTIFICATE_PATH;
			commands[commands.length-2] = issuerBytes[2];
			commands[commands.length-1] = issuerBytes[3];
			transmit(commands);
			
			commands= DnieConstants.SELECT_CERTIFICATE_FILE;
			commands[commands.length - 2] = issuerBytes[0];
			commands[commands.length - 1] = issuerBytes[1];
			ApduResponse certResponse = transmitAndRetrieve(commands);
			byte[] certBytes = readAllData(certResponse.getRaw());
			// The file content is inflated before it is cached and Base64-encoded.
			certData = SecureChannelCrypto.inflatePayload( certBytes);
			
			if (useCache)
				CertificateStore.saveData(context, cardInfo.getSerialNumberBytes(), certData, KeyKind.AUTH);
		}
		
		// Base64.DEFAULT inserts line breaks, so the returned text is multi-line.
		return Base64.encodeToString(certData, Base64.DEFAULT);
	}
	
	// Read card's crt signature file (retrieve from cache if available)
	public String getSignCertificate() throws ApduException, WrongPinException {
		byte[] certData = null;
		
		if (useCache)
			certData = CertificateStore.loadData(context, cardInfo.getSerialNumberBytes(), KeyKind.SIGN);
		
		if (certData == null)
		{
			transmit(DnieConstants.SELECT_MASTER_FILE);
			
			byte[] subjectBytes = HexUtils.fromHex(cardInfo.getSubject());
			
			byte[] commands = DnieConstants.SELECT_CERTIFICATE_PATH;
			commands[commands.length-2] = subjectBytes[2];
			commands[commands.length-1] = subjectBytes[3];
			transmit(commands);
			
			commands= DnieConstants.SELECT_CERTIFICATE_FILE;
			commands[commands.length - 2] = subjectBytes[0];
			commands[commands.length - 1] = subjectBytes[1];
			ApduResponse certResponse = transmitAndRetrieve(commands);
			byte[] certBytes = readAllData(certResponse.getRaw());
			certData = SecureChannelCrypto.inflatePayload( certBytes);
			
			if (useCache)
				CertificateStore.saveData(context, cardInfo.getSerialNumberBytes(), certData, KeyKind.SIGN);
		}
		
		return Base64.encodeToString(certData, Base64.DEFAULT);
	}
}
