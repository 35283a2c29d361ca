package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Pairs a request id with temporalTalvivanId. requestId is primitive, so it reads 0 when absent.
 */
public class PrepareSignatureInfoDTO {

    @SerializedName("requestId")
    private long requestId;

    @SerializedName("temporalTalvivanId")
    private String temporalTalvivanId;

    public long getRequestId() {
        return requestId;
    }

    public String getTemporalTalvivanId() {
        return temporalTalvivanId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setTemporalTalvivanId(String temporalTalvivanId) {
        this.temporalTalvivanId = temporalTalvivanId;
    }
}
