package com.talvivan.inbox.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.talvivan.inbox.StartApp;
import com.talvivan.inbox.activity.login.FortressLoginFragment;
import com.talvivan.inbox.activity.login.UserPassLoginFragment;
import com.talvivan.inbox.dialogs.AboutDialog;
import com.talvivan.inbox.dialogs.InboxSettingsDialog;
import com.talvivan.inbox.network.InboxApi2;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.lib.pkcs12.TestCertificates;
import com.talvivan.stubs.platform.SigningPlatform;
import com.talvivan.stubs.server.InboxServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's jobs, through LoginActivity_ as the manifest starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private InboxServer server;
    private SigningPlatform platform;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = new InboxServer().start(0);
        platform = new SigningPlatform(InboxServer.PLATFORM_USER, InboxServer.PLATFORM_PASS).start(0, server);
        context = RuntimeEnvironment.getApplication();
        AppPreferences.saveBaseUrl(context, server.getBaseUrl());
    }

    @After
    public void stopServer() {
        platform.stop();
        server.stop();
    }

    private LoginActivity_ launch() throws InterruptedException {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class, launch).setup().get();
        StartApp.settle();
        return activity;
    }

    private LoginActivity_ launchWithInstance() throws InterruptedException {
        AppPreferences.saveSelectedInboxInstance(context, InboxApi2.getInstances(server.getBaseUrl()).get(0));
        return launch();
    }

    static Fragment shown(LoginActivity_ activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_frame_container);
    }

    private static <T extends DialogFragment> T dialog(LoginActivity_ activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void click(DialogFragment dialog, int id) throws InterruptedException {
        dialog.getDialog().findViewById(id).performClick();
        StartApp.settle();
    }

    static void logIn(LoginActivity_ activity, String user, String password) throws InterruptedException {
        View form = shown(activity).getView();
        ((TextView) form.findViewById(R.id.login_user_edit_text)).setText(user);
        ((TextView) form.findViewById(R.id.login_password_edit_text)).setText(password);
        form.findViewById(R.id.login_remember_checkbox).performClick();
        form.findViewById(R.id.login_login_button).performClick();
        StartApp.settle();
    }

    /** Logs in with a .p12 of that holder, found on the storage, from the certificate tab. */
    static void logInWithCertificate(LoginActivity_ activity, String holder) throws Exception {
        TestCertificates.p12(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "holder.p12", holder, "p12-pass");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.certificateButton.performClick();
        StartApp.settle();
        View tab = shown(activity).getView();
        RecyclerView certificates = tab.findViewById(R.id.dialog_certificate_selection_list);
        certificates.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((TextView) tab.findViewById(R.id.dialog_certificate_selection_password_edit_text)).setText("p12-pass");
        tab.findViewById(R.id.dialog_certificate_selection_pos_button).performClick();
        StartApp.settle();
    }

    @Test
    public void startLoadsTheServerConfigAndOpensTheUserPasswordTab() throws Exception {
        LoginActivity_ activity = launch();

        assertTrue(shown(activity) instanceof UserPassLoginFragment);
        assertEquals(0, AppPreferences.getRememberLoginTab(context));
        assertEquals("3.0.0", AppPreferences.getSignConfig(context).getVersion());
    }

    @Test
    public void settingsPickAnInstanceOfTheServerAndInstallACertificate() throws Exception {
        LoginActivity_ activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        StartApp.settle();
        InboxSettingsDialog settings = dialog(activity, InboxSettingsDialog.class);
        click(settings, R.id.settings_dialog_instances_button);
        // typed without the scheme, with a slash and spaces: the dialog makes it http://127.0.0.1:port
        ((TextView) settings.getDialog().findViewById(R.id.settings_url_edit_text)).setText(" " + server.getBaseUrl().substring(7) + "/ ");
        click(settings, R.id.settings_validate_url_button);

        RecyclerView instances = settings.getDialog().findViewById(R.id.settings_instances_list);
        instances.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(settings, R.id.settings_dialog_pos_button);

        assertEquals("sede2", AppPreferences.getSelectedInboxInstance(context).getFilterUrl());
        assertEquals("2.1.3", AppPreferences.getSignConfig(context).getVersion());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        StartApp.settle();
        click(dialog(activity, InboxSettingsDialog.class), R.id.settings_dialog_install_certificate_button);
        assertEquals("android.credentials.INSTALL", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebPage() throws Exception {
        LoginActivity_ activity = launch();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        StartApp.settle();
        AboutDialog about = dialog(activity, AboutDialog.class);

        assertTrue(StartApp.texts(about.getDialog().getWindow().getDecorView()).contains("Version: 1.5.0 - 127"));
        click(about, R.id.about_dialog_web_button);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(context.getString(R.string.inbox_about_real_url), web.getDataString());
    }

    @Test
    public void userPasswordLoginRemembersTheUserAndOpensTheInbox() throws Exception {
        LoginActivity_ activity = launchWithInstance();
        logIn(activity, "ana.gil", "secret1");

        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("ana.gil", AppPreferences.getLoginUser(context));
        assertEquals("ana.gil@inbox.test", AppPreferences.getUserData(context).getEmail());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndStays() throws Exception {
        LoginActivity_ activity = launchWithInstance();
        logIn(activity, "ana.gil", "wrong");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains("Wrong user or password"));
        assertNull(AppPreferences.getUserData(context));
    }

    @Test
    public void fortressLoginCompletesWithTheCodeOfTheRedirect() throws Exception {
        LoginActivity_ activity = launchWithInstance();
        activity.fortressButton.performClick();
        StartApp.settle();
        assertTrue(shown(activity) instanceof FortressLoginFragment);
        shown(activity).getView().findViewById(R.id.login_login_button).performClick();
        StartApp.settle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity_.class.getName(), web.getComponent().getClassName());

        // The host plays the browser: it opens the sign-in page (as the user "ana.gil") and hands
        // the redirect the page answers with to the web view's client.
        WebViewActivity_ webActivity = Robolectric.buildActivity(WebViewActivity_.class, web).setup().get();
        WebView webView = webActivity.findViewById(R.id.webview);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl() + "&user=ana.gil").openConnection();
        page.setInstanceFollowRedirects(false);
        URL redirect = new URL(page.getURL(), page.getHeaderField("Location"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect.toString());
        ShadowActivity browser = shadowOf(webActivity);
        shadowOf(activity).receiveResult(web, browser.getResultCode(), browser.getResultIntent());
        StartApp.settle();

        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Long.valueOf(1), AppPreferences.getUserId(context));
    }

    @Test
    public void certificateLoginSignsOnThePlatformAndOpensTheInbox() throws Exception {
        LoginActivity_ activity = launchWithInstance();
        logInWithCertificate(activity, TestCertificates.LUIS);

        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Long.valueOf(2), AppPreferences.getUserId(context));
    }
}
