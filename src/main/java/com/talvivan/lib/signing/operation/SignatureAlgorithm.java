/*
 * Lists the supported RSA signature algorithms and passes a chosen one through an Android Parcel
 * as its ordinal.
 */
package com.talvivan.lib.signing.operation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * List of suported SignatureAlgorithm
 */
public enum SignatureAlgorithm implements Parcelable {

    SHA1withRSA, SHA256withRSA, SHA384withRSA, SHA512withRSA;

    public static final Creator<SignatureAlgorithm> CREATOR = new Creator<SignatureAlgorithm>() {
        @Override
        public SignatureAlgorithm createFromParcel(Parcel in) {
            // Ordinal 0 gives SHA1withRSA and 3 gives SHA512withRSA; any other int throws
            // ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public SignatureAlgorithm[] newArray(int size) {
            return new SignatureAlgorithm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

}
