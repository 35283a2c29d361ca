/*
 * Holds one document's page hashes together with its timestamp, public key, TSA response and id.
 * readJson fills it from a JSON object, and it moves between Android components as a Parcelable.
 * The Parcel constructor must read the fields in exactly the order writeToParcel writes them: four
 * strings, then the typed page list.
 */
package com.talvivan.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Identifies the hashes to be signed
 */
public class DocumentInfo implements Parcelable {

    private List<PageHash> pageHashes = new ArrayList<PageHash>();

    private String timestamp;

    private String rsaPublicKey;

    private String tsaResponse;

    private String documentId;

    public DocumentInfo() {

    }

    public DocumentInfo(Parcel in) {
        timestamp = in.readString();
        rsaPublicKey = in.readString();
        tsaResponse = in.readString();
        documentId = in.readString();
        // Appends into the list created by the field initializer, so the pages arrive in the order
        // they were written.
        in.readTypedList(pageHashes, PageHash.CREATOR);
    }
    
    public String getDocumentId() {
		return documentId;
	}

	public void readJson(JSONObject jsonObject) throws JSONException {
        // Only the page list is cleared. Each of the four string fields below is overwritten only
        // when its key is present, so a reused instance keeps its old value for any absent key.
        pageHashes.clear();

        if (jsonObject.has("documentId")) {
            documentId = jsonObject.getString("documentId");
        }
        if (jsonObject.has("timestamp")) {
            timestamp = jsonObject.getString("timestamp");
        }
        if (jsonObject.has("rsaPublicKey")) {
            rsaPublicKey = jsonObject.getString("rsaPublicKey");
        }
        if (jsonObject.has("tsaResponse")) {
            tsaResponse = jsonObject.getString("tsaResponse");
        }
        if (jsonObject.has("pageHash")) {

            // las paginas no vienen como una lista, si solo hay una pagina
            // viene como un objeto y no como array.

            if (jsonObject.get("pageHash") instanceof JSONArray) {

                JSONArray jsonArray = (JSONArray) jsonObject.get("pageHash");
                // Each element becomes a PageHash, which needs both the pageHash and pageNumber
                // keys. For example, an array of two page objects yields two entries in array
                // order.
                for (int a = 0; a != jsonArray.length(); a++) {

                    JSONObject pageHashJson = (JSONObject) jsonArray.get(a);

                    PageHash pageHash = new PageHash();
                    pageHash.readJson(pageHashJson);

                    pageHashes.add(pageHash);

                }
            } else {
                JSONObject pageHashJson = (JSONObject) jsonObject.get("pageHash");
                PageHash pageHash = new PageHash();
                pageHash.readJson(pageHashJson);
                pageHashes.add(pageHash);
            }
        }

    }

    public List<PageHash> getPageHashes() {
        // Returns the live list, so changes made by a caller alter this object.
        return pageHashes;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getRsaPublicKey() {
        return rsaPublicKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timestamp);
        dest.writeString(rsaPublicKey);
        dest.writeString(tsaResponse);
        dest.writeString(documentId);
        // Must stay last, written as a typed list to match readTypedList with PageHash.CREATOR in
        // the Parcel constructor.
        dest.writeTypedList(pageHashes);
    }

    public static final Creator CREATOR = new Creator() {
        @Override public DocumentInfo createFromParcel(Parcel source) {
            return new DocumentInfo(source);
        }

        @Override public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };
}
