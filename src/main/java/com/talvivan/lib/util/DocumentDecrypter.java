/*
 * Keeps a process-wide singleton that holds a list of document details: load replaces the list
 * with a copy of the given one, and getDocumentInfo searches it.
 */
package com.talvivan.lib.util;

import com.talvivan.lib.model.DocumentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the document details the platform last returned, looked up by document id.
 */
public class DocumentDecrypter {

    private static DocumentDecrypter instance;

    private List<DocumentInfo> documents = new ArrayList<DocumentInfo>();

    public static DocumentDecrypter getInstance() {
        if (instance == null) {
            instance = new DocumentDecrypter();
        }
        return instance;
    }

    public void load(List<DocumentInfo> documentInfos) {
        documents = new ArrayList<DocumentInfo>(documentInfos);
    }

    /**
     * The entry whose id is one of the ";"-joined ids; else the first entry, as a reply for a
     * single document may carry no id. Null when nothing was loaded.
     */
    public DocumentInfo getDocumentInfo(String idDocuments) {
        // The outer loop runs over documents, so list order wins: ids "7;3" with documents [3, 7]
        // return document 3. A null argument becomes the text "null".
        for (DocumentInfo info : documents) {
            for (String id : String.valueOf(idDocuments).split(";")) {
                if (id.equals(info.getDocumentId())) {
                    return info;
                }
            }
        }
        return documents.isEmpty() ? null : documents.get(0);
    }
}
