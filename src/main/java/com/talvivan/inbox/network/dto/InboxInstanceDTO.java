/*
 * Describes one inbox instance: its name, numeric application instance id, description, filter URL
 * and nested security settings. ConfigDTO reads the nested settings to fill its sign-up and
 * platform credential fields.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

public class InboxInstanceDTO {

    /**
     * Holds the text default; this class never assigns it to name itself.
     */
    public static final String DEFAULT_INBOX_NAME = "default";

    @SerializedName("name")
    private String name;

    /**
     * Primitive int, so it reads 0 when the key is missing.
     */
    @SerializedName("idApplicationInstance")
    private int idApplicationInstance;

    @SerializedName("description")
    private String description;

    /**
     * The JSON key securityConfig differs from the field name; when absent the field stays null
     * and ConfigDTO keeps its security-derived fields at their defaults.
     */
    @SerializedName("securityConfig")
    private InboxInstanceSecurityConfigDTO inboxInstanceSecurityConfig;

    @SerializedName("filterUrl")
    private String filterUrl;

    public String getDescription() {
        return description;
    }

    public String getFilterUrl() {
        return filterUrl;
    }

    public int getIdApplicationInstance() {
        return idApplicationInstance;
    }

    public InboxInstanceSecurityConfigDTO getInboxInstanceSecurityConfig() {
        return inboxInstanceSecurityConfig;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFilterUrl(String filterUrl) {
        this.filterUrl = filterUrl;
    }

    public void setIdApplicationInstance(int idApplicationInstance) {
        this.idApplicationInstance = idApplicationInstance;
    }

    public void setInboxInstanceSecurityConfig(InboxInstanceSecurityConfigDTO inboxInstanceSecurityConfig) {
        this.inboxInstanceSecurityConfig = inboxInstanceSecurityConfig;
    }

    public void setName(String name) {
        this.name = name;
    }
}
