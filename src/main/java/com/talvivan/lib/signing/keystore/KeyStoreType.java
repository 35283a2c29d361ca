package com.talvivan.lib.signing.keystore;

/**
 * Represents the type of keystore we can use for signature.
 *
 */
public enum KeyStoreType {

    /**
     * Serialized with SignatureRequest by constant name, so renaming a constant stops stored
     * requests from reading back.
     */
    P12, KEYCHAIN, DNIE_AUTH, DNIE_SIGN, CARTAO_AUTH, CARTAO_SIGN

}
