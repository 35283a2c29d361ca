/*
 * Collects a new user's registration details, checks them locally and submits them to the inbox
 * server. setupView fills the form first, locking the fields already known when prefilled is set
 * and always locking the NIF. It then loads the timezone and language lists, which initPicker
 * wires to one shared picker dialog. registerButton validates, shows a progress dialog and calls
 * sendRegistration, which builds the request from the current field text and passes the server
 * reply to handleRegisterResponse. Back and up always return to the login screen with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.talvivan.inbox.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.InboxBaseActivity;
import com.talvivan.inbox.dialogs.MessageDialog;
import com.talvivan.inbox.dialogs.RegisterOptionsBoundDialog;
import com.talvivan.inbox.dialogs.RegisterOptionsDialog;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.LanguageDTO;
import com.talvivan.inbox.network.dto.TimezoneDTO;
import com.talvivan.inbox.network.model.UserInfo;
import com.talvivan.inbox.network.request.RegisterRequestBody;
import com.talvivan.inbox.sura.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends InboxBaseActivity {

    ExText nameText;

    ExText surname1Text;

    ExText surname2Text;

    ExText emailText;

    ExText passwordText;

    ExText confirmPasswordText;

    ExText nifText;

    ExText phoneText;

    ExText timezoneText;

    ExText languageText;


    String nif;

    String name;

    String surname1;

    String surname2;

    String email;

    /**
     * When true, fillForm copies name, surnames, email and nif into the form and disables editing
     * them. When false, only the nif is copied and locked.
     */
    boolean prefilled = false;

    private RegisterOptionsDialog pickerDialog;


    private List<TimezoneDTO> timezones = new ArrayList<>();
    private List<LanguageDTO> languages = new ArrayList<>();
    /**
     * Stays null until the user picks a language. That decides whether sendRegistration sends the
     * picked code or defaultLanguage.
     */
    private LanguageDTO selectedLanguage;


    private final String defaultTimezone = "Europe/Madrid";
    private final String defaultLanguage = "es";

    private void fillForm() {

        if (prefilled) {
            nameText.setText(capitalize(name));
            nameText.setEnabled(false);
            surname1Text.setText(capitalize(surname1));
            surname1Text.setEnabled(false);
            // surname2 and email are optional in prefilled data: empty values leave the field
            // blank and editable.
            if (!TextUtils.isEmpty(surname2)) {
                surname2Text.setText(capitalize(surname2));
                surname2Text.setEnabled(false);
            }
            if (!TextUtils.isEmpty(email)) {
                emailText.setText(email.toLowerCase());
                emailText.setEnabled(false);
            }

            nifText.setText(nif);
            nifText.setEnabled(false);

        } else {
            nifText.setText(nif);
            nifText.setEnabled(false);
        }
    }


    /**
     * Upper-cases the first character and lower-cases the rest, so "gARCÍA" gives "García". The
     * input must be non-empty, because substring(0, 1) throws on an empty string.
     */
    private String capitalize(String name) {
        return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
    }


    public void loadOptions() {
        // Both lists replace the empty defaults; if either comes back empty, its picker method
        // below does nothing when tapped.
        timezones = InboxApiClient.getTimezones(this);
        languages = InboxApiClient.getLanguages(this);
        initPicker();
    }

    public void initPicker() {
        // Seeds the fields with the same values as defaultTimezone and defaultLanguage, so a
        // request can be sent without opening the picker.
        timezoneText.setText("Europe/Madrid");
        languageText.setText("es");
        pickerDialog = RegisterOptionsBoundDialog.newBuilder().build();
        // The listener only writes into the text fields. For languages it also keeps the whole
        // DTO, because the field shows getLanguage while the request needs getLanguageCode.
        pickerDialog.setListener(new RegisterOptionsDialog.RegisterOptionsListener() {
            @Override
            public void onTimezoneSelected(TimezoneDTO timezoneDTO) {
                timezoneText.setText(timezoneDTO.getTimezoneValue());
            }

            @Override
            public void onLanguageSelected(LanguageDTO languageDTO) {
                languageText.setText(languageDTO.getLanguage());
                selectedLanguage = languageDTO;
            }
        });

    }


    /**
     * Both pickers share one pickerDialog, so its title, message, current value and list are all
     * reset before each show.
     */
    public void register_timezone_text() {
        if (timezones.size() != 0) {
            pickerDialog.setTitle(getString(R.string.inbox_register_fieldtimezone));
            pickerDialog.setMessage(getString(R.string.inbox_register_choose_timezone));
            pickerDialog.setCurrentTimezone(timezoneText.getText().toString());
            pickerDialog.setTimezones(timezones);
            showLoadingDialog(pickerDialog);
        }
    }

    public void register_language_text() {
        if (languages.size() != 0) {
            pickerDialog.setTitle(getString(R.string.inbox_register_fieldlanguage));
            pickerDialog.setMessage(getString(R.string.inbox_register_choose_language));
            pickerDialog.setCurrentLanguage(languageText.getText().toString());
            pickerDialog.setLanguages(languages);
            showLoadingDialog(pickerDialog);
        }
    }


    /**
     * Registra al usuario en el sistema
     */
    public void registerButton() {
        if (validateForm()) {
            showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_registering));
            sendRegistration();
        }
    }

    /**
     * Name, first surname, email and both password fields are required. Second surname, phone and
     * nif are not checked here. The passwords must match exactly, so "abc" and "abc " fail.
     */
    private boolean validateForm() {
        boolean valid = false;
        String name = nameText.getText().toString();
        String surname1 = surname1Text.getText().toString();
        String surname2 = surname2Text.getText().toString();
        String email = emailText.getText().toString();
        String phone = phoneText.getText().toString();
        String password = passwordText.getText().toString();
        String confirmPassword = confirmPasswordText.getText().toString();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(surname1) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            showErrorSnackbar(getString(R.string.inbox_register_form_error));
        } else if (!password.equals(confirmPassword)) {
            showErrorSnackbar(getString(R.string.inbox_register_confirm_password_error));
        } else {
            valid = true;
        }

        return valid;

    }

    public void sendRegistration() {
        RegisterRequestBody registerRequest = new RegisterRequestBody();
        registerRequest.setName(nameText.getText().toString());
        registerRequest.setSurname1(surname1Text.getText().toString());
        registerRequest.setSurname2(surname2Text.getText().toString());
        registerRequest.setEmail(emailText.getText().toString());
        registerRequest.setPassword(passwordText.getText().toString());
        registerRequest.setNifCif(nifText.getText().toString());
        registerRequest.setPhone(phoneText.getText().toString());
        registerRequest.setTimezone(timezoneText.getText().toString());
        if (selectedLanguage != null) {
            registerRequest.setDefaultLocale(selectedLanguage.getLanguageCode());
        } else {
            registerRequest.setDefaultLocale(defaultLanguage);
        }

        UserInfo userInfo = InboxApiClient.register(this, registerRequest);

        // The server reply and the loadConfig result go straight to handleRegisterResponse in the
        // same call.
        handleRegisterResponse(userInfo, loadConfig());

    }

    public void handleRegisterResponse(UserInfo userInfo, ConfigDTO config) {
        // The progress dialog is dismissed first on every path, failure included.
        dismissProgressDialog();
        if (userInfo != null) {
            // A non-null value from getNextCursor is shown as the server's error text, as is.
            // Registration goes ahead only when it is null.
            String errorMessage = userInfo.getNextCursor();
            if (errorMessage != null) {
                showErrorSnackbar(errorMessage);
            } else {
                // Active accounts are logged in at once. Inactive ones must validate first, so the
                // user is told and sent back to login.
                if (userInfo.getActive()) {
                    onUserLoggedIn(userInfo, config);
                } else {
                    MessageDialog dialog = createInfoDialog(getString(R.string.inbox_global_alert_title), getString(R.string.inbox_register_validation_needed));
                    dialog.setSecondaryButton(getString(R.string.inbox_global_continue), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissLoadingDialog();
                        }
                    });
                    // Every way of dismissing this dialog, not only the continue button, returns
                    // to login and closes registration.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            LoginActivity_.newBuilder(RegisterActivity.this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
                            finish();
                        }
                    });
                    showLoadingDialog(dialog);
                }
            }
        } else {
            showErrorSnackbar(getString(R.string.inbox_error_registering));
        }

    }


    @Override
    public void onBackPressed() {
        returnToLogin();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                returnToLogin();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void returnToLogin() {
        LoginActivity_.newBuilder(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        finish();
    }


    public void setupView() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        fillForm();
        loadOptions();

    }


}
