package com.talvivan.inbox.network.request;

import com.talvivan.inbox.network.dto.SignatureInfoDTO;

import java.util.List;

/**
 * Cuerpo de la petición para la firma.
 * @deprecated
 */
@Deprecated
public class SignatureRequestBody {

    /**
     * Usuario que solicita la firma.
     */
    private long idUser;

    /**
     * Listado con la información de la firma de cada solicitud.
     */
    private List<SignatureInfoDTO> signatures;

    /**
     * idUser is a primitive long, so it cannot be null; the signatures list is kept by reference.
     */
    public SignatureRequestBody(long idUser, List<SignatureInfoDTO> signatures) {
        this.idUser = idUser;
        this.signatures = signatures;
    }

    public long getIdUser() {
        return idUser;
    }

    /**
     * Elements are typed as SignatureInfoDTO, so SignatureInfoCompleteDTO instances may also be
     * placed here.
     */
    public List<SignatureInfoDTO> getSignatures() {
        return signatures;
    }

    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }

    public void setSignatures(List<SignatureInfoDTO> signatures) {
        this.signatures = signatures;
    }
}
