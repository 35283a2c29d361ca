/*
 * Pairs a LanguageDTO with a mutable selected flag for LanguageAdapter; the one-argument
 * constructor starts unselected, and the two-argument one takes the flag as given.
 */
package com.talvivan.inbox.adapter;

import com.talvivan.inbox.network.dto.LanguageDTO;

public class LanguageItem {
    private LanguageDTO language;
    private boolean selected;

    /**
     * Leaves language null and selected false.
     */
    public LanguageItem() {

    }

    public LanguageItem(LanguageDTO language) {
        this.language = language;
        this.selected = false;
    }

    public LanguageItem(LanguageDTO language, boolean isSelected) {
        this.language = language;
        this.selected = isSelected;
    }

    public LanguageDTO getLanguage() {
        return this.language;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
