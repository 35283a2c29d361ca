/*
 * Drives an identity card through a CardSettings reader by sending the ApduCommands templates: it
 * selects a file, reads the file size from the FCI reply, pulls the contents in chunks, verifies
 * PINs and runs the key-select and sign commands. Certificates and parsed card data can be cached
 * through CertificateStore under a key taken from the file selected by selectEfDir, held in
 * cachedKey once read. Several methods write bytes into the shared ApduCommands arrays before
 * sending, so those arrays keep the last value written by any call. DnieHandler.sign calls
 * verifyPin, selectKey and signData in that order.
 */
package com.talvivan.lib.smartcard.dnie;

import android.content.Context;
import android.util.Base64;

import com.talvivan.lib.crypto.SecureChannelCrypto;
import com.talvivan.lib.smartcard.CardSettings;
import com.talvivan.lib.smartcard.apdu.message.ApduResponse;
import com.talvivan.lib.smartcard.apdu.message.exception.ApduException;
import com.talvivan.lib.signing.keystore.SignatureRequest;
import com.talvivan.lib.signing.operation.SignatureAlgorithm;
import com.talvivan.lib.util.CertificateStore;
import com.talvivan.lib.util.HexUtils;
import com.talvivan.lib.util.exception.WrongPinException;

import java.util.ArrayList;
import java.util.Arrays;

public class DnieCard  {

    /**
     * All card I/O goes through transmit on this reader; nothing in this class closes it.
     */
    private CardSettings reader;
    /**
     * Eight bytes from readCardSerial, read on first need and reused as the CertificateStore key;
     * if readCardSerial returns null, the next call reads the card again.
     */
    private byte[] cachedKey;
    private Context context;
    private SmartcardData cardData;  
    /**
     * Gates both loading and saving of certificates, but only the saving of card info;
     * readCardData loads info and reads the serial whatever this is.
     */
    private boolean cacheEnabled = false;

    public enum PinType { MORADA, AUTENTICACAO, ASSINATURA }

    public DnieCard(CardSettings reader, Context androidContext, boolean useCache) {
        this.reader = reader;
        this.context = androidContext;
        this.cacheEnabled = useCache;
    }

    /**
     * Reads the file size from an FCI reply. rest must start with 0x6F and its second byte must
     * equal the remaining length, or 0 is returned. Example: 6F 04 81 02 07 D0 passes (6 == 4 + 2)
     * and gives 0x07D0 = 2000.
     */
    private int parseFileSize(byte[] rest) throws ApduException {
        //SECURITY CHECKS
        if (rest == null || rest[0] != 0x6F || rest.length != (rest[1] & 0xff)+2) return 0;

        //PARSE TO GET SIZE (skipping FCI tag and length)
        for (int offset = 2;offset<rest.length;offset++) {
            // Each pass starts on a tag byte. Example: 6F 07 82 01 38 81 02 07 D0 skips tag 82 and
            // its one data byte, lands on 81 at offset 5 and returns 0x07D0 = 2000.
            switch (rest[offset]) {
                case (byte) 0x81:
                    offset++;
                    // A size tag is only accepted with a two-byte length; any other length throws
                    // instead of returning 0.
                    if (rest[offset]==(byte)0x02) {
                        offset++;
                        return ((rest[offset] & 0xff) << 8) | (rest[offset+1] & 0xff);
                    }
                    throw new ApduException("File Control Information (FCI) format unexpected.");
                // Moves to the length byte and then past the data; the loop increment then lands
                // on the next tag.
                default:
                    offset++;
                    offset += rest[offset] & 0xff; //Skip data
            }
        }

        //FILE SIZE TAG NOT FOUND
        return 0;
    }

    /**
     * Fetches the pending reply after a select: the last byte of the previous reply becomes the Le
     * of the shared getResponseHeader, so a reply ending 61 17 asks for 0x17 bytes.
     */
    private ApduResponse getResponse(ApduResponse raw) throws ApduException {
        byte[] command = ApduCommands.getResponseHeader;
        if (command.length > 0) command[command.length-1] = raw.getRaw()[raw.getRaw().length -1];
        else throw new ApduException("Error on getResponse()");
        return reader.transmit(command);
    }

    /**
     * Reads fileSize bytes from offset in 240-byte chunks, with the offset in P1/P2 and the chunk
     * length as the last byte. Example: 1503 bytes take seven reads, the last at offset 1440 for
     * 63 bytes. Throws if any transmit throws, and returns an empty array when offset >= fileSize.
     */
    private byte[] readFileChunks(int fileSize, int offset) throws ApduException {
        final int CHUNK_SIZE = 240;

        byte[] readBinary =ApduCommands.readBinary;
        ArrayList<Byte> fileData = new ArrayList<Byte>();

        // Offset always advances by 240, even if the card returns fewer bytes, so a short reply
        // leaves a gap rather than a re-read.
        while (offset < fileSize) {
            readBinary[2] = (byte) (offset >> 8);
            readBinary[3] = (byte) (offset & 0xff);

            if ((fileSize - offset) < CHUNK_SIZE) {
                readBinary[4] = (byte) (fileSize - offset);
            } else {
                readBinary[4] = (byte) CHUNK_SIZE;
            }

            ApduResponse raw;
            try {
                raw =  reader.transmit(readBinary);
            } catch (ApduException e) {
                e.printStackTrace();
                throw e;
            }

            //Fill struct
            for (int z=0;z<raw.getData().length;z++) fileData.add(raw.getData()[z]);

            //Security status not satisfied: stop reading with an error
            if (Arrays.equals(raw.getStatus().getWord(), ApduCommands.swSecurityNotSatisfied)) {
                // The data of this failing reply has already been appended, but the throw discards
                // everything read so far.
                throw new ApduException("Security status not satisfied: " + HexUtils.toHex(raw.getRaw()));
            }

            offset+=CHUNK_SIZE;
        }

        //Convert to byte[] stream
        byte[] buff = new byte[fileData.size()];
        for (int z = 0; z < fileData.size(); z++) {
            buff[z] = fileData.get(z);
        }

        return buff;
    }

    /**
     * Selects the master AID, selects the directory file, gets its FCI to learn the size, then
     * reads the whole file.
     */
    private byte[] readCardSerial() throws ApduException {
        SecureChannelCrypto.stripLastTwoBytes(reader.transmit(ApduCommands.selectAidMaster).getRaw());
        ApduResponse tmp = reader.transmit(ApduCommands.selectEfDir);
        tmp = getResponse(tmp);
        int fileSize = parseFileSize(tmp.getData());
        byte[] efDirData = readFileChunks(fileSize, 0);
        // Returns the 8 bytes at offsets 7 to 14, and only when the file holds more than 16 bytes;
        // otherwise null.
        if ((efDirData != null) && efDirData.length > 16) return Arrays.copyOfRange(efDirData, 7, 15);
        else return null;
    }

    

    /**
     * @return 10 if the pin is correct, -1 if the card status is not recognised
     */
    public int verifyPin(String password,PinType pinType) throws ApduException, WrongPinException {

        // Stays -1 when the reply is null or empty or its status matches none of the patterns
        // below.
        int result = -1;
        reader.transmit(ApduCommands.selectAidMaster);
        // The pin type is written into P2 of the shared verifyHeader, so the array keeps the last
        // pin type used.
        byte[] pinCommand = ApduCommands.verifyHeader;
        // Determine which pin is
        if (pinType == PinType.MORADA) pinCommand[3] = (byte) 0x83;
        else if (pinType == PinType.ASSINATURA) pinCommand[3] = (byte) 0x82;
        else if (pinType == PinType.AUTENTICACAO) pinCommand[3] = (byte) 0x81;
        else throw new ApduException("Cartao Cidadao: Invalid pin type. Correct values are MORADA, ASSINATURA, AUTENTICACAO");

        // The PIN is padded with 0xFF to 8 bytes: "1234" becomes 31 32 33 34 FF FF FF FF. A
        // password longer than 8 bytes makes the arraycopy throw.
        byte[] pinBlock = new byte[8];
        Arrays.fill(pinBlock, (byte) 0xff);
        // Store pin to buffer stream
        System.arraycopy(password.getBytes(), 0, pinBlock, 0, password.getBytes().length);

        //Build command
        byte[] verifyPinBytes = new byte[pinCommand.length + pinBlock.length + 1];
        System.arraycopy(pinCommand, 0, verifyPinBytes, 0, pinCommand.length);
        // Lc is always 8, giving a 13-byte command: 4 header bytes, Lc, then the pin block.
        verifyPinBytes[pinCommand.length] = (byte) pinBlock.length;
        System.arraycopy(pinBlock, 0, verifyPinBytes, pinCommand.length + 1, pinBlock.length);

        //Send command
        ApduResponse tmp = reader.transmit(verifyPinBytes);

        //Determine result byte[]
        if (tmp != null && tmp.getRaw() != null && tmp.getRaw().length > 0) {
            // The patterns are searched in order within the hex of the whole reply, so the first
            // match wins.
            String sw =HexUtils.toHex(tmp.getRaw());
            if (sw.contains("9000")) {
                result = 10;
            } else if (sw.contains("63C")) {
                // For a reply whose hex is 63C2, substring(3) is "2", so 2 retries are reported.
                int retries = Integer.parseInt(sw.substring(3));
                throw new WrongPinException(retries,"Cartao Cidadao [" + sw + "]: Incorrect pin. Remaining attempts = " + retries);
            } else if (sw.contains("6581")) {
                throw new WrongPinException(-1,"Cartao Cidadao [" + sw + "]: Memory error");
            } else if (sw.contains("6982")) {
                throw new WrongPinException(-1,"Cartao Cidadao [" + sw + "]: Security conditions unsatisfied.");
            } else if (sw.contains("6983")) {
                throw new WrongPinException(0,"Cartao Cidadao [" + sw + "]: Authentication blocked.");
            } else if (sw.contains("6986")) {
                throw new WrongPinException(-1,"Cartao Cidadao [" + sw + "]: CHV identifier not allowed.");
            } else if (sw.contains("6A82")) {
                throw new WrongPinException(-1,"Cartao Cidadao [" + sw + "]: CHV file not found.");
            } else if (sw.contains("6A84")) {
                throw new WrongPinException(-1,"Cartao Cidadao [" + sw + "]: Not enough memory.");
            } else if (sw.contains("6A86")) {
                throw new WrongPinException(-1,"Cartao Cidadao [" + sw + "]: Incorrect parameters P1 and P2");
            } else if (sw.contains("6A88")) {
                throw new WrongPinException(-1,"Cartao Cidadao [" + sw + "]: Reference data not found");
            } else if (sw.contains("6400")) {
                throw new WrongPinException(-1,"Cartao Cidadao [" + sw + "]: Pin Timeout, time allowed to put the pin expired.");
            } else if (sw.contains("6401")) {
                throw new WrongPinException(-1,"Cartao Cidadao [" + sw + "]: Pin insertion cancelled by the user.");
            } else if (sw.contains("6984")) {
                throw new WrongPinException(0,"Cartao Cidadao ["+sw+"]: Referenced PIN remaining tries counter or usage counter reached 0");
            } else if (sw.contains("6402")){
                throw new WrongPinException(0,"Cartao Cidadao ["+sw+"]: Pin blocked. Unable to continue.");
            }
        }

        return result;
    }

    /**
     * With the cache on, the serial is read first and the stored certificate is tried; otherwise
     * the card is always read.
     */
    public String getSignatureCertificate() throws ApduException {
        byte[] certificateBinary = null;
        if(this.cacheEnabled ){
            if (cachedKey == null) cachedKey = readCardSerial();
            certificateBinary = CertificateStore.loadData(context, cachedKey, CertificateStore.KeyKind.SIGN);
        }

        // Reached on a cache miss or with the cache off; the file selected by selectEfCert3 is
        // read whole and saved when caching is on.
        if (certificateBinary == null) {
            ApduResponse raw = reader.transmit(ApduCommands.selectEfCert3);
            raw = getResponse(raw);
            int sz = parseFileSize(raw.getData());
            certificateBinary = readFileChunks(sz, 0);
            if(this.cacheEnabled ){
                CertificateStore.saveData(context, cachedKey, certificateBinary, CertificateStore.KeyKind.SIGN);
            }
        }
        // Base64.DEFAULT inserts line breaks into the output.
        return Base64.encodeToString(certificateBinary, Base64.DEFAULT);
    }

    /**
     * Same path as getSignatureCertificate, but reads the file selected by selectEfCert5 and uses
     * the AUTH cache slot.
     */
    public String getAuthCertificate() throws ApduException {
        byte[] certificateBinary = null;
        if(this.cacheEnabled){
            if (cachedKey == null) cachedKey = readCardSerial();
            certificateBinary = CertificateStore.loadData(context, cachedKey, CertificateStore.KeyKind.AUTH);
        }

        if (certificateBinary == null) {
            ApduResponse raw = reader.transmit(ApduCommands.selectEfCert5);
            raw = getResponse(raw);
            int sz = parseFileSize(raw.getData());
            certificateBinary = readFileChunks(sz, 0);
            if(this.cacheEnabled){
                CertificateStore.saveData(context, cachedKey, certificateBinary, CertificateStore.KeyKind.AUTH);
            }
        }
        return Base64.encodeToString(certificateBinary, Base64.DEFAULT);
    }

    /**
     * Writes the key reference into the last byte of the shared mseSetHeader: 0x02 for
     * authentication, 0x01 for signature. Returns whether the card reported success.
     */
    public boolean selectKey(PinType type) throws ApduException {
        boolean result = true;

        //Send Command
        byte[] mseSetCommand = ApduCommands.mseSetHeader;
        // MORADA leaves that byte as the previous call set it, 0x00 if none.
        if (type == PinType.AUTENTICACAO) mseSetCommand[mseSetCommand.length - 1] = 0x02;
        else if (type == PinType.ASSINATURA) mseSetCommand[mseSetCommand.length - 1] = 0x01;
        ApduResponse raw = reader.transmit(mseSetCommand);

        //Check
        result &= (raw.isSuccess());
        return result;
    }

    /**
     * Builds psoHeader, Lc, tag 0x90, data length, then data. For a 32-byte digest that is Lc 0x22
     * and a 39-byte command. Lengths over 253 wrap when cast to byte.
     */
    public byte[] signData(byte[] data, SignatureRequest signatureRequest, SignatureAlgorithm algorithm) throws ApduException {
        //Prepare data payload
        byte[] apduPayload = new byte[ApduCommands.psoHeader.length + 3 + data.length];
        System.arraycopy(ApduCommands.psoHeader, 0, apduPayload, 0, ApduCommands.psoHeader.length);
        apduPayload[ApduCommands.psoHeader.length] = (byte) (data.length + 2);
        apduPayload[ApduCommands.psoHeader.length + 1] = (byte) 0x90;
        apduPayload[ApduCommands.psoHeader.length + 2] = (byte) (data.length);
        System.arraycopy(data, 0, apduPayload, ApduCommands.psoHeader.length + 3, data.length);

        //Send data
        ApduResponse raw = reader.transmit(apduPayload);
        // Either success or a more-data status lets the second command fetch the signature; any
        // other status throws with the raw reply.
        if (raw.isSuccess() || raw.hasMoreData()) {
            //Get signed data
            byte[] psoSignBytes = ApduCommands.psoSignHeader;
            // The reply to psoSignHeader is passed through SecureChannelCrypto.stripLastTwoBytes
            // before being returned.
            return SecureChannelCrypto.stripLastTwoBytes(reader.transmit(psoSignBytes).getRaw());
        } else {
            throw new ApduException("Error in the signing process: command = " + HexUtils.toHex(raw.getRaw()));
        }

    }

 

    /**
     * Reads the serial and checks the info cache first; on a miss, selects the card-info file and
     * reads its contents.
     */
    public SmartcardData readCardData() throws ApduException {
        if (cachedKey == null) cachedKey = readCardSerial();
        SmartcardData cardData = CertificateStore.loadInfo(context, cachedKey);
        // If data not cached then reload from smartcard
        if (cardData == null) {
            reader.transmit(ApduCommands.selectEfCardInfo);

            // The size is fixed at 1503 instead of taken from an FCI, matching the last offset
            // SmartcardData.parse reads.
            byte[] dataRest = readFileChunks( 1503, 0);
            
            cardData  = new SmartcardData(dataRest);
            // The parsed data is stored only when caching is on, though the lookup above always
            // runs.
            if(this.cacheEnabled ){
            	CertificateStore.saveInfo(context, cachedKey, cardData);	
            }
            
        }
        this.cardData= cardData;
        return cardData;
    }



}
