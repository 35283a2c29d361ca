/*
 * Gathers what the secure channel steps produce, as public mutable fields with no logic: a wrapped
 * or unwrapped APDU, channel keys, authentication commands and certificate details. A field that
 * no step sets stays null.
 */
package com.talvivan.lib.crypto;

/**
 * What a SecureChannelCrypto step hands back to the card session.
 */
public class CryptoResult {
    /** A wrapped command, or an unwrapped reply (data and status word). */
    public byte[] command;
    public byte[] encKey;
    public byte[] macKey;
    public byte[] ssc;

    public byte[] internalAuthenticateCommand;
    public byte[] ifdRandom;
    public byte[] iccKey;
    public byte[] externalAuthenticateCommand;
    public byte[] ifdKey;

    public byte[] firstKeyId;
    public byte[] secondKeyId;

    /** Label, id and file path of the first (authentication) and second (signature) certificate. */
    public String name;
    public String alias;
    public byte[] issuer;
    public String identity;
    public String secondAlias;
    public byte[] subject;
}
