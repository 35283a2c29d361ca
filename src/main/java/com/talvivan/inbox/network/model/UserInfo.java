package com.talvivan.inbox.network.model;

import com.b.b.a.c_2;
import com.talvivan.inbox.network.dto.UserEntityDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * User profile. Its Boolean fields are boxed and may be null; InboxUserDTO turns a null flag into
 * false.
 */
public class UserInfo {

    @c_2(a = "idUser")
    private Long userId;

    @c_2(a = "email")
    private String email;

    @c_2(a = "name")
    private String name;

    @c_2(a = "surname1")
    private String firstSurname;

    @c_2(a = "surname2")
    private String secondSurname;

    @c_2(a = "nifCif")
    private String nifCif;

    @c_2(a = "defaultLocale")
    private String defaultLocale;

    @c_2(a = "active")
    private Boolean active;

    @c_2(a = "canViewWorkflow")
    private Boolean canViewWorkflow;

    @c_2(a = "canSignWithFortress")
    private Boolean canSignWithFortress;

    /**
     * These three fields have no c_2 annotation, unlike the rest, and are set through their
     * setters.
     */
    private Integer count;
    private String nextCursor;
    private String lastCursor;

    @c_2(a = "allowedCerts")
    List<String> allowedCerts;

    @c_2(a = "entities")
    private ArrayList<UserEntityDTO> entities;

    public UserInfo() {
    }

    /**
     * May be null; the InboxUserDTO(UserInfo) constructor unboxes it and throws
     * NullPointerException when it is.
     */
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

    /**
     * Returns the stored list itself, not a copy.
     */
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
