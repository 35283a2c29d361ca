/*
 * Holds the user id, the list of request ids and a return URL as one request body. The constructor
 * takes all three and stores them without copying or checks.
 */
package com.talvivan.inbox.network.request;

import java.util.List;

/**
 * Objeto para Obtener el texto de autorización.
 * @deprecated
 */
@Deprecated
public class PrepareFortressRequestBody {

    private Long idUser;
    private List<Long> requestsIds;
    /**
     * Kept as a plain string; no format check is made on it here.
     */
    private String returnUrl;

    public PrepareFortressRequestBody(Long idUser, List<Long> requestsIds, String returnUrl) {
        this.idUser = idUser;
        this.requestsIds = requestsIds;
        this.returnUrl = returnUrl;
    }

    public Long getIdUser() {
        return idUser;
    }

    public List<Long> getRequestsIds() {
        return requestsIds;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public void setRequestsIds(List<Long> requestsIds) {
        this.requestsIds = requestsIds;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
