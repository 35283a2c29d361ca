/*
 * Lists the signature modes, each with a one-character code, and gives a Gson adapter that writes
 * a mode as its name and code for Policy.toJson. Unlike SignatureFormat, this enum is not
 * Parcelable.
 */
package com.talvivan.lib.metadata;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.google.gson.TypeAdapter;

import java.io.IOException;

public enum SignatureMode {

    ENVELOPING('1'), ENVELOPED('2'), DETACHED('3'), ATTACHED('4');

    private Character code;

    SignatureMode(Character code) {
        setCode(code);
    }

    /**
     * Serializes the mode as an object with its name and code; reading is not supported.
     */
    public static TypeAdapter<SignatureMode> typeAdapter(){

        TypeAdapter<SignatureMode> value = new TypeAdapter<SignatureMode>() {
            @Override
            public SignatureMode read(JsonReader reader) throws IOException {
                return null;
            }

            @Override
            public void write(JsonWriter writer, SignatureMode value) throws IOException {

                if (value == null) {
                    writer.nullValue();
                } else {
                    writer.beginObject();
                    writer.name("name");
                    writer.value(value.getLabel());
                    writer.name("code");
                    // ENVELOPED, the Policy default, is written as
                    // {"name":"ENVELOPED","code":"2"}.
                    writer.value(value.getCode() + "");
                    writer.endObject();
                }
            }
        };
        return value;
    }

    /**
     * Enum constants are single shared instances, so a call here changes the code seen by every
     * user of that constant in the process and by every later JSON write.
     */
    public void setCode(Character code) {
        this.code = code;
    }

    public Character getCode() {
        return code;
    }

    public String getLabel() {
        return this.name();
    }
}
