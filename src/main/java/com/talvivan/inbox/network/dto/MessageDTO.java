/*
 * Represents one message in a folder listing: id, subject, body text, author, a date string,
 * approval and signature action flags, read state and a time stamp. It also holds two flags that
 * are not bound to JSON keys.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

public class MessageDTO {

    /**
     * Boxed, so a listing entry without an id reads null, unlike MessageDetailDTO, whose primitive
     * id defaults to 0.
     */
    @SerializedName("id")
    private Long id;

    @SerializedName("subject")
    private String subject;

    @SerializedName("message")
    private String message;

    @SerializedName("author")
    private String author;

    @SerializedName("date")
    private String date;

    /**
     * The is prefix is part of both the field and the JSON key, so the accessors are
     * isApprovalAction and setApprovalAction; the same holds for isSignatureAction.
     */
    @SerializedName("isApprovalAction")
    private boolean isApprovalAction;

    @SerializedName("isSignatureAction")
    private boolean isSignatureAction;

    @SerializedName("unread")
    private boolean unread;

    /**
     * JSON key timeStamp maps to field timestamp, so the getter is getTimestamp, while
     * MessageDetailDTO exposes getTimeStamp.
     */
    @SerializedName("timeStamp")
    private long timestamp;

    /**
     * These two fields have no SerializedName annotation, unlike the fields above, and both start false.
     */
    private boolean isCheckboxVisible;

    /**
     * Gson still reads and writes non-transient fields without annotations under their Java names,
     * here isCheckboxVisible and isChecked.
     */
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
