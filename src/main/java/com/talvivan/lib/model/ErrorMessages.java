/*
 * Exposes the keys of selected ErrorCode values as string constants, alongside two fixed string
 * arrays. Each message constant is obtained by calling getKey() on its ErrorCode value.
 */
package com.talvivan.lib.model;

import com.talvivan.lib.util.exception.ErrorCode;

public class ErrorMessages {

    /**
     * Because getKey() is a method call, these are not compile-time constants. They are computed
     * once when this class is initialized and read at run time, rather than inlined into callers.
     */
    public final static String ERROR_REVOKED_CERTIFICATE_MESSAGE = ErrorCode.ERROR_REVOKED_CERTIFICATE.getKey();

    public final static String ERROR_EXPIRED_CERTIFICATE_MESSAGE = ErrorCode.ERROR_EXPIRED_CERTIFICATE.getKey();

    public final static String ERROR_CA_NOT_SUPPORTED_MESSAGE = ErrorCode.ERROR_CA_NOT_SUPPORTED.getKey();

    public final static String ERROR_TALVIVAN_CONNECTION_MESSAGE = ErrorCode.ERROR_TALVIVAN_CONNECTION.getKey();

    public final static String ERROR_WITH_CERTIFICATE_MESSAGE = ErrorCode.ERROR_WITH_CERTIFICATE.getKey();

    public final static String ERROR_UNKNOWN_MESSAGE = ErrorCode.ERROR_UNKNOWN.getKey();

    public final static String ERROR_WITH_CERTIFICATE_PASSWORD_MESSAGE = ErrorCode.ERROR_WITH_CERTIFICATE_PASSWORD.getKey();

    public final static String ERROR_WITH_SIGNATURE_POSITIONS_MESSAGE = ErrorCode.ERROR_WITH_SIGNATURE_POSITIONS.getKey();

    public final static String ERROR_SMARTCARD_CONNECT_MESSAGE = ErrorCode.ERROR_SMARTCARD_CONNECT.getKey();

    public final static String ERROR_SMARTCARD_READER_CONNECT_MESSAGE = ErrorCode.ERROR_SMARTCARD_READER_CONNECT.getKey();

    public final static String ERROR_SMARTCARD_WRONG_PIN_MESSAGE = ErrorCode.ERROR_SMARTCARD_WRONG_PIN.getKey();

    public final static String[] FEITIAN_NAMES = new String[] { "FT__", "FeiTian", "Feitian" };

    /**
     * The entry is written as colon-separated hexadecimal byte pairs.
     */
    public final static String[] FEITIAN_ATRS = new String[] { "8C:DE:52" };

}
