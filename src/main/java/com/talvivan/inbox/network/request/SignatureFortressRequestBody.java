package com.talvivan.inbox.network.request;

import java.util.List;

/**
 * Objeto de entrada para obtener el codigo de autorización de la firma.
 * @deprecated
 */
@Deprecated
public class SignatureFortressRequestBody {

    /**
     * Identificador del usuario que hace la solicitud.
     */
    private Long idUser;

    /**
     * Listado de solitudes a firmar.
     */
    private List<Long> requestsIds;

    /**
     * Codigo de autoriazación de la firma.
     */
    private String authorizationCode;

    /**
     * Stores the list reference and the code as passed; idUser is a boxed Long, so null is
     * accepted.
     */
    public SignatureFortressRequestBody(Long idUser, List<Long> requestsIds, String authorizationCode) {
        this.idUser = idUser;
        this.requestsIds = requestsIds;
        this.authorizationCode = authorizationCode;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    /**
     * There is no entityId here; SignFortressRequestBody carries the same data plus entityId, with
     * the user field named userId.
     */
    public Long getIdUser() {
        return idUser;
    }

    public List<Long> getRequestsIds() {
        return requestsIds;
    }

    public void setAuthorizationCode(String authorizationCode) {
        this.authorizationCode = authorizationCode;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public void setRequestsIds(List<Long> requestsIds) {
        this.requestsIds = requestsIds;
    }
}
