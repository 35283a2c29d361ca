/*
 * Gson fills both fields from the keys named in the annotations, and a key missing from the JSON
 * leaves its getter returning null.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Fichero adjunto o firmado de una petición. The id is text; it names the file in the download URLs.
 */
public class AttachedFileDTO {

    @SerializedName("id")
    private String id;

    @SerializedName("fileName")
    private String fileName;

    public String getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }
}
