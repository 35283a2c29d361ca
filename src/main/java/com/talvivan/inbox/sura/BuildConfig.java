package com.talvivan.inbox.sura;

/**
 * Build constants of the app (the release build).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
