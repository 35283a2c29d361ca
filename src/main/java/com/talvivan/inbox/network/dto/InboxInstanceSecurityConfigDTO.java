/*
 * Carries the security section of an inbox instance as Gson reads it: four boolean switches and
 * three string settings for user, password and URL.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Security settings of an inbox instance. ConfigDTO copies every field except talvivanEnabled,
 * mapping talvivanURL, talvivanUser and talvivanPass to platformUrl, platformUser and
 * platformPass.
 */
public class InboxInstanceSecurityConfigDTO {

    /**
     * Every boolean here defaults to false when its key is missing from the JSON.
     */
    @SerializedName("userPassEnabled")
    private boolean userPassEnabled;

    /**
     * Nothing in this class links this switch to the three strings below; they are stored and
     * returned whether it is true or false.
     */
    @SerializedName("talvivanEnabled")
    private boolean talvivanEnabled;

    @SerializedName("newUsersAdminValidationRequired")
    private boolean newUsersAdminValidationRequired;

    @SerializedName("selfRegisterAllowed")
    private boolean selfRegisterAllowed;

    /**
     * The three strings are null when their keys are absent, and ConfigDTO then copies that null
     * into its own field.
     */
    @SerializedName("talvivanUser")
    private String talvivanUser;

    @SerializedName("talvivanPass")
    private String talvivanPass;

    /**
     * Key and field both spell URL in capitals, so the accessors are getTalvivanURL and
     * setTalvivanURL, unlike ConfigDTO's getPlatformUrl.
     */
    @SerializedName("talvivanURL")
    private String talvivanURL;

    public String getTalvivanPass() {
        return talvivanPass;
    }

    public String getTalvivanURL() {
        return talvivanURL;
    }

    public String getTalvivanUser() {
        return talvivanUser;
    }

    public boolean isNewUsersAdminValidationRequired() {
        return newUsersAdminValidationRequired;
    }

    public boolean isSelfRegisterAllowed() {
        return selfRegisterAllowed;
    }

    public boolean isUserPassEnabled() {
        return userPassEnabled;
    }

    public boolean isTalvivanEnabled() {
        return talvivanEnabled;
    }

    public void setNewUsersAdminValidationRequired(boolean newUsersAdminValidationRequired) {
        this.newUsersAdminValidationRequired = newUsersAdminValidationRequired;
    }

    public void setSelfRegisterAllowed(boolean selfRegisterAllowed) {
        this.selfRegisterAllowed = selfRegisterAllowed;
    }

    public void setUserPassEnabled(boolean userPassEnabled) {
        this.userPassEnabled = userPassEnabled;
    }

    public void setTalvivanEnabled(boolean talvivanEnabled) {
        this.talvivanEnabled = talvivanEnabled;
    }

    public void setTalvivanPass(String talvivanPass) {
        this.talvivanPass = talvivanPass;
    }

    public void setTalvivanURL(String talvivanURL) {
        this.talvivanURL = talvivanURL;
    }

    public void setTalvivanUser(String talvivanUser) {
        this.talvivanUser = talvivanUser;
    }
}
