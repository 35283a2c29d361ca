/*
 * Pairs an InboxInstanceDTO with a mutable selected flag that InstanceAdapter reads to choose a
 * row layout; items built with the instance constructor start unselected.
 */
package com.talvivan.inbox.adapter;

import com.talvivan.inbox.network.dto.InboxInstanceDTO;

public class InstanceItem {
    private boolean selected;
    private InboxInstanceDTO instance;

    public InstanceItem() {

    }

    public InstanceItem(InboxInstanceDTO instance) {
        this.selected = false;
        this.instance = instance;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public InboxInstanceDTO getInstance() {
        return instance;
    }
}
