/*
 * Setters only: the caller fills userId, entityId and requestId one by one and hands the object to
 * the serializer, and any field not set stays null.
 */
package com.talvivan.inbox.network.request;

/**
 * Cuerpo de la petición de detalle. entityId is left out of the JSON when null.
 */
public class DetailRequestBody {

    private Long userId;
    private Long entityId;
    private String requestId;

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
