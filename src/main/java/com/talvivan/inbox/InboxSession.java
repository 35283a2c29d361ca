/*
 * Logout clears the web view cookies first, then the stored user data, in one static call that
 * keeps no instance state.
 */
package com.talvivan.inbox;

import android.content.Context;

import com.talvivan.inbox.utils.AppPreferences;

/**
 * The logged-in session: at logout the stored user data and the web view's cookies go; the
 * remembered login data and the chosen instance stay.
 */
public class InboxSession {

    public static void clear(Context context) {
        InboxBaseActivity.clearCookies(context);
        AppPreferences.clearUserData(context);
    }
}
