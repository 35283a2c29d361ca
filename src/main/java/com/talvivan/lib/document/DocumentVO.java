/*
 * Carries a document and its signing metadata between Android components as a Parcelable.
 * writeToParcel flattens the five fields, and the protected Parcel constructor, reached through
 * CREATOR, reads them back. The read order must match the write order exactly, because a Parcel
 * holds no field names; swapping two lines would feed one field's bytes to another.
 */
package com.talvivan.lib.document;

import android.os.Parcel;
import android.os.Parcelable;

import com.talvivan.lib.metadata.MimeType;
import com.talvivan.lib.metadata.Policy;
import com.talvivan.lib.metadata.SignatureFormat;

/**
 * A document to upload to the signing platform with its policy.
 */
public class DocumentVO implements Parcelable {

    private String fileName;
    private byte[] data;
    private MimeType fileType;
    private Policy policy;
    private SignatureFormat legacyType;

    protected DocumentVO(Parcel in) {
        fileName = in.readString();
        data = in.createByteArray();
        fileType = in.readParcelable(MimeType.class.getClassLoader());
        // Policy travels by Java serialization rather than as a Parcelable, so it must stay
        // Serializable; readSerializable returns an Object that is cast back.
        policy = (Policy) in.readSerializable();
        legacyType = in.readParcelable(SignatureFormat.class.getClassLoader());
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getData() {
        return data;
    }

    public MimeType getFileType() {
        return fileType;
    }

    public Policy getPolicy() {
        return policy;
    }

    public SignatureFormat getLegacyType() {
        return legacyType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeByteArray(data);
        dest.writeParcelable(fileType, flags);
        dest.writeSerializable(policy);
        dest.writeParcelable(legacyType, flags);
    }

    public static final Creator<DocumentVO> CREATOR = new Creator<DocumentVO>() {
        @Override
        public DocumentVO createFromParcel(Parcel in) {
            return new DocumentVO(in);
        }

        @Override
        public DocumentVO[] newArray(int size) {
            return new DocumentVO[size];
        }
    };
}
