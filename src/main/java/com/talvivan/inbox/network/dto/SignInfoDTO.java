/*
 * Pairs a request id with a sign id, set through the constructors or the setters.
 */
package com.talvivan.inbox.network.dto;

public class SignInfoDTO {
    /**
     * Protected, so subclasses and classes in this package can set both fields directly.
     */
    protected long requestId;
    protected String signId;

    public SignInfoDTO(){}
    /**
     * signId stays null here.
     */
    public SignInfoDTO (long id){
        this.requestId = id;
    }
    public SignInfoDTO (long id, String sign){
        this.requestId = id;
        this.signId = sign;
    }

    public long getRequestId() {
        return requestId;
    }

    public String getSignId() {
        return signId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }
}
