/*
 * Pairs a TimezoneDTO with a mutable selected flag for TimezoneAdapter; the one-argument
 * constructor starts unselected, while the two-argument one takes the flag as given.
 */
package com.talvivan.inbox.adapter;

import com.talvivan.inbox.network.dto.TimezoneDTO;

public class TimezoneItem {
    private TimezoneDTO timezone;
    private boolean selected;

    /**
     * Leaves timezone null and selected false.
     */
    public TimezoneItem() {

    }

    public TimezoneItem(TimezoneDTO timezone) {
        this.timezone = timezone;
        this.selected = false;
    }

    public TimezoneItem(TimezoneDTO timezone, boolean isSelected) {
        this.timezone = timezone;
        this.selected = isSelected;
    }

    public TimezoneDTO getTimezone() {
        return this.timezone;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }
}
