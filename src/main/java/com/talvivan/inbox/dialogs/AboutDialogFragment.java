/*
 * Binds AboutDialog to the dialog_about layout through the AndroidAnnotations view-change
 * mechanism. onCreate makes this fragment's notifier the current one while the fragment registers
 * itself and applies its style, then puts the previous notifier back. onCreateView keeps the root
 * view, and onViewCreated fires the notifier. That calls onViewChanged, which looks up the views
 * from that root, attaches the click handlers and sets the version text. onDestroyView drops the
 * root and every view field, and newInstance returns a builder whose build creates this subclass
 * with the builder's arguments.
 */
package com.talvivan.inbox.dialogs;

import android.os.Bundle;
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

public final class AboutDialogFragment extends AboutDialog implements HasViews, OnViewChangedListener {
    /**
     * Collects this fragment as its listener during onCreate; notifying it later is what calls
     * onViewChanged.
     */
    private final OnViewChangedNotifier presenter = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onViewChanged(final HasViews finder) {
        this.webButton = ((ExLabel) finder.internalFindViewById(R.id.about_dialog_web_button));
        this.closeButton = ((ExButton) finder.internalFindViewById(R.id.about_dialog_close_button));
        this.versionLabel = ((ExLabel) finder.internalFindViewById(R.id.about_dialog_version_number));
        if (this.webButton != null) {
            this.webButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AboutDialogFragment.this.openWebsite();
                }
            });
        }
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    AboutDialogFragment.this.closeDialog();
                }
            });
        }
        // Comes last because showVersionNumber writes into versionLabel, which must already be
        // assigned.
        showVersionNumber();
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Gives null before onCreateView and after onDestroyView, which is why each view above is
        // null-checked before a listener is attached.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps the static current notifier and returns the old one. The
        // registration in initialize reaches presenter only while presenter is current, and
        // restoring the old one afterwards keeps later registrations off it.
        final OnViewChangedNotifier previousReceiver = OnViewChangedNotifier.replaceNotifier(presenter);
        initialize(savedInstanceState);
        // initialize runs first because setStyle only takes effect when called before the dialog
        // is created.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousReceiver);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        // The base class's view is used if it returns one; otherwise the layout is inflated
        // without attaching it to the container.
        rootView = super.onCreateView(inflater, viewGroup, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_about, viewGroup, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        this.webButton = null;
        this.closeButton = null;
        this.versionLabel = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView has to be set by onCreateView already, or every lookup in onViewChanged returns
        // null.
        presenter.notifyViewChanged((HasViews) this);
    }

    private void initialize(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        applyDialogStyle();
    }

    public static AboutDialogBuilder newInstance() {
        return new AboutDialogBuilder();
    }

    public static class AboutDialogBuilder extends FragmentBuilder<AboutDialogBuilder, AboutDialog> {
        public AboutDialog build() {
            final AboutDialogFragment aboutDialogFragment = new AboutDialogFragment();
            aboutDialogFragment.setArguments(args);
            return aboutDialogFragment;
        }
    }
}
