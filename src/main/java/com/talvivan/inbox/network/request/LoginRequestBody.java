/*
 * Builds the login body in one of two shapes through the static factories: user with password, or
 * user with fortress code. Each factory fills only its two fields and leaves the third null. Keys
 * are bound by @SerializedName.
 */
package com.talvivan.inbox.network.request;

import com.google.gson.annotations.SerializedName;

/**
 * Objeto de entrada para el login del acceso.
 */
public class LoginRequestBody {

    @SerializedName("user")
    private String user;

    @SerializedName("password")
    private String password;

    @SerializedName("fortressCode")
    private String fortressCode;

    public String getFortressCode() {
        return fortressCode;
    }

    public String getPassword() {
        return password;
    }

    public String getUser() {
        return user;
    }

    public void setFortressCode(String fortressCode) {
        this.fortressCode = fortressCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Leaves password null, so only user and fortressCode are set.
     */
    public static LoginRequestBody createFortress(String user, String fortressCode) {
        LoginRequestBody result = new LoginRequestBody();
        result.user = user;
        result.fortressCode = fortressCode;
        return result;
    }

    /**
     * Leaves fortressCode null.
     */
    public static LoginRequestBody createLogin(String user, String password) {
        LoginRequestBody result = new LoginRequestBody();
        result.user = user;
        result.password = password;
        return result;
    }
}
