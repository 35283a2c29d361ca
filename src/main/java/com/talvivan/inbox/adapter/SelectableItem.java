/*
 * Wraps a SignatureRequest for a selection list and adds a mutable selected flag plus a keychain
 * flag that is fixed when the item is built; SelectableItemAdapter uses both flags to choose a row
 * layout.
 */
package com.talvivan.inbox.adapter;

import com.talvivan.lib.signing.keystore.KeyStoreType;
import com.talvivan.lib.signing.keystore.SignatureRequest;

public class SelectableItem {
    private boolean selected;
    private boolean keychain;
    private SignatureRequest document;

    /**
     * Leaves document null and both flags false.
     */
    public SelectableItem() {

    }

    /**
     * document must be non-null, since getKeyStoreType is called on it here.
     */
    public SelectableItem(SignatureRequest document) {
        this.selected = false;
        // The keychain provider's one entry stands for the whole Android KeyChain.
        this.keychain = document.getKeyStoreType() == KeyStoreType.KEYCHAIN;
        this.document = document;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isKeychain() {
        return keychain;
    }

    public SignatureRequest getDocument() {
        return document;
    }
}
