/*
 * Gson fills the numeric id and the reason text; id is a boxed Long, so a missing key gives null
 * rather than zero.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Motivo de rechazo.
 */
public class RejectReasonDTO {

    @SerializedName("id")
    private Long id;

    @SerializedName("reason")
    private String reason;

    public Long getId() {
        return id;
    }

    public String getReason() {
        return reason;
    }
}
