/*
 * Gson sets url from the "url" key, and the text is returned unchecked as received, or null if
 * absent.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * The URL of the Fortress page to open in the web view.
 */
public class PrepareFortressInfoDTO {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
