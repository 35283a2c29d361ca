/*
 * Carries a rejection: a free-text message, a reason id and the ids of the requests to reject, all
 * set at construction.
 */
package com.talvivan.inbox.network.request;

import java.util.List;

/**
 * Objeto de entrada para rechazar la solicitud.
 */
public class RejectMessageRequestBody {

    /**
     * Motivo de rechazo.
     */
    private String message;

    /**
     * identificador de motivo de rechazo
     */
    private Long rejectReasonId;

    /**
     * Solicitudes a rechazar
     */
    private List<Long> requests;

    /**
     * The argument order is message, requests, rejectReasonId, which is not the field order. The
     * List and Long types stop the last two from being swapped silently.
     */
    public RejectMessageRequestBody(String message, List<Long> requests, Long rejectReasonId) {
        this.message = message;
        this.requests = requests;
        this.rejectReasonId = rejectReasonId;
    }

    public String getMessage() {
        return message;
    }

    public Long getRejectReasonId() {
        return rejectReasonId;
    }

    public List<Long> getRequests() {
        return requests;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRejectReasonId(Long rejectReasonId) {
        this.rejectReasonId = rejectReasonId;
    }

    public void setRequests(List<Long> requests) {
        this.requests = requests;
    }
}
