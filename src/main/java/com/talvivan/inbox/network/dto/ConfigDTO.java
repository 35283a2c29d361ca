/*
 * Builds the client configuration from an InboxInstanceDTO plus three switches for platform,
 * fortress and loop signing. Both constructors go through init, which sets the switches and
 * derives the digitalized and login flags from them. It then copies the sign-up and platform
 * credential settings from the instance's security config when one exists. After construction
 * every field is independent: setters change one field and never recompute the flags derived from
 * it. Neither constructor sets version or inboxByEntitiesEnabled.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

public class ConfigDTO {

    /**
     * Defaults used by the one-argument constructor. Traced through init, they give
     * platformEnabled, platformDigitalizedEnabled and platformLoginEnabled true, and
     * fortressEnabled, fortressLoginEnabled and loopSign false.
     */
    private static final boolean DEFAULT_PLATFORM_ENABLED = true;
    private static final boolean DEFAULT_FORTRESS_ENABLED = false;
    private static final boolean DEFAULT_LOOP_SIGN_ENABLED = false;

    @SerializedName("userPassEnabled")
    private boolean userPassEnabled;

    @SerializedName("selfRegisterAllowed")
    private boolean selfRegisterAllowed;

    @SerializedName("newUsersAdminValidationRequired")
    private boolean newUsersAdminValidationRequired;

    @SerializedName("inboxByEntitiesEnabled")
    private boolean inboxByEntitiesEnabled;

    @SerializedName("platformUser")
    private String platformUser;

    @SerializedName("platformPass")
    private String platformPass;

    @SerializedName("platformUrl")
    private String platformUrl;

    @SerializedName("version")
    private String version;

    @SerializedName("platformEnabled")
    private boolean platformEnabled;

    @SerializedName("fortressEnabled")
    private boolean fortressEnabled;

    @SerializedName("platformDigitalizedEnabled")
    private boolean platformDigitalizedEnabled;

    @SerializedName("loopSign")
    private boolean loopSign;

    @SerializedName("platformLoginEnabled")
    private boolean platformLoginEnabled;

    @SerializedName("fortressLoginEnabled")
    private boolean fortressLoginEnabled;

    /**
     * The instance must not be null, because init reads its security config without a null check.
     */
    public ConfigDTO(InboxInstanceDTO inboxInstanceDTO) {
        init(inboxInstanceDTO, DEFAULT_PLATFORM_ENABLED, DEFAULT_FORTRESS_ENABLED, DEFAULT_LOOP_SIGN_ENABLED);
    }

    /**
     * Lets the caller choose the three switches; for example false, true, false turns platform,
     * digitalized and platform login off, fortress and fortress login on, and loop signing off.
     */
    public ConfigDTO(InboxInstanceDTO inboxInstanceDTO, boolean platformEnabled, boolean fortressEnabled, boolean loopSign) {
        init(inboxInstanceDTO, platformEnabled, fortressEnabled, loopSign);
    }

    /**
     * The derived flags are copied only at this moment, so right after construction
     * platformDigitalizedEnabled and platformLoginEnabled equal platformEnabled, and
     * fortressLoginEnabled equals fortressEnabled.
     */
    private void init(InboxInstanceDTO inboxInstanceDTO, boolean platformEnabled, boolean fortressEnabled, boolean loopSign) {
        this.platformEnabled = platformEnabled;
        this.fortressEnabled = fortressEnabled;
        this.platformDigitalizedEnabled = platformEnabled;
        this.loopSign = loopSign;
        this.platformLoginEnabled = platformEnabled;
        this.fortressLoginEnabled = fortressEnabled;

        // With no security config, userPassEnabled, selfRegisterAllowed and
        // newUsersAdminValidationRequired stay false, and platformUrl, platformUser and
        // platformPass stay null.
        if (inboxInstanceDTO.getInboxInstanceSecurityConfig() != null) {
            this.userPassEnabled = inboxInstanceDTO.getInboxInstanceSecurityConfig().isUserPassEnabled();
            // The talvivan-named fields map to platform-named ones here. talvivanEnabled is not
            // copied.
            this.platformUrl = inboxInstanceDTO.getInboxInstanceSecurityConfig().getTalvivanURL();
            this.platformUser = inboxInstanceDTO.getInboxInstanceSecurityConfig().getTalvivanUser();
            this.platformPass = inboxInstanceDTO.getInboxInstanceSecurityConfig().getTalvivanPass();
            this.selfRegisterAllowed = inboxInstanceDTO.getInboxInstanceSecurityConfig().isSelfRegisterAllowed();
            this.newUsersAdminValidationRequired = inboxInstanceDTO.getInboxInstanceSecurityConfig().isNewUsersAdminValidationRequired();
        }
    }

    public String getPlatformPass() {
        return platformPass;
    }

    public String getPlatformUrl() {
        return platformUrl;
    }

    public String getPlatformUser() {
        return platformUser;
    }

    /**
     * Neither constructor assigns version, so this returns null until setVersion is called.
     */
    public String getVersion() {
        return version;
    }

    public boolean isFortressEnabled() {
        return fortressEnabled;
    }

    public boolean isFortressLoginEnabled() {
        return fortressLoginEnabled;
    }

    /**
     * False unless setInboxByEntitiesEnabled has been called, since init does not touch it.
     */
    public boolean isInboxByEntitiesEnabled() {
        return inboxByEntitiesEnabled;
    }

    public boolean isLoopSign() {
        return loopSign;
    }

    public boolean isNewUsersAdminValidationRequired() {
        return newUsersAdminValidationRequired;
    }

    public boolean isPlatformDigitalizedEnabled() {
        return platformDigitalizedEnabled;
    }

    public boolean isPlatformEnabled() {
        return platformEnabled;
    }

    public boolean isPlatformLoginEnabled() {
        return platformLoginEnabled;
    }

    public boolean isSelfRegisterAllowed() {
        return selfRegisterAllowed;
    }

    public boolean isUserPassEnabled() {
        return userPassEnabled;
    }

    public void setFortressEnabled(boolean fortressEnabled) {
        this.fortressEnabled = fortressEnabled;
    }

    public void setFortressLoginEnabled(boolean fortressLoginEnabled) {
        this.fortressLoginEnabled = fortressLoginEnabled;
    }

    public void setInboxByEntitiesEnabled(boolean inboxByEntitiesEnabled) {
        this.inboxByEntitiesEnabled = inboxByEntitiesEnabled;
    }

    public void setLoopSign(boolean loopSign) {
        this.loopSign = loopSign;
    }

    public void setNewUsersAdminValidationRequired(boolean newUsersAdminValidationRequired) {
        this.newUsersAdminValidationRequired = newUsersAdminValidationRequired;
    }

    public void setPlatformDigitalizedEnabled(boolean platformDigitalizedEnabled) {
        this.platformDigitalizedEnabled = platformDigitalizedEnabled;
    }

    /**
     * Changes only this flag; platformDigitalizedEnabled and platformLoginEnabled keep the values
     * init gave them and need their own setters.
     */
    public void setPlatformEnabled(boolean platformEnabled) {
        this.platformEnabled = platformEnabled;
    }

    public void setPlatformLoginEnabled(boolean platformLoginEnabled) {
        this.platformLoginEnabled = platformLoginEnabled;
    }

    public void setPlatformPass(String platformPass) {
        this.platformPass = platformPass;
    }

    public void setPlatformUrl(String platformUrl) {
        this.platformUrl = platformUrl;
    }

    public void setPlatformUser(String platformUser) {
        this.platformUser = platformUser;
    }

    public void setSelfRegisterAllowed(boolean selfRegisterAllowed) {
        this.selfRegisterAllowed = selfRegisterAllowed;
    }

    public void setUserPassEnabled(boolean userPassEnabled) {
        this.userPassEnabled = userPassEnabled;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
