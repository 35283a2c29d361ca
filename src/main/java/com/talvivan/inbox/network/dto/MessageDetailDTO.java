/*
 * Holds the full view of one message: the same header fields as a listing row, plus its comments,
 * the workflows of its users and two attachment lists. Each list is null, not empty, when its key
 * is missing, so readers must check before iterating.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageDetailDTO {

    /**
     * Primitive long: a missing id reads 0 rather than null, unlike MessageDTO.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("subject")
    private String subject;

    @SerializedName("message")
    private String message;

    @SerializedName("author")
    private String author;

    @SerializedName("date")
    private String date;

    /**
     * As in MessageDTO, the is prefix belongs to both the field and the key, so the accessors are
     * isApprovalAction and setApprovalAction.
     */
    @SerializedName("isApprovalAction")
    private boolean isApprovalAction;

    @SerializedName("isSignatureAction")
    private boolean isSignatureAction;

    /**
     * Here field, key and getter all spell timeStamp, while MessageDTO uses getTimestamp for the
     * same key.
     */
    @SerializedName("timeStamp")
    private long timeStamp;

    @SerializedName("unread")
    private boolean unread;

    /**
     * Elements are CommentDTO objects, each with its own timeStamp key.
     */
    @SerializedName("comments")
    private List<CommentDTO> comments;

    /**
     * The key is userWorkflows with a lowercase f, while the field and accessors use
     * userWorkFlows, so a rename must keep the annotation value as it is.
     */
    @SerializedName("userWorkflows")
    private List<UserWorkFlowDTO> userWorkFlows;

    /**
     * Same element type as signedAttachments; which list an entry lands in depends only on the key
     * it arrives under.
     */
    @SerializedName("annexedAttachments")
    private List<AttachedFileDTO> annexedAttachments;

    @SerializedName("signedAttachments")
    private List<AttachedFileDTO> signedAttachments;

    public List<AttachedFileDTO> getAnnexedAttachments() {
        return annexedAttachments;
    }

    public String getAuthor() {
        return author;
    }

    public List<CommentDTO> getComments() {
        return comments;
    }

    public String getDate() {
        return date;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public List<AttachedFileDTO> getSignedAttachments() {
        return signedAttachments;
    }

    public String getSubject() {
        return subject;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public List<UserWorkFlowDTO> getUserWorkFlows() {
        return userWorkFlows;
    }

    public boolean isApprovalAction() {
        return isApprovalAction;
    }

    public boolean isSignatureAction() {
        return isSignatureAction;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setAnnexedAttachments(List<AttachedFileDTO> annexedAttachments) {
        this.annexedAttachments = annexedAttachments;
    }

    public void setApprovalAction(boolean approvalAction) {
        isApprovalAction = approvalAction;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setComments(List<CommentDTO> comments) {
        this.comments = comments;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSignatureAction(boolean signatureAction) {
        isSignatureAction = signatureAction;
    }

    public void setSignedAttachments(List<AttachedFileDTO> signedAttachments) {
        this.signedAttachments = signedAttachments;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setUserWorkFlows(List<UserWorkFlowDTO> userWorkFlows) {
        this.userWorkFlows = userWorkFlows;
    }
}
