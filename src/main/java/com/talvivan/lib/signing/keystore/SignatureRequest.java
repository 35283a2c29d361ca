/*
 * Carries the data for one signature request: a request id and a SignProvider set by the
 * constructor, plus optional text fields, dates, keystore choice, metadata maps and address fields
 * filled through setters. Setters store the given references as they are, with no copying or
 * checks, and any field never set stays null.
 */
package com.talvivan.lib.signing.keystore;

import com.talvivan.lib.SignProvider;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * Default Java serialization writes every field, signerConfig included, so the SignProvider, both
 * maps and the dates must be serializable at runtime or ObjectOutputStream throws
 * NotSerializableException.
 */
public class SignatureRequest implements Serializable {

    /*
        Application Sign provider
     */
    public SignProvider signerConfig;


    /**
     * Constructor for a signature request.
     *
     * @param requestId  String requestId
     * @param providerSign It is an configuration Object for sign Provider.
     */
    public SignatureRequest(final String requestId, final SignProvider providerSign) {
        // requestId has no setter, so the value given here is fixed for the life of the object; it
        // may be null.
        this.requestId = requestId;
        this.signerConfig = providerSign;

    }

    private String title;
    private String description;
    private String requestId;
    private String subject;

    /**
     * Signed document
     */
    private String document;


    /**
     * Reference you want to assign to the operation.
     */
    private String reference;

    /**
     * Location for sign.
     */
    private String location;

    /**
     * Reason for sign.
     */
    private String reason;

    /**
     * Who emit this request
     */
    private String issuer;


    /**
     * Expired Date for this request
     */
    private Date expirationDate;
    /**
     * CreationDate for this request
     */
    private Date creationDate;

    /**
     * KeyChain alias
     */
    private String alias;



    /**
     * Keystore type.
     */
    private KeyStoreType keyStoreType;


    /**
     * Additional metadata for this request.
     */
    private Map<String, String> metadata;

    private Map<String,String> extraParams;

    //////////////////// Getters and Setters


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public String getRequestId() {
        return this.requestId;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getReference() {
        return this.reference;
    }


    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }


    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }


    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String toString() {
        // Returns only requestId, so logs show the id and nothing else; with a null id this method
        // returns null.
        return requestId;
    }

    /**
     * Stays null until setKeyStoreType is called, because the constructor sets no default.
     */
    public KeyStoreType getKeyStoreType() {
        return keyStoreType;
    }

    public void setKeyStoreType(KeyStoreType keyStoreType) {
        this.keyStoreType = keyStoreType;
    }

    /**
     * Keeps the caller's map itself, not a copy, so later changes to that map show up in this
     * request and in its serialized form.
     */
    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * As with setMetadata, the caller's map is kept by reference.
     */
    public void setExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
    }


    ///////////////////////////////////////////////////////////////////////
    //////////////  Application provider sign attributes.


    public SignProvider getSignerConfig() {
        // Returns the SignProvider passed to the constructor unless someone reassigned it;
        // signerConfig is also a public field, so it can be replaced directly.
        return signerConfig;
    }




    public String getDocument() {
        return document;
    }

    public void setDocument(String document) {
        this.document = document;
    }


    ////////////////////////////////////////////
    // private signProvider Data

    private String country;
    private String city;
    private String phone;
    private String zipCode;
    private String address;

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCity(String city) {
        this.city = city;
    }


    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


}
