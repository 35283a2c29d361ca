/*
 * Carries one comment on one request, together with the user id and the folder type, all set by
 * the constructor.
 */
package com.talvivan.inbox.network.request;

/***
 *  Cuerpo de la petición para enviar comentario
 */
public class SendCommentRequestBody {

    /**
     * idUser and requestId are primitive longs, so they can never be null and the constructor
     * needs both. folderType and comment may be null.
     */
    private long idUser;
    private String folderType;
    private long requestId;
    private String comment;

    /**
     * The argument order matches the field order: user, folder type, request id, comment.
     */
    public SendCommentRequestBody(long idUser, String folderType, long requestId, String comment) {
        this.idUser = idUser;
        this.folderType = folderType;
        this.requestId = requestId;
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }

    public String getFolderType() {
        return folderType;
    }

    public long getIdUser() {
        return idUser;
    }

    public long getRequestId() {
        return requestId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }
}
