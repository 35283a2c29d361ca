/*
 * Holds the identity fields of a card, decoded from the fixed-layout record that
 * DnieCard.readCardData reads, and marks the result as a citizen card.
 */
package com.talvivan.lib.smartcard.dnie;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Arrays;

import com.talvivan.lib.smartcard.BaseCardData;

public class SmartcardData extends BaseCardData implements Serializable{
    private String surname;
    private String parentNames;
    private String nationality;
    private String birthPlace;
    private String documentNumber;
    private String expiryDate;
    private String address;
    private String issueDate;
    private String certificate;
    private String versionCode;
    private String cardNumber;
    private String issuerSerial;
    private String validityDate;
    private String fiscalNumber;
    private String motherName;
    private String fatherName;
    private String spouseName;
    private String observations;
    private String taxNumber;
    private String socialSecurityNumber;
    private String healthNumber;
    private String notes;
    private String cardStatus;
    private String cardRole;
    private String cardSerial;
    private byte[] photo;
    /**
     * Set only by parse; an instance built with the no-argument constructor keeps it false and all
     * fields null.
     */
    private boolean loaded = false;

	public static String[] issuerDnsSce = new String[]{"C=PT","O=SCEE","OU=ECEstado"};
	public static String[] issuerDnsCartao = new String[]{"C=PT","O=Cartão de Cidadão","OU=subECEstado"};
    
	public SmartcardData(){
		
	}
	
	public SmartcardData(byte[] encoded){
		parse(encoded);
	}
	
	/**
	 * Fields are fixed-width and contiguous, each starting where the previous one ends (surname 0
	 * to 39, parentNames 40 to 119). Input shorter than 1372 bytes throws
	 * IndexOutOfBoundsException, and bytes past 1503 are ignored.
	 */
	public void parse(byte[] encoded) {
        // The bytes are decoded as UTF-8 and trim strips the padding at both ends. A multi-byte
        // character cut at a field edge decodes to the replacement character.
        surname = new String(encoded, 0, 40, Charset.forName("UTF-8")).trim();
        parentNames = new String(encoded, 40, 80, Charset.forName("UTF-8")).trim();
        nationality = new String(encoded, 120, 34, Charset.forName("UTF-8")).trim();
        // identity, name and cardType are inherited from BaseCardData.
        identity = new String(encoded, 154, 28, Charset.forName("UTF-8")).trim();
        birthPlace = new String(encoded, 182, 32, Charset.forName("UTF-8")).trim();
        documentNumber = new String(encoded, 214, 16, Charset.forName("UTF-8")).trim();
        expiryDate = new String(encoded, 230, 20, Charset.forName("UTF-8")).trim();
        address = new String(encoded, 250, 60, Charset.forName("UTF-8")).trim();
        issueDate = new String(encoded, 310, 20, Charset.forName("UTF-8")).trim();
        certificate = new String(encoded, 330, 120, Charset.forName("UTF-8")).trim();
        name = new String(encoded, 450, 120, Charset.forName("UTF-8")).trim();
        versionCode = new String(encoded, 570, 2, Charset.forName("UTF-8")).trim();
        cardNumber = new String(encoded, 572, 6, Charset.forName("UTF-8")).trim();
        issuerSerial = new String(encoded, 578, 20, Charset.forName("UTF-8")).trim();
        validityDate = new String(encoded, 598, 8, Charset.forName("UTF-8")).trim();
        fiscalNumber = new String(encoded, 606, 18, Charset.forName("UTF-8")).trim();
        motherName = new String(encoded, 624, 120, Charset.forName("UTF-8")).trim();
        fatherName = new String(encoded, 744, 120, Charset.forName("UTF-8")).trim();
        spouseName = new String(encoded, 864, 120, Charset.forName("UTF-8")).trim();
        observations = new String(encoded, 984, 120, Charset.forName("UTF-8")).trim();
        taxNumber = new String(encoded, 1104, 18, Charset.forName("UTF-8")).trim();
        socialSecurityNumber = new String(encoded, 1122, 22, Charset.forName("UTF-8")).trim();
        healthNumber = new String(encoded, 1144, 18, Charset.forName("UTF-8")).trim();
        notes = new String(encoded, 1162, 120, Charset.forName("UTF-8")).trim();
        cardStatus = new String(encoded, 1282, 30, Charset.forName("UTF-8")).trim();
        cardRole = new String(encoded, 1312, 30, Charset.forName("UTF-8")).trim();
        cardSerial = new String(encoded, 1342, 30, Charset.forName("UTF-8")).trim();
        // The photo is the last 131 bytes; input of 1372 to 1502 bytes gets a zero-padded photo.
        photo = Arrays.copyOfRange(encoded, 1372, 1503);
        cardType= CardType.cartaoCidadao;
        loaded = true;
	}
	
	public String getCertificate() {
        return certificate;
    }
	

    
    
    @Override
    public String toString() {
    	// Only name and identity appear in the text; all other fields are left out.
    	return "SMARTCARD DATA: Name - " + name + " ;; Identity - " + identity;
    }

 
}
