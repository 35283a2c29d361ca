/*
 * Holds a file's name, bytes and type and renders them as JSON through Gson's reflection over the
 * three fields.
 */
package com.talvivan.lib.document;

import com.google.gson.Gson;
import com.talvivan.lib.metadata.MimeType;

/**
 * The file description posted beside a document upload.
 */
public class FileVO {

    private String name;
    private byte[] bytes;
    private MimeType type;

    public FileVO(String name, byte[] bytes, MimeType type) {
        this.name = name;
        this.bytes = bytes;
        this.type = type;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public String toJson() {
        // Gson writes the byte array as a JSON array of numbers, not as Base64.
        return new Gson().toJson(this);
    }
}
