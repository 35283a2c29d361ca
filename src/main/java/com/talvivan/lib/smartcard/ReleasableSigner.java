/*
 * Declares the one release call that frees a signer's card connection.
 */
package com.talvivan.lib.smartcard;

/**
 * A sign provider that holds a card connection, released once the signing step is over.
 */
public interface ReleasableSigner {

    void release();
}
