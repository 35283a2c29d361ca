package com.talvivan.inbox.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivan.inbox.network.InboxApi2;
import com.talvivan.inbox.network.dto.InboxUserDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.lib.pkcs12.TestCertificates;
import com.talvivan.stubs.platform.SigningPlatform;
import com.talvivan.stubs.server.InboxServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Logs the seeded user ana.gil in against the replacement Inbox server (with the replacement
 * signing platform beside it) as the login screen does (stored base URL, server config, user
 * data). The screens' background tasks are held until
 * waitFor runs them (each on its own thread) and then the main-thread work they queued, so a
 * screen is laid out and its menu made before the first answer arrives, as on a device.
 */
abstract class LoggedInScreenTest {

    /** A certificate holder that is ana.gil (her nifCif as the serial number). */
    static final String ANA = "CN=Ana Gil Ruiz,GIVENNAME=Ana,SURNAME=Gil Ruiz,SERIALNUMBER=11111111H";

    private static final List<Runnable> background = new ArrayList<>();

    InboxServer server;
    SigningPlatform platform;
    Context context;

    @Before
    public void logIn() throws Exception {
        BackgroundExecutor.setExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                synchronized (background) {
                    background.add(task);
                }
            }
        });
        context = RuntimeEnvironment.getApplication();
        server = new InboxServer().start(0);
        platform = new SigningPlatform(InboxServer.PLATFORM_USER, InboxServer.PLATFORM_PASS).start(0, server);
        AppPreferences.saveBaseUrl(context, server.getBaseUrl());
        AppPreferences.saveSignConfig(context, InboxApi2.getConfig(context));
        saveLoggedInUser();
    }

    void saveLoggedInUser() {
        AppPreferences.saveUserData(context, new InboxUserDTO(InboxApi2.login(context, "ana.gil", "secret1")));
    }

    /** Puts a .p12 of ana.gil (password 1234) where the app looks for certificate files. */
    static void putAnaCertificateFile() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        TestCertificates.p12(downloads, "ana.p12", ANA, "1234");
    }

    /** Puts ana.gil's key and certificate in the KeyChain shadow below. */
    static void putAnaInKeyChain() throws Exception {
        KeyStore ana = TestCertificates.keyStore(ANA, "1234");
        ShadowKeyChainStore.key = (PrivateKey) ana.getKey("key", "1234".toCharArray());
        ShadowKeyChainStore.certificate = (X509Certificate) ana.getCertificate("key");
    }

    /** Robolectric 4.18.1 has no KeyChain shadow: this one holds one installed key under the alias "ana". */
    @Implements(KeyChain.class)
    public static class ShadowKeyChainStore {
        static PrivateKey key;
        static X509Certificate certificate;

        @Implementation
        protected static void choosePrivateKeyAlias(Activity activity, KeyChainAliasCallback response, String[] keyTypes,
                                                    Principal[] issuers, String host, int port, String alias) {
            response.alias("ana");
        }

        @Implementation
        protected static X509Certificate[] getCertificateChain(Context context, String alias) {
            return "ana".equals(alias) ? new X509Certificate[]{certificate} : null;
        }

        @Implementation
        protected static PrivateKey getPrivateKey(Context context, String alias) {
            return "ana".equals(alias) ? key : null;
        }
    }

    @After
    public void stopServer() {
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "ana.p12").delete();
        platform.stop();
        server.stop();
        BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
    }

    /** Runs the held background tasks and the main-thread work until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            List<Runnable> tasks;
            synchronized (background) {
                tasks = new ArrayList<>(background);
                background.clear();
            }
            for (Runnable task : tasks) {
                Thread thread = new Thread(task);
                thread.start();
                thread.join();
            }
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Follows the server's Fortress page as the web view would: the page answers with a redirect
     * to the app's return URL carrying the one-time code.
     */
    static String fortressRedirect(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        return location;
    }

    /** The message of the last toast (the screens' success, info and error messages). */
    static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_title)).getText().toString();
    }

    /** The dialog the screen shows now (every dialog goes through showLoadingDialog). */
    static View dialog(AppCompatActivity activity) {
        DialogFragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && fragment.isAdded()) {
                shown = (DialogFragment) fragment;
            }
        }
        return shown == null || shown.getDialog() == null ? null : shown.getDialog().getWindow().getDecorView();
    }

    static void clickDialogButton(final AppCompatActivity activity, int id) throws Exception {
        waitFor(() -> dialog(activity) != null && dialog(activity).findViewById(id) != null);
        dialog(activity).findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Whether a text view under root shows the text (a snackbar, a popup, a dialog). */
    static boolean shows(View root, String text) {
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
