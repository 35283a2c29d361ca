/*
 * Base login screen for the fortress flow, switching between two modes by the server version
 * stored in the sign config. updateLoginMode must run after the views are bound. It hides the
 * username box in fortress mode and otherwise restores a remembered user. The login button checks
 * that a server instance is selected. loginWithUser then asks the server for fortress info and
 * hands it to the listener through onFortressPrepared.
 */
package com.talvivan.inbox.activity.login;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.InboxBaseFragment;
import com.talvivan.inbox.network.InboxApiClient;
import com.talvivan.inbox.network.dto.ConfigDTO;
import com.talvivan.inbox.network.dto.PrepareFortressInfoDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.utils.InboxHelper;

public class BaseFortressLoginFragment extends InboxBaseFragment {

    View loginFortressBox;

    TextView helpTextView;

    ExText userEditText;

    AppCompatCheckBox rememberCheckBox;

    Button loginButton;

    LoginCallback listener;

    /**
     * Defaults to fortress mode and only changes when a stored sign config exists.
     */
    boolean useFortress = true;


    public void setListener(LoginCallback listener) {
        this.listener = listener;
    }


    void updateLoginMode() {
        ConfigDTO config = AppPreferences.getSignConfig(getContext());
        if (config != null) {
            // InboxHelper.isVersionAtLeast decides the mode: version "3.1.0" keeps fortress mode
            // on, while "2.9.0" turns it off.
            useFortress = InboxHelper.isVersionAtLeast(config.getVersion(), "3.0.0");
        }


        if (useFortress) {
            helpTextView.setVisibility(View.GONE);
            loginFortressBox.setVisibility(View.GONE);
            loginButton.setText(R.string.inbox_login_fortress_button);

        } else {
            helpTextView.setVisibility(View.VISIBLE);
            loginFortressBox.setVisibility(View.VISIBLE);
            loginButton.setText(R.string.inbox_login_username_button);

            boolean rememberUser = AppPreferences.wasRememberLoginData(getContext());
            rememberCheckBox.setChecked(rememberUser);
            if (rememberUser) {
                userEditText.setText(AppPreferences.getFortressUser(getContext()));
            }
        }
    }


    public void login_remember_checkbox() {
        AppPreferences.setRememberLoginData(getContext(), rememberCheckBox.isChecked());
    }


    protected void loginWithUser(String user) {
        PrepareFortressInfoDTO info;
        // In fortress mode the typed user is neither sent to getFortressInfo nor saved, though it
        // is still passed to the listener.
        if (useFortress) {
            info = InboxApiClient.getFortressInfo(getContext());
        } else {
            // Almacenamos el dato para la siguiente vez que se use
            if (rememberCheckBox.isChecked()) {
                AppPreferences.saveFortressUser(getContext(), user);
            }

            info = InboxApiClient.getFortressInfo(getContext(), user);
        }

        // The listener must be set here; login_login_button only reaches this after checking it.
        listener.onFortressPrepared(user, info);
    }


    void login_login_button() {
        if (listener != null) {

            //Antes de enviar el submit, comprobamos si tenemos servidor
            if (AppPreferences.getSelectedInboxInstance(getContext()) == null) {
                listener.onCredentialsMissing();
            } else {
                showInfoDialog(getString(R.string.inbox_global_loading), getString(R.string.inbox_progress_login));
                loginWithUser(userEditText.getText().toString());
            }
        }
    }

}
