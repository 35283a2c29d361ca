/*
 * Gson fills value from the "value" key, and callers compare the text; a missing key gives null.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the digitalized (hand-drawn) signature is enabled, as the text "true" or "false".
 */
public class DigitalizedEnabledDTO {

    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
