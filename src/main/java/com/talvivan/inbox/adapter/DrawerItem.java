/*
 * Mutable holder for one drawer row's title, subtitle, icon resource, unread count, id and
 * selected flag, filled through setters and read by DrawerAdapter, which picks a row layout from
 * isSelected.
 */
package com.talvivan.inbox.adapter;

public class DrawerItem {
    /**
     * Defaults to false until setSelected is called.
     */
    private boolean selected;
    private String title;
    /**
     * Boxed, so it stays null until setItemId is called.
     */
    private Long itemId;
    /**
     * Both default to 0 when never set.
     */
    private int unreadCount, iconRes;
    private String subtitle;
    private int priority;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isSelected() {
        return selected;
    }

    public Long getItemId() {
        return itemId;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
