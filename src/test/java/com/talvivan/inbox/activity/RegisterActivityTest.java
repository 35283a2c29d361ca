/*
 * Drives the register screen the way a user reaches it: a fresh login screen makes a login the
 * replacement server does not know, and the register activity is built from the intent that login
 * started. Each test then fills the form, answers the pickers or presses back. It reads the
 * outcome from the next started activity, the shown dialog or the views. The instance stored
 * before the login decides whether a new account waits for validation, and a later login with the
 * same credentials shows what the server kept.
 */
package com.talvivan.inbox.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.talvivan.inbox.StartApp;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The register screen's jobs, through RegisterActivity_ as the login screen starts it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ScreenTest {

    @Before
    public void selectTheFirstInstance() {
        AppPreferences.saveSelectedInboxInstance(context, InboxApiClient.getInstances(server.getBaseUrl()).get(0));
    }

    /** The login of a user, or of a certificate holder ("CN=..."), the server does not know opens the register screen. */
    private RegisterActivity_ openAfterLoginOf(String user) throws Exception {
        // A new login screen on every call, so one test can open the register screen twice without
        // shared state.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // Lets the login screen's startup work finish before the login is made.
        settle();
        // A subject starting with "CN=" is taken as a certificate holder; anything else is a user
        // name with the fixed password "any".
        if (user.startsWith("CN=")) {
            LoginActivityTest.logInWithCertificate(login, user);
        } else {
            LoginActivityTest.logIn(login, user, "any");
        }
        // The login screen must have finished itself, which is what makes its next started
        // activity the register screen.
        assertTrue(login.isFinishing());
        // Built from the exact intent the login started, so whatever the login screen put in it
        // reaches the register screen as it would in the app.
        RegisterActivity_ activity = Robolectric.buildActivity(RegisterActivity_.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The register screen's own queued work, such as filling fields from the login, completes
        // before the caller reads them.
        settle();
        return activity;
    }

    /**
     * Sets every field the user types but the NIF, which the screen fills and locks; the two
     * passwords are separate arguments so a mismatch can be tested.
     */
    private static void fill(RegisterActivity_ activity, String password, String confirmPassword) {
        activity.nameText.setText("Nora");
        activity.surname1Text.setText("Vidal");
        activity.surname2Text.setText("Rey");
        activity.emailText.setText("nora.vidal@inbox.test");
        activity.phoneText.setText("600111222");
        activity.passwordText.setText(password);
        activity.confirmPasswordText.setText(confirmPassword);
    }

    /** Opens a picker and confirms its row at position (-1: the preselected one, without a tap). */
    private static void pick(RegisterActivity_ activity, int field, int position) throws Exception {
        // The picker opens from a click on the field itself and is only reachable after settle has
        // run the main-thread work.
        activity.findViewById(field).performClick();
        settle();
        RecyclerView options = dialog(activity).findViewById(R.id.register_options_dialog_list);
        // With -1 the row the dialog selected by default stays chosen, which is how the
        // preselected values are read.
        if (position >= 0) {
            options.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        // Confirming with the positive button is what writes the chosen row into the field; the
        // following settle runs that work.
        dialog(activity).findViewById(R.id.register_options_dialog_pos_button).performClick();
        settle();
    }

    /**
     * The name "nora" comes back upper-cased in a disabled NIF field. The pickers first confirm
     * their preselected rows, then rows 3 and 1 replace them. Registering on instance 0 ends in
     * the validation-needed dialog, whose positive button returns to the login screen.
     */
    @Test
    public void registerANewUserWhoWaitsForValidation() throws Exception {
        RegisterActivity_ activity = openAfterLoginOf("nora");
        assertEquals("NORA", activity.nifText.getText().toString());
        assertFalse(activity.nifText.isEnabled());
        fill(activity, "secret9", "secret9");
        pick(activity, R.id.register_timezone_edit_text, -1);
        pick(activity, R.id.register_language_edit_text, -1);
        assertEquals("Europe/Madrid", activity.timezoneText.getText().toString());
        assertEquals("es", activity.languageText.getText().toString());
        pick(activity, R.id.register_timezone_edit_text, 3);
        pick(activity, R.id.register_language_edit_text, 1);
        assertEquals("America/New_York", activity.timezoneText.getText().toString());
        assertEquals("en", activity.languageText.getText().toString());
        activity.findViewById(R.id.register_register_button).performClick();
        settle();

        assertTrue(StartApp.texts(dialog(activity)).contains(context.getString(R.string.inbox_register_validation_needed)));
        dialog(activity).findViewById(R.id.custom_dialog_positive_button).performClick();
        settle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The same credentials, upper-cased as the NIF is, log in again, and the count the server
        // returns must be the one this outcome gives.
        assertEquals(Integer.valueOf(53), InboxApiClient.login(context, "NORA", "secret9").getCount());
    }

    /**
     * Instance 1 is stored before the login screen is built, so the register button leads straight
     * to the main screen, with the pickers left at their defaults.
     */
    @Test
    public void aNewUserOfAnInstanceWithoutValidationGoesToTheInbox() throws Exception {
        AppPreferences.saveSelectedInboxInstance(context, InboxApiClient.getInstances(server.getBaseUrl()).get(1));
        RegisterActivity_ activity = openAfterLoginOf("nora");
        fill(activity, "secret9", "secret9");
        activity.findViewById(R.id.register_register_button).performClick();
        settle();

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), main.getComponent().getClassName());
        assertNull(InboxApiClient.login(context, "NORA", "secret9").getCount());
    }

    /**
     * SERIALNUMBER becomes the NIF, GIVENNAME the name, SURNAME "Vidal Rey" is split at the space
     * into the two surnames, and the E address is lower-cased; the certificate's fields are
     * disabled.
     */
    @Test
    public void anUnregisteredCertificateHolderGetsTheFormFilledFromTheCertificate() throws Exception {
        RegisterActivity_ activity = openAfterLoginOf("CN=Nora Vidal Rey,GIVENNAME=Nora,SURNAME=Vidal Rey,SERIALNUMBER=44444444A,E=Nora.Vidal@inbox.test");

        assertEquals("44444444A", activity.nifText.getText().toString());
        assertEquals("Nora", activity.nameText.getText().toString());
        assertEquals("Vidal", activity.surname1Text.getText().toString());
        assertEquals("Rey", activity.surname2Text.getText().toString());
        assertEquals("nora.vidal@inbox.test", activity.emailText.getText().toString());
        assertFalse(activity.nameText.isEnabled());

        // Without an E attribute the email field stays empty and editable.
        RegisterActivity_ withoutEmail = openAfterLoginOf("CN=Pedro Lago Vidal,GIVENNAME=Pedro,SURNAME=Lago Vidal,SERIALNUMBER=44444444A");
        assertEquals("", withoutEmail.emailText.getText().toString());
        assertTrue(withoutEmail.emailText.isEnabled());
    }

    /**
     * The passwords differ, so the screen shows its error, starts nothing and sends nothing; the
     * later login still answers with -3.
     */
    @Test
    public void differentPasswordsAreRefusedBeforeSending() throws Exception {
        RegisterActivity_ activity = openAfterLoginOf("nora");
        fill(activity, "secret9", "secret8");
        activity.findViewById(R.id.register_register_button).performClick();
        settle();

        // Searched in the activity's own view tree, since this error is not shown in a dialog.
        assertTrue(StartApp.texts(activity.getWindow().getDecorView())
                .contains(context.getString(R.string.inbox_register_confirm_password_error)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Integer.valueOf(-3), InboxApiClient.login(context, "NORA", "secret9").getCount());
    }

    /**
     * Back needs no settle: the login intent is already started when onBackPressed returns.
     */
    @Test
    public void backReturnsToTheLoginScreen() throws Exception {
        RegisterActivity_ activity = openAfterLoginOf("nora");
        activity.onBackPressed();

        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        // The mask checks that CLEAR_TOP is set whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(activity.isFinishing());
    }
}
