package com.talvivan.inbox.network.dto;

import com.b.b.a.c_2;

/**
 * Comment on a message. commentDate is kept as text, and timestamp is a primitive, so an absent
 * value reads as 0.
 */
public class CommentDTO {

    @c_2(a = "author")
    private String author;

    @c_2(a = "commentDate")
    private String commentDate;

    @c_2(a = "content")
    private String content;

    /**
     * The annotation key is timeStamp while the field is timestamp.
     */
    @c_2(a = "timeStamp")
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
