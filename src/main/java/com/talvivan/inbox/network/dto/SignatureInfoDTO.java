package com.talvivan.inbox.network.dto;

/**
 * Información de la solicitud para Firma o firma visada.
 * @deprecated
 */
@Deprecated
public class SignatureInfoDTO {

    /**
     * Identificador de la solicitud.
     */
    protected long requestId;

    /**
     * Identificador del talvivan sign
     */
    protected String talvivanSignatureId;


    /**
     * Without arguments requestId is 0 and talvivanSignatureId is null until the setters run.
     */
    public SignatureInfoDTO() {
    }

    /**
     * talvivanSignatureId stays null here; use the two-argument constructor or the setter when it
     * is needed.
     */
    public SignatureInfoDTO(long requestId) {
        this.requestId = requestId;
    }

    public SignatureInfoDTO(long requestId, String talvivanSignatureId) {
        this.requestId = requestId;
        this.talvivanSignatureId = talvivanSignatureId;
    }

    /**
     * Identificador de la solicitud.
     */
    public long getRequestId() {
        return requestId;
    }

    /**
     * Identificador que tenemos el talvivan sign para esa solicitud.
     */
    public String getTalvivanSignatureId() {
        return talvivanSignatureId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setTalvivanSignatureId(String talvivanSignatureId) {
        this.talvivanSignatureId = talvivanSignatureId;
    }
}
