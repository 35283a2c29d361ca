/*
 * Groups a user id with a list of request ids as one request body. The constructor stores both
 * references as given, and the accessors read or replace them.
 */
package com.talvivan.inbox.network.request;

import java.util.List;

public class ApprovalRequestBody {

    private Long idUser;
    private List<Long> requests;

    public ApprovalRequestBody(Long idUser, List<Long> requests) {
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
