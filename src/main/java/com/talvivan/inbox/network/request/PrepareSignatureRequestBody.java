/*
 * Pairs the requesting user id with a list of request ids as one body, stored by the constructor
 * as given. The class is marked deprecated.
 */
package com.talvivan.inbox.network.request;

import java.util.List;

@Deprecated
public class PrepareSignatureRequestBody {
    /**
     * Usuario que solicita la firma.
     */
    private Long idUser;

    /**
     * identificadores de las solicutudes
     */
    private List<Long> requests;

    /**
     * Both arguments are reference types, so null is accepted and kept.
     */
    public PrepareSignatureRequestBody(Long idUser, List<Long> requests) {
        this.idUser = idUser;
        this.requests = requests;
    }

    public Long getIdUser() {
        return idUser;
    }

    public List<Long> getRequests() {
        return requests;
    }

    public void setIdUser(Long idUser) {
        this.idUser = idUser;
    }

    public void setRequests(List<Long> requests) {
        this.requests = requests;
    }
}
