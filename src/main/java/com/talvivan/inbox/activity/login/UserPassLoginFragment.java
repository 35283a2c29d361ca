/*
 * Concrete username and password login fragment, bound through AndroidAnnotations. onCreate
 * registers the fragment on its own OnViewChangedNotifier, and onViewCreated fires it.
 * onViewChanged then binds the fields from fragment_login_userpass, attaches the remember and
 * login click handlers and restores saved credentials. loginWithCredentials is pushed onto
 * BackgroundExecutor, so the login request and the listener's onLoginResponse run off the UI
 * thread.
 */
package com.talvivan.inbox.activity.login;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.sura.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserPassLoginFragment extends UserPassLoginFragmentBase implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        userEditText = (ExText) hasViews.internalFindViewById(R.id.login_user_edit_text);
        passwordEditText = (ExText) hasViews.internalFindViewById(R.id.login_password_edit_text);
        rememberCheckBox = (AppCompatCheckBox) hasViews.internalFindViewById(R.id.login_remember_checkbox);
        // The button is needed only for its click listener, so it is kept local and never stored
        // in a field.
        View loginButton = hasViews.internalFindViewById(R.id.login_login_button);
        if (rememberCheckBox != null) {
            rememberCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserPassLoginFragment.this.login_remember_checkbox();
                }
            });
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserPassLoginFragment.this.login_login_button();
                }
            });
        }
        // Must follow the bindings above, because restoreSavedCredentials writes into the checkbox
        // and both text fields.
        restoreSavedCredentials();
    }

    // Runs the login request off the UI thread
    @Override
    public void loginWithCredentials(final String user, final String pass) {
        // The base method, listener call included, runs on this background task rather than the UI
        // thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    UserPassLoginFragment.super.loginWithCredentials(user, pass);
                } catch (Throwable throwable) {
                    // Any failure goes to the default uncaught exception handler so it is not lost
                    // on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists and after it is destroyed.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this fragment's notifier current only while init and super.onCreate run, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the user and password layout when the superclass returns no view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_login_userpass, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The login button needs no clearing here because it was never stored.
        contentView = null;
        userEditText = null;
        passwordEditText = null;
        rememberCheckBox = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, UserPassLoginFragmentBase> {
        @Override
        public UserPassLoginFragmentBase build() {
            // Returns the concrete subclass, typed as the base class, so its view binding and
            // background login are used.
            UserPassLoginFragment fragment = new UserPassLoginFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

}
