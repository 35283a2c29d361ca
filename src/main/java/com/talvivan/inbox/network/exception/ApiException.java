/*
 * Checked exception carrying an ErrorResponse whose error message becomes its own message; the
 * no-argument form leaves detail null.
 */
package com.talvivan.inbox.network.exception;

import com.talvivan.inbox.network.ErrorResponse;

public class ApiException extends Exception {

    ErrorResponse detail;

    public ApiException() {}

    public ApiException(ErrorResponse response) {
        super(response.getErrorMessage());
        detail = response;
    }

    public ErrorResponse getDetail() {
        return detail;
    }
}
