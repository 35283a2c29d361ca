package com.talvivan.inbox.network.dto;

import com.b.b.a.c_2;

/***
 *  Información de la entidad del usuario
 */
@SuppressWarnings("ALL")
public class UserEntityDTO {

    @c_2(a = "email")
    private String email;

    @c_2(a = "entityCode")
    private String entityCode;

    /**
     * Boxed Long, so it stays null when no value is set; unboxing it into a long then throws
     * NullPointerException.
     */
    @c_2(a = "entityId")
    private Long entityId;

    /**
     * A String identifier kept separately from the numeric entityId and from entityCode.
     */
    @c_2(a = "entityIdentifier")
    private String entityIdentifier;

    @c_2(a = "entityName")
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
