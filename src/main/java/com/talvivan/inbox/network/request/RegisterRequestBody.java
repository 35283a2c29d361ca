/*
 * Holds the sign-up form as the caller sets it field by field, and it goes out whole as the
 * request body. There are no getters and no checks: every setter stores its argument unchanged, so
 * trimming, validation and the choice of timezone and default locale belong to the caller, and an
 * unset field stays null.
 */
package com.talvivan.inbox.network.request;

/**
 * Cuerpo de la petición de registro de usuario.
 */
public class RegisterRequestBody {

    private String name;
    /**
     * The surname arrives in two parts, surname1 and surname2, and each is set and stored on its
     * own.
     */
    private String surname1;
    private String surname2;
    private String email;
    private String password;
    private String nifCif;
    private String phone;
    private String timezone;
    private String defaultLocale;

    public void setName(String name) {
        this.name = name;
    }

    public void setSurname1(String surname1) {
        this.surname1 = surname1;
    }

    public void setSurname2(String surname2) {
        this.surname2 = surname2;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNifCif(String nifCif) {
        this.nifCif = nifCif;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setDefaultLocale(String defaultLocale) {
        this.defaultLocale = defaultLocale;
    }
}
