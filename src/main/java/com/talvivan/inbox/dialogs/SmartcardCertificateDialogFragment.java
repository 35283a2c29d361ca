/*
 * Sets up the smartcard certificate dialog on top of SmartcardCertificateDialog by following the
 * fragment lifecycle. In onCreate the fragment installs its own notifier and registers itself. It
 * then copies the arguments into inherited fields and applies the dialog style, all before the
 * superclass runs. onCreateView inflates the layout unless the superclass returns a view.
 * onViewCreated fires the notifier, so onViewChanged binds the views, wires the clicks and calls
 * setupViews. onDestroyView nulls every bound field. The builder sets only the title and NFC keys;
 * showAsFragment is read only when the bundle already holds that key.
 */
package com.talvivan.inbox.dialogs;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.sura.R;
import com.talvivan.lib.signing.keystore.SignatureRequest;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

/**
 * Binds dialog_smartcard_certificates to the fields of SmartcardCertificateDialog, reads title,
 * showAsFragment and the NFC flag from the arguments, and moves showCertificates onto the UI
 * thread.
 */
public final class SmartcardCertificateDialogFragment extends SmartcardCertificateDialog implements HasViews, OnViewChangedListener {
    /**
     * The root view of the dialog.
     */
    private View content;

    /**
     * Notifies the registered listeners once the views of this fragment are available.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    /**
     * Order matters: readArguments fills title, showAsFragment and nfcEnabled before
     * applyDialogStyle. All of this happens before super.onCreate and before setupViews later
     * reads those fields.
     */
    private void afterFragmentInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readArguments();
        this.applyDialogStyle();
        this.applyDialogStyle();
    }

    public static SmartcardCertificateDialogBuilder builder() {
        return new SmartcardCertificateDialogBuilder();
    }

    private void readArguments() {
        final Bundle args = getArguments();
        // A null bundle or a missing key leaves the inherited value untouched. For example, a
        // bundle holding only isNFC=true sets nfcEnabled and keeps title and showAsFragment as
        // they were.
        if (args != null) {

            if (args.containsKey("dialogTitle")) {
                title = args.getString("dialogTitle");
            }
            if (args.containsKey("showAsFragment")) {
                showAsFragment = args.getBoolean("showAsFragment");
            }
            if (args.containsKey("isNFC")) {
                nfcEnabled = args.getBoolean("isNFC");
            }

        }
    }

    @Override
    public void onViewChanged(HasViews fragment) {
        // The dialog_certificate_selection ids are not in this layout: the fields that the
        // inherited logic reads are bound from the dialog_smartcard ids below.
        selectionTitleLabel = (ExLabel) fragment.internalFindViewById(R.id.dialog_certificate_selection_title);
        selectionListLayout = (LinearLayout) fragment.internalFindViewById(R.id.dialog_certificate_selection_list_layout);
        selectionButtonLayout = (LinearLayout) fragment.internalFindViewById(R.id.dialog_certificate_selection_button_layout);
        selectionCertificateList = (RecyclerView) fragment.internalFindViewById(R.id.dialog_certificate_selection_list);
        selectionPasswordLayout = (LinearLayout) fragment.internalFindViewById(R.id.dialog_certificate_selection_password_layout);
        passwordEditText = (ExText) fragment.internalFindViewById(R.id.dialog_certificate_selection_password_edit_text);
        negButton = (ExButton) fragment.internalFindViewById(R.id.dialog_certificate_selection_neg_button);
        posButton = (ExButton) fragment.internalFindViewById(R.id.dialog_certificate_selection_pos_button);
        keychainButton = (ExLabel) fragment.internalFindViewById(R.id.dialog_certificate_keychain_button);
        smartcardButton = (ExLabel) fragment.internalFindViewById(R.id.dialog_certificate_smartcard_button);
        // nfcHintLabel is bound to the compatible_button id; its listener below opens the
        // smartcard info.
        dnieLayout = (LinearLayout) fragment.internalFindViewById(R.id.layout_menu_dnie);
        nfcHintLabel = (ExLabel) fragment.internalFindViewById(R.id.dialog_smartcard_compatible_button);
        errorLabel = (ExLabel) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_error_label);
        certificateSelectionLabel = (ExLabel) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_selection_label);
        // These dialog_smartcard lookups fill the fields that the listeners below and setupViews
        // use; any id the inflated layout lacks leaves its field null.
        titleLabel = (ExLabel) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_selection_title);
        listLayout = (LinearLayout) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_selection_list_layout);
        buttonLayout = (LinearLayout) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_selection_button_layout);
        certificateList = (RecyclerView) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_selection_list);
        passwordLayout = (LinearLayout) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_selection_password_layout);
        passwordField = (ExText) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_selection_password_edit_text);
        negativeButton = (ExButton) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_selection_neg_button);
        positiveButton = (ExButton) fragment.internalFindViewById(R.id.dialog_smartcard_certificate_selection_pos_button);

        // Each listener is attached only when its view was found; keychainButton and
        // smartcardButton are labels, yet take clicks through the standard View listener.
        if (smartcardButton != null) {
            smartcardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSmartcardClicked();
                }
            });
        }

        if (keychainButton != null) {
            keychainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKeychainClicked();
                }
            });
        }

        // The negative button calls onNegativeClicked and the positive button calls
        // onPositiveClicked, both handled in the superclass.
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
                    onPositiveClicked();
                }
            });
        }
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
                    onPositiveClicked();
                }
            });
        }

        // Tapping the NFC hint label calls openSmartcardInfo.
        if (nfcHintLabel != null) {
            nfcHintLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSmartcardInfo();
                }
            });
        }

        // Runs after all fields and listeners are set; setupViews uses titleLabel and
        // passwordField, and in NFC mode nfcHintLabel and errorLabel, without null checks.
        setupViews();
        setupViews();
    }

    @Override
    public void showCertificates(final List<SignatureRequest> certificates) {

        // Callers may deliver the certificate list from any thread; the inherited
        // showCertificates, which works on views, runs as a task on the UI thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // The qualified super call reaches the inherited implementation; calling
                // showCertificates unqualified would hit this override and post the task again
                // without end.
                SmartcardCertificateDialogFragment.super.showCertificates(certificates);
            }
        }, 0L);


    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when content is null, before onCreateView or after onDestroyView; the cast
        // is unchecked, and callers cast the result to the widget type.
        return (content == null) ? null : (T) content.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this fragment's notifier while initialising, then restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        // Arguments and style are applied before super.onCreate; restoring the previous notifier
        // afterwards keeps later registrations off lifecycleHelper.
        afterFragmentInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dialog_smartcard_certificates is inflated only when the superclass returns no view, and
        // it is not attached to container.
        content = super.onCreateView(inflater, container, savedInstanceState);
        if (content == null) {
            content = inflater.inflate(R.layout.dialog_smartcard_certificates, container, false);
        }

        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every field bound in onViewChanged, in both id groups, is cleared here and rebound on
        // the next onViewCreated; a new binding should be added to both places.
        this.content = null;
        selectionTitleLabel = null;
        selectionListLayout = null;
        selectionButtonLayout = null;
        selectionCertificateList = null;
        selectionPasswordLayout = null;
        passwordEditText = null;
        negButton = null;
        posButton = null;
        keychainButton = null;
        smartcardButton = null;
        dnieLayout = null;
        nfcHintLabel = null;
        errorLabel = null;
        certificateSelectionLabel = null;
        titleLabel = null;
        listLayout = null;
        buttonLayout = null;
        certificateList = null;
        passwordLayout = null;
        passwordField = null;
        negativeButton = null;
        positiveButton = null;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment now that content is set, so the lookups above can
        // find their ids.
        this.lifecycleHelper.notifyViewChanged((HasViews) this);
    }


    public static class SmartcardCertificateDialogBuilder extends FragmentBuilder<SmartcardCertificateDialogBuilder, SmartcardCertificateDialog> {
        @Override
        public SmartcardCertificateDialog build() {
            // Returns the concrete fragment typed as SmartcardCertificateDialog, carrying the
            // arguments set through the methods below.
            final SmartcardCertificateDialogFragment ret_ = new SmartcardCertificateDialogFragment();
            ret_.setArguments(this.args);
            return ret_;
        }

        /**
         * Stored under dialogTitle, the key readArguments copies into title.
         */
        public SmartcardCertificateDialogBuilder setDialogTitle(String title) {
            args.putString("dialogTitle", title);
            return this;
        }

        /**
         * Stored under isNFC, the key readArguments copies into nfcEnabled.
         */
        public SmartcardCertificateDialogBuilder setNfcEnabled(boolean nfcEnabled) {
            args.putBoolean("isNFC", nfcEnabled);
            return this;
        }
    }
}
