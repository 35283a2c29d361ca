package com.talvivan.inbox.network.dto;

import com.b.b.a.c_2;

import java.util.List;

/**
 * Full message with its comments, workflows and attachments. The lists are stored and returned as
 * given, without copying, and may be null.
 */
public class MessageDetailDTO {

    /**
     * Primitive long, so an absent id reads as 0.
     */
    @c_2(a = "id")
    private long id;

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

    /**
     * Named timeStamp here, with getTimeStamp and setTimeStamp. MessageDTO and CommentDTO use
     * timestamp with the same key.
     */
    @c_2(a = "timeStamp")
    private long timeStamp;

    @c_2(a = "unread")
    private boolean unread;

    @c_2(a = "comments")
    private List<CommentDTO> comments;

    /**
     * The key userWorkflows differs in case from the field userWorkFlows.
     */
    @c_2(a = "userWorkflows")
    private List<UserWorkFlowDTO> userWorkFlows;

    /**
     * Annexed and signed attachments are kept in separate lists of the same type.
     */
    @c_2(a = "annexedAttachments")
    private List<AttachedFileDTO> annexedAttachments;

    @c_2(a = "signedAttachments")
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
