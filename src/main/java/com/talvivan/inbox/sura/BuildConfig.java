package com.talvivan.inbox.sura;

/**
 * Build constants of the app (the release build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.talvivan.inbox.sura";
    public static final int VERSION_CODE = 127;
    public static final String VERSION_NAME = "1.5.0";
}
