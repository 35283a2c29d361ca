/*
 * Base logic for username and password login: restoring remembered credentials, sending the login
 * request and reporting to a LoginCallback. login_login_button checks that a listener and a
 * selected server instance exist, then shows progress and calls loginWithCredentials. That method
 * calls listener.onLoginResponse on every attempt with a non-null user and password, passing a
 * null reply on failure.
 */
package com.talvivan.inbox.activity.login;

import android.support.v7.widget.AppCompatCheckBox;

import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.InboxBaseFragment;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.model.UserInfo;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;

import java.util.Locale;

public class UserPassLoginFragmentBase extends InboxBaseFragment {

    ExText userEditText;

    ExText passwordEditText;

    AppCompatCheckBox rememberCheckBox;

    LoginCallback listener;


    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }

    void restoreSavedCredentials() {
        // The checkbox always mirrors the stored flag, but the fields are only filled when it is
        // set.
        boolean rememberUser = AppPreferences.isRememberLoginData(getContext());
        rememberCheckBox.setChecked(rememberUser);
        if (rememberUser) {
            // Intentamos recordar todos los datos de logeo
            userEditText.setText(AppPreferences.getLoginUser(getContext()));
            passwordEditText.setText(AppPreferences.getLoginPassword(getContext()));
        }
    }

    public void loginWithCredentials(String user, String pass) {

        // A null user or password returns without calling the listener.
        if (user != null && pass != null) {

            ConfigDTO config = getConfig();
            // The user is sent upper-cased with Locale.ROOT and trimmed, so " juan " becomes
            // "JUAN". The value saved below is kept as typed.
            UserInfo response = InboxApiClient.login(getContext(), user.toUpperCase(Locale.ROOT).trim(), pass);
            boolean success = response != null;

            // Almacenamos el dato para la siguiente vez que se use
            if (rememberCheckBox != null && rememberCheckBox.isChecked() && success) {
                AppPreferences.saveLoginUser(getContext(), user);
                AppPreferences.saveLoginPassword(getContext(), pass);
            }

            listener.onLoginResponse(response, config);
        }
    }


    public void login_remember_checkbox() {
        AppPreferences.saveRememberLoginData(getContext(), rememberCheckBox.isChecked());
    }

    public void login_login_button() {
        if (listener != null) {

            //Antes de enviar el submit, comprobamos si tenemos servidor
            if (AppPreferences.getSelectedInboxInstance(getContext()) == null) {
                listener.onCredentialsMissing();
            } else {
                showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_login));
                loginWithCredentials(userEditText.getText().toString(), passwordEditText.getText().toString());
            }
        }
    }


}
