/*
 * Error code and subcode; without setters both stay null unless deserialization fills them.
 */
package com.talvivan.inbox.network.model;

public class ErrorDetail {

    private Long code;
    private Long subcode;

    public Long getCode() {
        return code;
    }

    public Long getSubcode() {
        return subcode;
    }
}
