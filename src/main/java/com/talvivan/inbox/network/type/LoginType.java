/*
 * Enumerates three login modes; declaration order fixes each constant's ordinal value.
 */
package com.talvivan.inbox.network.type;

public enum LoginType {
    PLATFORM,
    FORTRESS,

    PLATFORM_DIGITALIZED
}
