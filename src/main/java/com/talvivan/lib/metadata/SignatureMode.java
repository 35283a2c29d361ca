package com.talvivan.lib.metadata;

import com.b.b.d.a_2;
import com.b.b.d.c_2;
import com.b.b.v;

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
    public static v<SignatureMode> typeAdapter(){

        v<SignatureMode> value = new v<SignatureMode>() {
            @Override
            public SignatureMode b(a_2 reader) throws IOException {
                return null;
            }

            @Override
            public void a(c_2 writer, SignatureMode value) throws IOException {

                if (value == null) {
                    writer.f();
                } else {
                    writer.d();
                    writer.a("name");
                    writer.b(value.getLabel());
                    writer.a("code");
                    // For example ATTACHED is written with name "ATTACHED" and code "4".
                    writer.b(value.getCode() + "");
                    writer.e();
                }
            }
        };
        return value;
    }

    /**
     * Enum constants are shared, so setCode on one changes its code everywhere, including the JSON
     * written by typeAdapter.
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
