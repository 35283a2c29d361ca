package com.talvivan.inbox.network.dto;

import com.b.b.a.c_2;

/**
 * Entry in a folder listing. The checkbox fields below are screen state, not message data.
 */
public class MessageDTO {

    /**
     * Boxed, so it may be null. MessageDetailDTO uses a primitive long id instead.
     */
    @c_2(a = "id")
    private Long id;

    @c_2(a = "subject")
    private String subject;

    @c_2(a = "message")
    private String message;

    @c_2(a = "author")
    private String author;

    @c_2(a = "date")
    private String date;

    @c_2(a = "isApprovalAction")
    private boolean isApprovalAction;

    @c_2(a = "isSignatureAction")
    private boolean isSignatureAction;

    @c_2(a = "unread")
    private boolean unread;

    /**
     * The annotation key is timeStamp while the field and accessors use timestamp.
     */
    @c_2(a = "timeStamp")
    private long timestamp;

    /**
     * These two fields have no c_2 annotation, unlike the fields above, and both start false.
     */
    private boolean isCheckboxVisible;

    private boolean isChecked;

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public Long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getSubject() {
        return subject;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isApprovalAction() {
        return isApprovalAction;
    }

    public boolean isCheckboxVisible() {
        return isCheckboxVisible;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isSignatureAction() {
        return isSignatureAction;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setApprovalAction(boolean approvalAction) {
        isApprovalAction = approvalAction;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCheckboxVisible(boolean checkboxVisible) {
        isCheckboxVisible = checkboxVisible;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSignatureAction(boolean signatureAction) {
        isSignatureAction = signatureAction;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }
}
