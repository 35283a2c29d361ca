/*
 * Parses a server reply into a list of DocumentInfo entries, one for each item under the
 * "documentHash" key. readJson fills the list and getDocumentHashes returns it. The same list is
 * reused on every call, so each readJson replaces the earlier results.
 */
package com.talvivan.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentHashResponse {


    private List<DocumentInfo> documentHashes = new ArrayList<DocumentInfo>();

    public List<DocumentInfo> getDocumentHashes() {
        return documentHashes;
    }

    public void readJson(JSONObject jsonObject) throws JSONException {
        // Clearing first means a second reply yields only its own documents instead of being
        // appended to the first.
        documentHashes.clear();
        // los documentos no vienen como una lista, si solo hay un documento
        // viene como un objeto y no como array.

        if (jsonObject.get("documentHash") instanceof JSONArray) {

            JSONArray jsonArray = (JSONArray) jsonObject.get("documentHash");
            // An empty array leaves the list empty, and an element that is not a JSON object fails
            // the cast with ClassCastException.
            for (int a = 0; a != jsonArray.length(); a++) {

                JSONObject pageHashJson = (JSONObject) jsonArray.get(a);

                DocumentInfo documentInfo = new DocumentInfo();
                documentInfo.readJson(pageHashJson);
                documentHashes.add(documentInfo);
            }
        } else {
            JSONObject pageHashJson = (JSONObject) jsonObject.get("documentHash");
            DocumentInfo documentInfo = new DocumentInfo();
            documentInfo.readJson(pageHashJson);
            documentHashes.add(documentInfo);
        }
    }
}
