/*
 * Holds a user record as Gson reads it, with the keys idUser, surname1 and surname2 mapped to
 * userId, firstSurname and secondSurname. Its Boolean flags are boxed and may be null.
 * InboxUserDTO's constructor turns this record into its own form, dropping active, count and the
 * two cursors.
 */
package com.talvivan.inbox.network.model;

import com.google.gson.annotations.SerializedName;
import com.talvivan.inbox.network.dto.UserEntityDTO;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {

    /**
     * Null when the key is missing; InboxUserDTO unboxes it with longValue and would then throw
     * NullPointerException.
     */
    @SerializedName("idUser")
    private Long userId;

    @SerializedName("email")
    private String email;

    @SerializedName("name")
    private String name;

    @SerializedName("surname1")
    private String firstSurname;

    @SerializedName("surname2")
    private String secondSurname;

    @SerializedName("nifCif")
    private String nifCif;

    @SerializedName("defaultLocale")
    private String defaultLocale;

    @SerializedName("active")
    private Boolean active;

    /**
     * May be null; InboxUserDTO reads null here, and in canSignWithFortress, as false.
     */
    @SerializedName("canViewWorkflow")
    private Boolean canViewWorkflow;

    @SerializedName("canSignWithFortress")
    private Boolean canSignWithFortress;

    /**
     * These three fields have no SerializedName annotation, unlike the rest, and are set through their
     * setters.
     */
    private Integer count;
    private String nextCursor;
    private String lastCursor;

    /**
     * Package-private, unlike the other fields, so classes in this package can assign it directly.
     */
    @SerializedName("allowedCerts")
    List<String> allowedCerts;

    /**
     * Declared as ArrayList; the getter returns this list itself, and InboxUserDTO keeps the same
     * reference.
     */
    @SerializedName("entities")
    private ArrayList<UserEntityDTO> entities;

    public UserInfo() {
    }

    public Long getUserId() {
        return userId;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public String getEmail() {
        return email;
    }

    public void setLastCursor(String lastCursor) {
        this.lastCursor = lastCursor;
    }

    public String getName() {
        return name;
    }

    public String getFirstSurname() {
        return firstSurname;
    }

    public String getSecondSurname() {
        return secondSurname;
    }

    public String getNifCif() {
        return nifCif;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    /**
     * Returns the boxed value; unboxing a null result into boolean throws NullPointerException.
     */
    public Boolean getActive() {
        return active;
    }

    public Integer getCount() {
        return count;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public String getLastCursor() {
        return lastCursor;
    }

    public List<String> getAllowedCerts() {
        return allowedCerts;
    }

    public Boolean getCanViewWorkflow() {
        return canViewWorkflow;
    }

    public Boolean getCanSignWithFortress() {
        return canSignWithFortress;
    }

    public ArrayList<UserEntityDTO> getEntities() {
        return entities;
    }
}
