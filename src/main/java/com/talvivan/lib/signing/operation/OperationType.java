package com.talvivan.lib.signing.operation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Type of operation.
 */
public enum OperationType implements Parcelable{

    /** Operation to perform a electronic signature */
    sign,
    /** Operation to perform a digitalized signature */
    pen,
    /** Operation to perform a authentication */
    auth ,
    /** Operation to perform a biometric signature */
    biometric,

    /**
     * Operation to perform Strong Customer Authentication.
     */
    sca,

    /**
     * Operation to perform Strong Customer Signature.
     */
    scs;

    /**
     * Parcels carry only the ordinal, so writer and reader must use this exact constant order;
     * inserting or reordering constants remaps values already written.
     */
    public static final Creator<OperationType> CREATOR = new Creator<OperationType>() {
        @Override
        public OperationType createFromParcel(Parcel in) {
            // An int outside 0..values().length-1 throws ArrayIndexOutOfBoundsException instead of
            // returning null.
            return values()[in.readInt()];
        }

        @Override
        public OperationType[] newArray(int size) {
            return new OperationType[size];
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
