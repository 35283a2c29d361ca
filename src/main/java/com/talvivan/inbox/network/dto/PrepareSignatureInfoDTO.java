package com.talvivan.inbox.network.dto;

import com.b.b.a.c_2;

/**
 * Pairs a request id with temporalTalvivanId. requestId is primitive, so it reads 0 when absent.
 */
public class PrepareSignatureInfoDTO {

    @c_2(a = "requestId")
    private long requestId;

    @c_2(a = "temporalTalvivanId")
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
