/*
 * Concrete fortress login fragment built on AndroidAnnotations view binding. onCreate registers
 * this fragment on its own OnViewChangedNotifier, and onViewCreated fires it. onViewChanged then
 * binds the views from fragment_login_fortress, attaches the click handlers and applies
 * updateLoginMode. loginWithUser is moved onto BackgroundExecutor, so the server call and the
 * listener's onFortressPrepared both run off the UI thread. Instances with arguments come from the
 * builder.
 */
package com.talvivan.inbox.activity.login;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.sura.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FortressLoginFragment extends BaseFortressLoginFragment implements HasViews, OnViewChangedListener {

    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    // Runs the login preparation off the UI thread
    @Override
    protected void loginWithUser(final String user) {
        // The base method runs on this background task, so the listener callback also arrives on
        // that thread, not the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FortressLoginFragment.super.loginWithUser(user);
                } catch (Throwable throwable) {
                    // Any failure goes to the process-wide default handler instead of being lost
                    // on the background thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });

    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loginFortressBox = hasViews.internalFindViewById(R.id.login_fortress_box);
        helpTextView = (TextView) hasViews.internalFindViewById(R.id.login_fortress_help);
        userEditText = (ExText) hasViews.internalFindViewById(R.id.login_user_edit_text);
        rememberCheckBox = (AppCompatCheckBox) hasViews.internalFindViewById(R.id.login_remember_checkbox);
        loginButton = (Button) hasViews.internalFindViewById(R.id.login_login_button);
        // The null checks let a layout that lacks these views still bind the rest.
        if (rememberCheckBox != null) {
            rememberCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FortressLoginFragment.this.login_remember_checkbox();
                }
            });
        }
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FortressLoginFragment.this.login_login_button();
                }
            });
        }
        // Runs last, after every view field is assigned, because updateLoginMode writes to them.
        updateLoginMode();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged then leaves
        // the fields null.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current only while init and super.onCreate run, so the
        // registration in init lands on it. Whichever notifier was active before is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to inflating the fortress layout when the superclass supplies no view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_login_fortress, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference so the fragment keeps nothing from a destroyed view
        // hierarchy.
        contentView = null;
        loginFortressBox = null;
        helpTextView = null;
        userEditText = null;
        rememberCheckBox = null;
        loginButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BaseFortressLoginFragment> {
        @Override
        public BaseFortressLoginFragment build() {
            // Builds the concrete subclass with the collected arguments, while callers see only
            // the base type.
            FortressLoginFragment fragment = new FortressLoginFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

}
