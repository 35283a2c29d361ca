package com.talvivan.inbox.network;

import com.b.b.a.c_2;

/**
 * Modelo de respuesta de error con código, mensaje e identificador de usuario.
 */

public class ErrorResponse {
    /**
     * Each field is bound to the key named in its annotation. errorCode is a boxed Integer, so
     * callers must allow for null.
     */
    @c_2(a = "errorCode")
    private Integer errorCode;

    @c_2(a = "errorMessage")
    private String errorMessage;

    @c_2(a = "numberUserId")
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
