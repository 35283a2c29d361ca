/*
 * Carries one workflow entry as Gson reads it from JSON: the acting user, the status, the date, a
 * timestamp and any reject reason. Fields are bound by @SerializedName, and the accessors return
 * them as stored.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/***
 *  Información para la respuesta del Work Flow
 */
@SuppressWarnings("ALL")
public class UserWorkFlowDTO {

    @SerializedName("date")
    private String date;

    @SerializedName("rejectReason")
    private String rejectReason;

    @SerializedName("status")
    private String status;

    /**
     * The JSON key is "timeStamp" while the field is timestamp, so only the annotation binds them.
     * Because it is a primitive long, a missing key leaves it at 0.
     */
    @SerializedName("timeStamp")
    private long timestamp;

    @SerializedName("user")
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
