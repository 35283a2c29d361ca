/*
 * Holds a user's entity data as Gson reads it from JSON. Each field is bound by @SerializedName to
 * the key of the same name, and the getters and setters read and write the fields with no checks
 * or conversion.
 */
package com.talvivan.inbox.network.dto;

import com.google.gson.annotations.SerializedName;

/***
 *  Información de la entidad del usuario
 */
@SuppressWarnings("ALL")
public class UserEntityDTO {

    @SerializedName("email")
    private String email;

    @SerializedName("entityCode")
    private String entityCode;

    /**
     * A boxed Long, so a missing or null "entityId" key leaves it null rather than 0. Callers that
     * unbox it must check for null first.
     */
    @SerializedName("entityId")
    private Long entityId;

    @SerializedName("entityIdentifier")
    private String entityIdentifier;

    @SerializedName("entityName")
    private String entityName;

    public String getEmail() {
        return email;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public Long getEntityId() {
        return entityId;
    }

    public String getEntityIdentifier() {
        return entityIdentifier;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEntityCode(String entityCode) {
        this.entityCode = entityCode;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public void setEntityIdentifier(String entityIdentifier) {
        this.entityIdentifier = entityIdentifier;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
