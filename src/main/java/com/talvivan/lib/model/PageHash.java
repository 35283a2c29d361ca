/*
 * Pairs one page number with its hash string. It converts to and from JSON using the same two keys
 * and crosses a Parcel as an int followed by a string.
 */
package com.talvivan.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PageHash implements Parcelable {

    private String pageHash;

    private int pageNumber;

    public PageHash() {

    }

    public PageHash(Parcel in) {
        pageNumber = in.readInt();
        // Read order mirrors writeToParcel: the int first, then the string.
        pageHash = in.readString();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // With org.json a null pageHash removes the key instead of storing null, and readJson
        // would then throw on the missing key.
        jsonObject.put("pageHash", pageHash);
        jsonObject.put("pageNumber", pageNumber);

        return jsonObject;

    }

    public void readJson(JSONObject jsonObject) throws JSONException {
        pageHash = jsonObject.getString("pageHash");
        pageNumber = jsonObject.getInt("pageNumber");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pageNumber);
        dest.writeString(pageHash);
    }

    public static final Creator CREATOR = new Creator() {
        @Override public PageHash createFromParcel(Parcel source) {
            return new PageHash(source);
        }

        @Override public PageHash[] newArray(int size) {
            return new PageHash[size];
        }
    };
}
