package com.talvivan.inbox.network.dto;

/**
 * Información de la solicitud de firma para Digitalización, firma, y firma visada.
 */
public class SignatureInfoCompleteDTO extends SignatureInfoDTO {

    /**
     * Flag que nos expresa si ha sido digitalizado en papel
     */
    private boolean isDigitalized;

    public SignatureInfoCompleteDTO() {
    }

    /**
     * Sets the inherited protected fields directly; requestId and talvivanSignatureId belong to
     * SignatureInfoDTO.
     */
    public SignatureInfoCompleteDTO(long requestId, String talvivanSignatureId, boolean isDigitalized) {
        this.requestId = requestId;
        this.talvivanSignatureId = talvivanSignatureId;
        this.isDigitalized = isDigitalized;
    }

    /**
     * Leaves requestId at 0 and talvivanSignatureId null.
     */
    public SignatureInfoCompleteDTO(boolean isDigitalized) {
        this.isDigitalized = isDigitalized;
    }

    /**
     * Indica si se ha digitalizado en papel
     *
     * @return a boolean is digitalized
     */
    public boolean isDigitalized() {
        return isDigitalized;
    }

    public void setDigitalized(boolean isDigitalized) {
        this.isDigitalized = isDigitalized;
    }
}
