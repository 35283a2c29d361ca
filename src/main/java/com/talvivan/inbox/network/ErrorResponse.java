package com.talvivan.inbox.network;

import com.google.gson.annotations.SerializedName;

/**
 * Modelo de respuesta de error con código, mensaje e identificador de usuario.
 */

public class ErrorResponse {
    /**
     * Each field is bound to the key named in its annotation. errorCode is a boxed Integer, so
     * callers must allow for null.
     */
    @SerializedName("errorCode")
    private Integer errorCode;

    @SerializedName("errorMessage")
    private String errorMessage;

    @SerializedName("numberUserId")
    private String numberUserId;

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getNumberUserId() {
        return numberUserId;
    }
}
