/*
 * Holds the signing policy for one operation: a SignatureMode that defaults to ENVELOPED, an
 * optional SignatureFormat, and a map of String parameters filled through putParameter. toJson
 * renders it with Gson and registers the enums' own adapters, so each enum appears as an object
 * with a name and a code.
 */
package com.talvivan.lib.metadata;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the policy for this digital signature operation.
 *
 */
public class Policy implements Serializable {


    private SignatureMode type = SignatureMode.ENVELOPED;



    @Deprecated
    private  List<String> optionalRequests = new ArrayList<String>();

    private SignatureFormat signatureFormat;
    private Map<String,String> parameters = new HashMap<>();



    public SignatureMode getType() {
        return type;
    }

    public void setSignatureFormat(SignatureFormat signatureFormat) {
        this.signatureFormat = signatureFormat;
    }

    public void setType(SignatureMode type) {
        this.type = type;
    }


    /**
     * Puts the parameter k with value v when v is a String.
     * @param k parameter key
     * @param v parameter value
     * @return true if the parameter was stored
     */
    public boolean putParameter(String k, Object v) {
        // Recreates the map if it is null, so the put below cannot throw NullPointerException.
        if (parameters == null){
            parameters = new HashMap<>();
        }

        boolean parametroAceptado = false;
        // Only String values are stored; null, numbers or any other type leave the map unchanged
        // and return false, so putParameter("pass", 5) returns false.
        if(v instanceof String){
            parameters.put(k,(String) v);
            parametroAceptado=true;
        }
        return parametroAceptado;
    }

    public SignatureFormat getSignatureFormat() {
        return signatureFormat;
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this policy.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    public String toString() {
        return "Policy: \n\tType:" + type + "\n\tTypeFormatSign:" + signatureFormat + "\n\tOptionalRequest:" + optionalRequests + "\n\tParameters" + parameters;
    }

    public String toJson(){
        GsonBuilder gson = new GsonBuilder();
        gson.registerTypeAdapter(SignatureMode.class, SignatureMode.typeAdapter());
        gson.registerTypeAdapter(SignatureFormat.class,SignatureFormat.typeAdapter());
        return gson.create().toJson(this);
    }
}
