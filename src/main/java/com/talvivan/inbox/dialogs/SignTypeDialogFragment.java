/*
 * Concrete SignTypeDialog that reads the available sign types from its arguments, inflates
 * dialog_sign_type and connects its four buttons to the inherited click handlers. During onCreate
 * it installs its own notifier, registers itself, copies availableTypes out of the bundle and
 * applies the dialog style, all before the superclass runs. After the view is created, the
 * notifier calls onViewChanged, which binds the buttons and attaches listeners. It then calls
 * updateButtonVisibility, which shows only the buttons whose LoginType appears in availableTypes.
 * The builder's setAvailableTypes puts that list into the arguments.
 */
package com.talvivan.inbox.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normeno.chocolib.widget.ExButton;
import com.talvivan.inbox.network.type.LoginType;
import com.talvivan.inbox.sura.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

/**
 * Dialog para seleccionar un tipo de firma.
 */
public final class SignTypeDialogFragment extends SignTypeDialog implements HasViews, OnViewChangedListener {
    /**
     * The root view of the dialog.
     */
    private View content;
    /**
     * Notifies the registered listeners once the views of this fragment are available.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    /**
     * readArguments must run before any view exists because updateButtonVisibility, reached from
     * onViewChanged, calls contains on availableTypes. configureDialog sets the style here, before
     * the superclass builds the dialog.
     */
    private void afterFragmentInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        this.configureDialog();
    }

    public static SignTypeDialogBuilder builder() {
        return new SignTypeDialogBuilder();
    }

    /**
     * Without the availableTypes key the field is left as it was, so callers should set the list
     * through the builder before showing the dialog.
     */
    private void readArguments() {
        final Bundle args = getArguments();
        if (args != null && args.containsKey("availableTypes")) {
            availableTypes = (ArrayList<LoginType>)
                    args.getSerializable("availableTypes");
        }
    }

    @Override
    public void onViewChanged(HasViews fragment) {
        // All four lookups yield null if content is not set, and each listener below is attached
        // only to a button that was found.
        certificateButton = (ExButton) fragment.internalFindViewById(R.id.sign_type_certificate_button);
        digitalizedButton = (ExButton) fragment.internalFindViewById(R.id.sign_type_digitalized_button);
        fortressButton = (ExButton) fragment.internalFindViewById(R.id.sign_type_fortress_button);
        closeButton = (ExButton) fragment.internalFindViewById(R.id.sign_type_close_button);
        if (certificateButton != null) {
            certificateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCertificateClicked();
                }
            });
        }
        if (digitalizedButton != null) {
            digitalizedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDigitalizedClicked();
                }
            });
        }
        if (fortressButton != null) {
            fortressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFortressClicked();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseClicked();
                }
            });
        }
        // Runs after the buttons are bound, because it sets their visibility. For example,
        // availableTypes [PLATFORM, FORTRESS] leaves certificateButton and fortressButton VISIBLE
        // and sets digitalizedButton GONE. closeButton is never hidden.
        updateButtonVisibility();
    }


    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null rather than searching when content is null, before onCreateView or after
        // onDestroyView.
        return (content == null) ? null : content.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this fragment's notifier while initialising, then restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        // Argument reading and styling must happen before super.onCreate; the previous notifier is
        // restored afterwards so later registrations do not reach lifecycleHelper.
        afterFragmentInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dialog_sign_type is inflated only when the superclass supplies no view of its own.
        content = super.onCreateView(inflater, container, savedInstanceState);
        if (content == null) {
            content = inflater.inflate(R.layout.dialog_sign_type, container, false);
        }

        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the button fields are null until the next onViewCreated rebinds them.
        this.content = null;
        certificateButton = null;
        digitalizedButton = null;
        fortressButton = null;
        closeButton = null;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment once the root view is in place.
        this.lifecycleHelper.notifyViewChanged((HasViews) this);
    }


    public static class SignTypeDialogBuilder extends FragmentBuilder<SignTypeDialogBuilder, SignTypeDialog> {
        @Override
        public SignTypeDialog build() {
            // Returns the concrete fragment typed as SignTypeDialog, carrying the argument bundle
            // filled by setAvailableTypes.
            final SignTypeDialogFragment ret_ = new SignTypeDialogFragment();
            ret_.setArguments(this.args);
            return ret_;
        }

        /**
         * Writes the list under the same availableTypes key that readArguments looks up; ArrayList
         * is Serializable, so it goes into the bundle as is.
         */
        public SignTypeDialogBuilder setAvailableTypes(ArrayList<LoginType> types) {
            args.putSerializable("availableTypes", types);
            return this;
        }
    }
}
