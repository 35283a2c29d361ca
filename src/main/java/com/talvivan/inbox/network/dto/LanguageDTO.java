/*
 * Gson reads both strings from the annotated keys; there are no setters, so instances come from
 * deserialization, and a missing key leaves null.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Idioma: the text shown and the locale code sent on registration.
 */
public class LanguageDTO {

    @SerializedName("language")
    private String language;

    @SerializedName("languageCode")
    private String languageCode;

    public String getLanguage() {
        return language;
    }

    public String getLanguageCode() {
        return languageCode;
    }
}
