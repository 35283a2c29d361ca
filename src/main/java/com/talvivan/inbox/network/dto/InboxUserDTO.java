/*
 * Carries a user's identity, locale, permissions, allowed certificates and entities. It is filled
 * field by field, from a UserInfo, or through a deprecated constructor that sets only the identity
 * fields and the workflow permission. The UserInfo constructor unboxes the id, turns null Boolean
 * permissions into false and keeps the same list objects the UserInfo holds.
 */
package com.talvivan.inbox.network.dto;

import com.talvivan.inbox.network.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class InboxUserDTO {

    private long userId;
    private String email;
    private String name;
    private String firstSurname;
    private String secondSurname;
    private String nifCif;
    private String defaultLocale;
    private boolean canViewWorkflow;

    private List<String> allowedCerts;

    private boolean canSignWithFortress;
    private ArrayList<UserEntityDTO> entities;

    /**
     * Leaves userId at 0, both permissions false and every reference null.
     */
    public InboxUserDTO() {
    }

    /**
     * With this constructor defaultLocale, allowedCerts and entities remain null and
     * canSignWithFortress remains false.
     */
    @Deprecated
    public InboxUserDTO(long userId, String name, String firstSurname, String secondSurname, String email, String nifCif, boolean canViewWorkflow) {
        this.userId = userId;
        this.name = name;
        this.firstSurname = firstSurname;
        this.secondSurname = secondSurname;
        this.email = email;
        this.nifCif = nifCif;
        this.canViewWorkflow = canViewWorkflow;
    }

    /**
     * userInfo and its user id must not be null, because longValue on a null Long throws
     * NullPointerException.
     */
    public InboxUserDTO(UserInfo userInfo) {
        this.name = userInfo.getName();
        this.firstSurname = userInfo.getFirstSurname();
        this.secondSurname = userInfo.getSecondSurname();
        this.email = userInfo.getEmail();
        this.userId = userInfo.getUserId().longValue();
        this.nifCif = userInfo.getNifCif();
        this.defaultLocale = userInfo.getDefaultLocale();
        // Boolean.TRUE.equals maps true to true and both false and null to false, where plain
        // unboxing would throw on null.
        this.canViewWorkflow = Boolean.TRUE.equals(userInfo.getCanViewWorkflow());

        // Plain reference assignment: a later change to the list through either object is seen by
        // the other.
        this.allowedCerts = userInfo.getAllowedCerts();
        this.canSignWithFortress = Boolean.TRUE.equals(userInfo.getCanSignWithFortress());
        this.entities = userInfo.getEntities();
    }

    public List<String> getAllowedCerts() {
        return allowedCerts;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the stored ArrayList itself, so callers can change this object's entities through
     * it.
     */
    public ArrayList<UserEntityDTO> getEntities() {
        return entities;
    }

    public String getFirstSurname() {
        return firstSurname;
    }

    public String getName() {
        return name;
    }

    public String getNifCif() {
        return nifCif;
    }

    public String getSecondSurname() {
        return secondSurname;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isCanSignWithFortress() {
        return canSignWithFortress;
    }

    public boolean isCanViewWorkflow() {
        return canViewWorkflow;
    }

    public void setAllowedCerts(List<String> allowedCerts) {
        this.allowedCerts = allowedCerts;
    }

    public void setCanSignWithFortress(boolean canSignWithFortress) {
        this.canSignWithFortress = canSignWithFortress;
    }

    public void setCanViewWorkflow(boolean canViewWorkflow) {
        this.canViewWorkflow = canViewWorkflow;
    }

    public void setDefaultLocale(String defaultLocale) {
        this.defaultLocale = defaultLocale;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEntities(ArrayList<UserEntityDTO> entities) {
        this.entities = entities;
    }

    public void setFirstSurname(String firstSurname) {
        this.firstSurname = firstSurname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNifCif(String nifCif) {
        this.nifCif = nifCif;
    }

    public void setSecondSurname(String secondSurname) {
        this.secondSurname = secondSurname;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
