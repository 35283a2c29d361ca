package com.talvivan.inbox.network.request;

import java.util.List;

/**
 * Objeto de entrada para obtener el codigo de autorización de la firma.
 */
public class SignFortressRequestBody {

    /**
     * Identificador del usuario que hace la solicitud.
     */
    private Long userId;

    /**
     * Identificador de la entidad del usuario
     */
    private Long entityId;

    /**
     * Listado de solitudes a firmar.
     */
    private List<Long> requestsIds;

    /**
     * Codigo de autoriazación de la firma.
     */
    private String authorizationCode;

    /**
     * Argument order is userId, entityId, requestsIds, authorizationCode; all four are stored as
     * passed, with the list reference kept and nulls accepted.
     */
    public SignFortressRequestBody(Long userId, Long entityId, List<Long> requestsIds, String authorizationCode) {
        this.userId = userId;
        this.entityId = entityId;
        this.requestsIds = requestsIds;
        this.authorizationCode = authorizationCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /**
     * entityId and the name userId set this apart from SignatureFortressRequestBody, which uses
     * idUser and has no entity.
     */
    public Long getEntityId() {
        return entityId;
    }

    public List<Long> getRequestsIds() {
        return requestsIds;
    }

    public Long getUserId() {
        return userId;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setRequestsIds(List<Long> requestsIds) {
        this.requestsIds = requestsIds;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

}
