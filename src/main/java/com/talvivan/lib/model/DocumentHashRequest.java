package com.talvivan.lib.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to build a hash document json requets
 */
public class DocumentHashRequest {

    /**
     * timestamp of the document
     */
    private String timestamp;

    /**
     * client public key
     */
    private String rsaPublicKey;

    /**
     * client responde to tsa server
     */
    private String tsaResponse;

    private String vendorData;

    /**
     * all the has document pages
     */
    private List<PageHash> pageHashes = new ArrayList<PageHash>();

    /**
     * Indexes 0..n-1 follow list order, so this fills the array like appending; an empty list
     * gives [].
     */
    private JSONArray buildHashArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        int a=0;
        for(PageHash pageHash:pageHashes){
            jsonArray.put(a,pageHash.toJson());
            a++;
        }
        return jsonArray;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // org.json drops keys whose value is null, so unset fields are left out of the request.
        jsonObject.put("timestamp", timestamp);
        // Pages are sent under "documentHash", not under "pageHash".
        jsonObject.put("documentHash",buildHashArray());
        jsonObject.put("vendorData",vendorData);
        jsonObject.put("tsaResponse", tsaResponse);
        jsonObject.put("rsaPublicKey", rsaPublicKey);
        return jsonObject;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }


    /**
     * Keeps the caller's list itself, so later changes to it show up in toJson.
     */
    public void setPageHashes(List<PageHash> pageHashes) {
        this.pageHashes = pageHashes;
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public String getRsaPublicKey() {
        return rsaPublicKey;
    }

    /**
     * sets the vendor data sent with the request
     * @param vendorData
     */
    public void setVendorData(String vendorData) {
        this.vendorData = vendorData;
    }

}
