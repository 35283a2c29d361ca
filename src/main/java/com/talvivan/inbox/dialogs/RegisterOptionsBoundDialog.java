/*
 * Binds RegisterOptionsDialog to the dialog_register_options layout with the AndroidAnnotations
 * view-notification pattern. onCreate registers this fragment with its own notifier and applies
 * the dialog style before the superclass creates the dialog. onViewCreated then triggers
 * onViewChanged, which finds the title, message, list and two buttons, wires the buttons to the
 * parent's handlers and calls setupWindow. setupWindow reads the title, message and prepared
 * adapters only at that point, so the caller's setters must run before the view is created.
 */
package com.talvivan.inbox.dialogs;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.sura.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RegisterOptionsBoundDialog
		extends RegisterOptionsDialog
        implements HasViews, OnViewChangedListener {

    /**
     * Takes no arguments of its own. build returns the parent type, so callers use only
     * RegisterOptionsDialog's methods.
     */
    public static class RegisterOptionsDialogBuilder
            extends FragmentBuilder<RegisterOptionsDialogBuilder, RegisterOptionsDialog> {

        public RegisterOptionsDialog build() {
            RegisterOptionsBoundDialog fragment = new RegisterOptionsBoundDialog();
			fragment.setArguments(args);
            return fragment;
        }
    }

    public static RegisterOptionsDialogBuilder newBuilder() {
        return new RegisterOptionsDialogBuilder();
    }

    private View rootView;
    private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

    /**
     * setupDialog calls setStyle, which has to come before super.onCreate so that the theme is in
     * place when the dialog is built.
     */
    private void setupDelegate(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
		setupDialog();
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        titleLabel = (ExLabel) viewFinder.internalFindViewById(R.id.register_options_dialog_title);
        messageLabel = (ExLabel) viewFinder.internalFindViewById(R.id.register_options_dialog_message);
        optionsList = (RecyclerView) viewFinder.internalFindViewById(R.id.register_options_dialog_list);
        negativeButton = (ExButton) viewFinder.internalFindViewById(R.id.register_options_dialog_neg_button);
        positiveButton = (ExButton) viewFinder.internalFindViewById(R.id.register_options_dialog_pos_button);

        if (negativeButton != null) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNegativeClicked();
                }
            });
        }

        if (positiveButton != null) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirmClicked();
                }
            });
        }

        // Runs after the lookups because it writes into titleLabel, messageLabel and optionsList.
        setupWindow();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while registering, then restores the previous one
        // after super.onCreate.
        OnViewChangedNotifier previous = delegate.replaceNotifier(this.delegate);
        setupDelegate(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_register_options, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Once the views are gone, every reference is cleared; a new onCreateView and
        // onViewCreated rebind them.
        super.onDestroyView();

        rootView = null;
        titleLabel = null;
        messageLabel = null;
        optionsList = null;
        negativeButton = null;
        positiveButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.notifyViewChanged(this);
    }
}
