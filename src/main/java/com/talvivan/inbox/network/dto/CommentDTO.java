/*
 * Holds one comment on a message as Gson maps it: author name, a date kept as text, the content
 * and a numeric time stamp. MessageDetailDTO collects these in its comments list.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

public class CommentDTO {

    @SerializedName("author")
    private String author;

    @SerializedName("commentDate")
    private String commentDate;

    @SerializedName("content")
    private String content;

    /**
     * The JSON key is timeStamp while the field is timestamp; a missing key leaves 0.
     */
    @SerializedName("timeStamp")
    private long timestamp;

    public String getAuthor() {
        return author;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
