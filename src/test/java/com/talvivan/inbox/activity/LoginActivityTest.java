/*
 * Exercises the login screen end to end. Each test starts LoginActivity_ from the package's launch
 * intent and lets it settle. It then works the menu dialogs and the user/password, Fortress and
 * certificate tabs, and checks what was stored in AppPreferences and which activity was started
 * next. launchWithInstance stores the server's first instance as the selected one before
 * launching, and every login test goes through it. The package-visible helpers shown, logIn and
 * logInWithCertificate can be reused by other tests in this package.
 */
package com.talvivan.inbox.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talvivan.inbox.StartApp;
import com.talvivan.inbox.activity.login.FortressLoginFragment;
import com.talvivan.inbox.activity.login.UserPassLoginFragment;
import com.talvivan.inbox.dialogs.AboutDialog;
import com.talvivan.inbox.dialogs.InboxSettingsDialog;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.utils.StandInAndroidKeyStore;
import com.talvivan.lib.pkcs12.TestCertificates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's jobs, through LoginActivity_ as the manifest starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ScreenTest {

    private LoginActivity_ launch() throws Exception {
        // Uses the package's launch intent, so the activity gets the same action and categories as
        // a start from the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class, launch).setup().get();
        settle();
        return activity;
    }

    private LoginActivity_ launchWithInstance() throws Exception {
        // Picks the first instance the server lists and saves it before the activity starts, so
        // the screen opens with an instance already chosen.
        AppPreferences.saveSelectedInboxInstance(context, InboxApiClient.getInstances(server.getBaseUrl()).get(0));
        return launch();
    }

    static Fragment shown(LoginActivity_ activity) {
        // The fragment in the login frame container is the tab on screen; it is null while no tab
        // has been added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.login_frame_container);
    }

    /** Picks the menu item and gives the dialog of that type it opens. */
    private static <T extends DialogFragment> T menuDialog(LoginActivity_ activity, int item, Class<T> type) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        settle();
        // Returns the first fragment of the wanted type among all that the manager holds. If none
        // is found, the test fails naming the type, e.g. "no AboutDialog shown".
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void click(DialogFragment dialog, int id) throws Exception {
        // getDialog() is the fragment's shown dialog; an id that is not in it makes findViewById
        // return null and the click throw.
        dialog.getDialog().findViewById(id).performClick();
        settle();
    }

    static void logIn(LoginActivity_ activity, String user, String password) throws Exception {
        View form = shown(activity).getView();
        ((TextView) form.findViewById(R.id.login_user_edit_text)).setText(user);
        ((TextView) form.findViewById(R.id.login_password_edit_text)).setText(password);
        // One click toggles the remember checkbox, so the remembered-user checks depend on it
        // starting unchecked.
        form.findViewById(R.id.login_remember_checkbox).performClick();
        form.findViewById(R.id.login_login_button).performClick();
        settle();
    }

    /** Logs in with a .p12 of that holder, found on the storage, from the certificate tab. */
    static void logInWithCertificate(LoginActivity_ activity, String holder) throws Exception {
        // Writes holder.p12 for the given subject with password p12-pass, and grants storage
        // permission so the certificate tab may list files from storage.
        TestCertificates.p12("holder.p12", holder, "p12-pass");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.certificateButton.performClick();
        settle();
        View tab = shown(activity).getView();
        RecyclerView certificates = tab.findViewById(R.id.dialog_certificate_selection_list);
        // Position 0 is taken to be the file just written; its password is then typed and the
        // positive button pressed.
        certificates.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((TextView) tab.findViewById(R.id.dialog_certificate_selection_password_edit_text)).setText("p12-pass");
        tab.findViewById(R.id.dialog_certificate_selection_pos_button).performClick();
        settle();
    }

    @Test
    public void startLoadsTheServerConfigAndOpensTheUserPasswordTab() throws Exception {
        LoginActivity_ activity = launch();

        // Launch alone must leave the user/password fragment shown, tab 0 remembered, and the
        // server's config version stored.
        assertTrue(shown(activity) instanceof UserPassLoginFragment);
        assertEquals(0, AppPreferences.getRememberLoginTab(context));
        assertEquals("3.0.0", AppPreferences.getSignConfig(context).getVersion());
    }

    @Test
    public void settingsPickAnInstanceOfTheServerAndInstallACertificate() throws Exception {
        LoginActivity_ activity = launch();
        InboxSettingsDialog settings = menuDialog(activity, R.id.action_settings, InboxSettingsDialog.class);
        // The instances button reveals the URL field; validating the typed URL loads that server's
        // instance list.
        click(settings, R.id.settings_dialog_instances_button);
        // typed without the scheme, with a slash and spaces: the dialog makes it http://127.0.0.1:port
        ((TextView) settings.getDialog().findViewById(R.id.settings_url_edit_text)).setText(" " + server.getBaseUrl().substring(7) + "/ ");
        click(settings, R.id.settings_validate_url_button);

        RecyclerView instances = settings.getDialog().findViewById(R.id.settings_instances_list);
        // Position 1 is the second instance. Confirming must store its filter URL sede2 and
        // replace the config loaded at launch with that instance's version 2.1.3.
        instances.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(settings, R.id.settings_dialog_pos_button);

        assertEquals("sede2", AppPreferences.getSelectedInboxInstance(context).getFilterUrl());
        assertEquals("2.1.3", AppPreferences.getSignConfig(context).getVersion());

        // Settings is opened again; the install button's intent is read from the shadow rather
        // than run.
        click(menuDialog(activity, R.id.action_settings, InboxSettingsDialog.class), R.id.settings_dialog_install_certificate_button);
        assertEquals("android.credentials.INSTALL", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebPage() throws Exception {
        LoginActivity_ activity = launch();
        AboutDialog about = menuDialog(activity, R.id.action_help, AboutDialog.class);

        // The version line is looked for among StartApp.texts of the dialog's decor view.
        assertTrue(StartApp.texts(about.getDialog().getWindow().getDecorView()).contains("Version: 1.5.0 - 127"));
        click(about, R.id.about_dialog_web_button);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The web button opens the URL from R.string.inbox_about_real_url with ACTION_VIEW.
        assertEquals(context.getString(R.string.inbox_about_real_url), web.getDataString());
    }

    @Test
    public void userPasswordLoginRemembersTheUserAndOpensTheInbox() throws Exception {
        // Installed before the activity starts, ahead of the remembered password being saved.
        StandInAndroidKeyStore.install();
        LoginActivity_ activity = launchWithInstance();
        logIn(activity, "ana.gil", "secret1");

        // A successful login is the start of MainActivity_ together with the login activity
        // finishing.
        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("ana.gil", AppPreferences.getLoginUser(context));
        // the password is remembered, but not kept as plain text
        assertEquals("secret1", AppPreferences.getLoginPassword(context));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getString("loginPassword", "").contains("secret1"));
        assertEquals("ana.gil@inbox.test", AppPreferences.getUserData(context).getEmail());
    }

    @Test
    public void wrongPasswordShowsTheServerErrorAndStays() throws Exception {
        LoginActivity_ activity = launchWithInstance();
        logIn(activity, "ana.gil", "wrong");

        // A refused login starts nothing, keeps the activity open, shows the server's message on
        // screen and stores no user data.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertTrue(StartApp.texts(activity.getWindow().getDecorView()).contains("Wrong user or password"));
        assertNull(AppPreferences.getUserData(context));
    }

    @Test
    public void fortressLoginCompletesWithTheCodeOfTheRedirect() throws Exception {
        LoginActivity_ activity = launchWithInstance();
        // Switches to the Fortress tab; its login button starts the web flow that passFortress
        // then drives, giving back the WebViewActivity_ it went through.
        activity.fortressButton.performClick();
        settle();
        assertTrue(shown(activity) instanceof FortressLoginFragment);
        shown(activity).getView().findViewById(R.id.login_login_button).performClick();
        WebViewActivity_ web = passFortress(activity);
        assertEquals(WebViewActivity_.class.getName(), web.getIntent().getComponent().getClassName());
        settle();

        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The server's id for this sign-in is 1; the certificate test expects 2 for its holder.
        assertEquals(Long.valueOf(1), AppPreferences.getUserId(context));

        // a redirect with an error and a state, but no code, is no sign-in
        WebViewActivity_ failed = Robolectric.buildActivity(WebViewActivity_.class, web.getIntent()).setup().get();
        shadowOf(failed.webView).getWebViewClient().shouldOverrideUrlLoading(failed.webView, "http://localhost/back?error=server_error&state=x1");
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
    }

    @Test
    public void certificateLoginSignsOnThePlatformAndOpensTheInbox() throws Exception {
        LoginActivity_ activity = launchWithInstance();
        // Signs in with TestCertificates.LUIS rather than the seeded password user, and the stored
        // id 2 shows the server matched the certificate to another user.
        logInWithCertificate(activity, TestCertificates.LUIS);

        assertEquals(MainActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Long.valueOf(2), AppPreferences.getUserId(context));
    }
}
