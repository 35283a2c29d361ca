/*
 * Wires CertificateSelectionDialog to the dialog_certificate_selection layout and to its fragment
 * arguments. In onCreate, with this fragment's notifier current, initialize registers the
 * fragment, reads the dialogTitle and showAsFragment arguments and applies the style; the base
 * onCreate, which depends on showAsFragment, runs after that. onCreateView stores the root view,
 * and onViewCreated fires the notifier so onViewChanged finds each view, attaches four click
 * handlers and calls setupViews. showCertificates is overridden to post the base call to the UI
 * thread, and onDestroyView clears the root and every view field. The builder writes the same
 * argument keys that readArguments reads.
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

public final class CertificateSelectionDialogFragment extends CertificateSelectionDialog implements HasViews, OnViewChangedListener {
    /**
     * Collects this fragment as the view-change listener during onCreate; notifying it calls
     * onViewChanged.
     */
    private final OnViewChangedNotifier presenter = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onViewChanged(final HasViews finder) {
        this.titleLabel = ((ExLabel) finder.internalFindViewById(R.id.dialog_certificate_selection_title));
        this.listLayout = ((LinearLayout) finder.internalFindViewById(R.id.dialog_certificate_selection_list_layout));
        this.buttonLayout = ((LinearLayout) finder.internalFindViewById(R.id.dialog_certificate_selection_button_layout));
        this.certificateList = ((RecyclerView) finder.internalFindViewById(R.id.dialog_certificate_selection_list));
        this.passwordLayout = ((LinearLayout) finder.internalFindViewById(R.id.dialog_certificate_selection_password_layout));
        this.passwordField = ((ExText) finder.internalFindViewById(R.id.dialog_certificate_selection_password_edit_text));
        this.negativeButton = ((ExButton) finder.internalFindViewById(R.id.dialog_certificate_selection_neg_button));
        this.positiveButton = ((ExButton) finder.internalFindViewById(R.id.dialog_certificate_selection_pos_button));
        this.keychainButton = ((ExLabel) finder.internalFindViewById(R.id.dialog_certificate_keychain_button));
        this.smartcardButton = ((ExLabel) finder.internalFindViewById(R.id.dialog_certificate_smartcard_button));
        this.dnieLayout = ((LinearLayout) finder.internalFindViewById(R.id.layout_menu_dnie));
        // A handler is attached only if its view was found; a layout lacking that view simply
        // offers no such action.
        if (this.smartcardButton != null) {
            this.smartcardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    CertificateSelectionDialogFragment.this.onSmartcardClicked();
                }
            });
        }
        if (this.keychainButton != null) {
            this.keychainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    CertificateSelectionDialogFragment.this.onKeychainClicked();
                }
            });
        }
        if (this.negativeButton != null) {
            this.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    CertificateSelectionDialogFragment.this.onNegativeClicked();
                }
            });
        }
        if (this.positiveButton != null) {
            this.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    CertificateSelectionDialogFragment.this.onPositiveClicked();
                }
            });
        }
        // Runs after every view is assigned, since setupViews uses the title, password, dnie and
        // button views.
        setupViews();
    }

    // the list update is posted to the UI thread
    @Override
    public void showCertificates(final List<SignatureRequest> certificates) {
        // The task has an empty id and zero delay. The base method reads the view fields only when
        // the task runs, so a task that runs after onDestroyView finds them null and just stores
        // the list.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                CertificateSelectionDialogFragment.super.showCertificates(certificates);
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Null before onCreateView and after onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While presenter is the current notifier, the registration in initialize goes to it; the
        // previous notifier is put back after super.onCreate.
        final OnViewChangedNotifier previousReceiver = OnViewChangedNotifier.replaceNotifier(presenter);
        // Has to come before super.onCreate, which reads showAsFragment. Example: with
        // showAsFragment true in the arguments, the base gets true and calls
        // setShowsDialog(false); read afterwards, the default false would give a dialog.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousReceiver);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        // The base view is used if it returns one; otherwise the layout is inflated without
        // attaching it.
        rootView = super.onCreateView(inflater, viewGroup, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_certificate_selection, viewGroup, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Once cleared, any use of these fields has to wait for the next onViewChanged.
        super.onDestroyView();
        rootView = null;
        this.titleLabel = null;
        this.listLayout = null;
        this.buttonLayout = null;
        this.certificateList = null;
        this.passwordLayout = null;
        this.passwordField = null;
        this.negativeButton = null;
        this.positiveButton = null;
        this.keychainButton = null;
        this.smartcardButton = null;
        this.dnieLayout = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must already be set by onCreateView, or each lookup returns null.
        presenter.notifyViewChanged((HasViews) this);
    }

    private void initialize(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readArguments();
        applyDialogStyle();
    }

    public static CertificateSelectionDialogBuilder newInstance() {
        return new CertificateSelectionDialogBuilder();
    }

    private void readArguments() {
        // Missing keys keep the defaults, a null title and showAsFragment false, so the fragment
        // then shows as a dialog.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("dialogTitle")) {
                this.title = arguments.getString("dialogTitle");
            }
            if (arguments.containsKey("showAsFragment")) {
                this.showAsFragment = arguments.getBoolean("showAsFragment");
            }
        }
    }

    public static class CertificateSelectionDialogBuilder extends FragmentBuilder<CertificateSelectionDialogBuilder, CertificateSelectionDialog> {
        public CertificateSelectionDialog build() {
            // build always returns this subclass, so the view wiring above applies, and it uses
            // the builder's bundle as arguments.
            final CertificateSelectionDialogFragment certificateSelectionDialogFragment = new CertificateSelectionDialogFragment();
            certificateSelectionDialogFragment.setArguments(args);
            return certificateSelectionDialogFragment;
        }

        /**
         * This key has to match the one readArguments looks up.
         */
        public CertificateSelectionDialogBuilder setDialogTitle(final String dialogTitle) {
            args.putString("dialogTitle", dialogTitle);
            return this;
        }

        public CertificateSelectionDialogBuilder setShowAsFragment(final boolean showAsFragment) {
            args.putBoolean("showAsFragment", showAsFragment);
            return this;
        }
    }
}
