package com.talvivan.inbox.network.dto;

import com.b.b.a.c_2;

/***
 *  Información para la respuesta del Work Flow
 */
@SuppressWarnings("ALL")
public class UserWorkFlowDTO {

    /**
     * Kept as an unparsed String, separate from the numeric timestamp.
     */
    @c_2(a = "date")
    private String date;

    @c_2(a = "rejectReason")
    private String rejectReason;

    @c_2(a = "status")
    private String status;

    /**
     * Primitive long, so it reads 0 when never set. Its annotation value is "timeStamp", which
     * differs in case from the field name.
     */
    @c_2(a = "timeStamp")
    private long timestamp;

    @c_2(a = "user")
    private String user;

    public String getDate() {
        return date;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUser() {
        return user;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
