/*
 * Lists the signature formats, each tagged with a single-character code. Gives a Gson adapter that
 * writes a format as an object with name and code fields for Policy.toJson. Constants also travel
 * in an Android Parcel as their ordinal, so their declaration order is part of that encoding.
 */
package com.talvivan.lib.metadata;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;

public enum SignatureFormat implements Parcelable {

    XMLSIG_ENVELOPING('1'),
    XADES_EPES_ENVELOPED('2'),
    CMS('3'),
    PDF_PKCS7('4'),
    XADES_T_ENVELOPED('5'),
    XADES_XL_ENVELOPED('6'),
    XADES_A_ENVELOPED('7'),
    CMS_DETACHED('8'),
    CMS_ATTACHED('9'),
    CAdES_BES('A'),
    CAdES_EPES('B'),
    CAdES_T('C'),
    CAdES_C('D'),
    CAdES_XL('E'),
    CAdES_A('F'),
    PAdES_BASIC('G'),
    PAdES_BES('H'),
    PAdES_EPES('I'),
    PAdES_LTV('J'),
    PDF_PKCS7_T('K'),
    XMLDSIG('L'),
    DIGITALIZED_SIGN('M'),
    /**
     * Codes run from 1 to 9, then from A to M, with X for BIOMETRIC_SIGN; no two constants share a
     * code.
     */
    BIOMETRIC_SIGN('X');

    private Character code;

    SignatureFormat(Character code) {
        this.code = code;
    }

    public Character getCode() {
        return code;
    }

    /**
     * Serializes the format as an object with its name and code; reading is not supported.
     */
    public static TypeAdapter<SignatureFormat> typeAdapter(){

        TypeAdapter<SignatureFormat> value = new TypeAdapter<SignatureFormat>() {
            @Override
            public SignatureFormat read(JsonReader reader) throws IOException {
                // Reading is not implemented: any JSON read through this adapter yields null, so
                // the output of write cannot be turned back into a constant with it.
                return null;
            }

            @Override
            public void write(JsonWriter writer, SignatureFormat value) throws IOException {

                if (value == null) {
                    writer.nullValue();
                } else {
                    writer.beginObject();
                    writer.name("name");
                    writer.value(value.getLabel());
                    writer.name("code");
                    // Appending an empty string turns the Character into a one-letter String, so
                    // PAdES_LTV is written as {"name":"PAdES_LTV","code":"J"}.
                    writer.value(value.getCode() + "");
                    writer.endObject();
                }
            }
        };
        return value;
    }

    public String getLabel(){
        return this.name();
    }


    public static final Creator<SignatureFormat> CREATOR = new Creator<SignatureFormat>() {
        @Override
        public SignatureFormat createFromParcel(Parcel in) {
            // Ordinal 0 yields XMLSIG_ENVELOPING and 22 yields BIOMETRIC_SIGN; a value outside 0
            // to 22 throws ArrayIndexOutOfBoundsException.
            return values()[in.readInt()];
        }

        @Override
        public SignatureFormat[] newArray(int size) {
            return new SignatureFormat[size];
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
