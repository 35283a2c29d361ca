package com.talvivan.lib.metadata;

/**
 * List of parameter keys.
 */
public enum ParameterKey {


    /**
     * Prepared token parameter for digitalized signature.
     */
    PREPARED_TOKEN("preparedToken"),

    /**
     *  Help text for the user who signs.
     *
     *  <p><b>Use:</b> This parameter is used in DIGITALIZED SIGNATURE flow</p>
     */
    DIGITALIZED_SIGN_HELP_TEXT("digitalizedSignHelpText"),

    /**
     * Digitalized signature keyStore alias.
     *
     * <p><b>Use:</b> These parameters are used in DIGITALIZED SIGNATURE flow.</p>
     */
    DIGITALIZED_SIGN_ALIAS("alias"),

    /**
     * Digitalized signature keyStore password.
     *
     * <p><b>Use:</b> These parameters are used in DIGITALIZED SIGNATURE flow.</p>
     */
    DIGITALIZED_SIGN_PASS("pass"),

    /**
     * Digitalized signature biometric keyStore alias.
     *
     * <p><b>Use:</b> These parameters are used in biometric signature flow.</p>
     */
    DIGITALIZED_SIGN_BIOMETRIC_ALIAS("biometricAlias"),

    /**
     * Digitalized signature biometric keyStore password.
     *
     * <p><b>Use:</b> These parameters are used in biometric signature flow.</p>
     */
    DIGITALIZED_SIGN_BIOMETRIC_PASS("biometricPass"),

    /**
     * Digitalized signature biometric crypto PEM.
     *
     * <p><b>Use:</b> These parameters are used in biometric signature flow.</p>
     */
    DIGITALIZED_SIGN_BIOMETRIC_CRYPTO_PEM("biometricCryptoPEM");

    private String value;

    ParameterKey(String value) {
        this.value = value;
    }

    /**
     * Returns the short key, which differs from name(): DIGITALIZED_SIGN_ALIAS gives "alias" and
     * DIGITALIZED_SIGN_PASS gives "pass", so a parameter stored under one string is not found
     * under the other.
     */
    public String getValue() {
        return value;
    }
}
