/*
 * Holds the user, entity and request ids for a prepare call, with an optional return URL; the two
 * constructors differ only in whether returnUrl is set. The accessor names (getIdUser,
 * getIdEntity, getRequests) differ from the field names (userId, entityId, requestIds).
 */
package com.talvivan.inbox.network.request;

import java.util.List;

/**
 * Objeto para llamada a Prepare
 */
public class PrepareSignRequestBody {

    private Long userId;
    private List<Long> requestIds;
    private Long entityId;
    private String returnUrl;

    /**
     * Leaves returnUrl null.
     */
    public PrepareSignRequestBody(Long userId, List<Long> requestIds, Long entityId) {
        this.userId = userId;
        this.requestIds = requestIds;
        this.entityId = entityId;
    }

    /**
     * The argument order puts returnUrl before entityId, unlike the three-argument form, where
     * entityId comes last.
     */
    public PrepareSignRequestBody(Long userId, List<Long> requestIds, String returnUrl, Long entityId) {
        this.userId = userId;
        this.requestIds = requestIds;
        this.returnUrl = returnUrl;
        this.entityId = entityId;
    }

    public Long getIdEntity() {
        return entityId;
    }

    public Long getIdUser() {
        return userId;
    }

    public List<Long> getRequests() {
        return requestIds;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setIdEntity(Long entityId) {
        this.entityId = entityId;
    }

    public void setIdUser(Long userId) {
        this.userId = userId;
    }

    public void setRequests(List<Long> requestIds) {
        this.requestIds = requestIds;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
