/*
 * Sets up a signed-in session before every test in subclasses. It saves the server's sign
 * configuration, then the user data from a real login with the seeded credentials, so activities
 * started afterwards read that session from AppPreferences. Subclasses start the message list with
 * startList, read the screen through subjects, shows and lastToast, and press dialog buttons with
 * clickDialogButton. ShadowKeyChainStore keeps its key and certificate in static fields that
 * putAnaInKeyChain fills, so a test must fill them before the code under test asks KeyChain for
 * them.
 */
package com.talvivan.inbox.activity;

import android.app.Activity;
import android.content.Context;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.dto.InboxUserDTO;
import com.talvivan.inbox.network.dto.MessageDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.lib.pkcs12.TestCertificates;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logs the seeded user ana.gil in against the replacement Inbox server as the login screen does
 * (server config, user data).
 */
abstract class LoggedInScreenTest extends ScreenTest {

    /** A certificate holder that is ana.gil (her nifCif as the serial number). */
    static final String ANA = "CN=Ana Gil Ruiz,GIVENNAME=Ana,SURNAME=Gil Ruiz,SERIALNUMBER=11111111H";

    @Before
    public void logIn() throws Exception {
        // The sign configuration is fetched from the server through InboxApiClient.getConfig and
        // stored before the user data.
        AppPreferences.saveSignConfig(context, InboxApiClient.getConfig(context));
        saveLoggedInUser();
    }

    /**
     * Kept apart from logIn so a test that has logged out can store the session again before it
     * starts a second list.
     */
    void saveLoggedInUser() {
        AppPreferences.saveUserData(context, new InboxUserDTO(InboxApiClient.login(context, "ana.gil", "secret1")));
    }

    /** The message list as the login starts it, once its first page is shown. */
    MainActivity_ startList() throws Exception {
        // Builds the activity from its generated intent builder and runs setup, which creates,
        // starts and resumes it. It then waits until the first page shows subjects, so callers
        // always get a list that already has rows.
        final MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class, MainActivity_.intentBuilder(context).get()).setup().get();
        waitFor(() -> !subjects(activity).isEmpty());
        return activity;
    }

    /** The subjects the list shows (none while the empty state shows). */
    static List<String> subjects(MainActivity_ activity) {
        List<String> subjects = new ArrayList<>();
        // The adapter may still be null before the list is bound; the loop condition then adds
        // nothing.
        ListAdapter adapter = activity.messageListView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Items of any other type in the adapter are skipped, so only request rows give
            // subjects.
            if (adapter.getItem(i) instanceof MessageDTO) {
                subjects.add(((MessageDTO) adapter.getItem(i)).getSubject());
            }
        }
        // The collected subjects are dropped while listLayout is not visible, so stale adapter
        // data behind the empty state reads as an empty list.
        return activity.listLayout.getVisibility() == View.VISIBLE ? subjects : Collections.<String>emptyList();
    }

    /** Puts ana.gil's key and certificate in the KeyChain shadow below. */
    static void putAnaInKeyChain() throws Exception {
        // The store and its key are both opened with "1234" under the entry alias "key"; the casts
        // below expect that entry to hold a private key and an X.509 certificate.
        KeyStore ana = TestCertificates.keyStore(ANA, "1234");
        ShadowKeyChainStore.key = (PrivateKey) ana.getKey("key", "1234".toCharArray());
        ShadowKeyChainStore.certificate = (X509Certificate) ana.getCertificate("key");
    }

    /** Robolectric 4.18.1 has no KeyChain shadow: this one holds one installed key under the alias "ana". */
    @Implements(KeyChain.class)
    public static class ShadowKeyChainStore {
        /**
         * Static, so every shadowed KeyChain call in a test reads the values that putAnaInKeyChain
         * last set.
         */
        static PrivateKey key;
        static X509Certificate certificate;

        @Implementation
        protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response, String[] keyTypes,
                                                    Principal[] issuers, String host, int port, String alias) {
            // Answers at once with "ana", whatever key types, issuers, host or preset alias the
            // caller passed, so no picker is involved.
            response.alias("ana");
        }

        @Implementation
        protected static X509Certificate[] getCertificateChain(Context context, String alias) {
            // Any other alias gets null; for "ana" the chain holds the single certificate.
            return "ana".equals(alias) ? new X509Certificate[]{certificate} : null;
        }

        @Implementation
        protected static PrivateKey getPrivateKey(Context context, String alias) {
            return "ana".equals(alias) ? key : null;
        }
    }

    /** The message of the last toast (the screens' success, info and error messages). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the title view inside the toast's own layout. It gives null when no toast has been
        // shown, and it throws when the toast's view has no R.id.toast_title.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_title)).getText().toString();
    }

    static void clickDialogButton(final AppCompatActivity activity, int id) throws Exception {
        // Waits for both the dialog and the button inside it before clicking. The last waitFor has
        // a condition that always holds, so it waits no longer than waitFor's own handling before
        // its first check.
        waitFor(() -> dialog(activity) != null && dialog(activity).findViewById(id) != null);
        dialog(activity).findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Whether a text view under root shows the text (a snackbar, a popup, a dialog). */
    static boolean shows(View root, String text) {
        // Depth-first search: a TextView whose text contains the string ends it, a ViewGroup is
        // searched child by child, and any other view counts as no match.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
