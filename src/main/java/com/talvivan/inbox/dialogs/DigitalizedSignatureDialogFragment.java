/*
 * Connects DigitalizedSignatureDialog to the dialog_digitalized_signature layout. In onCreate,
 * with this fragment's notifier current, the fragment registers itself, reads the trackLocation
 * argument and applies the style. onViewCreated fires the notifier, so onViewChanged finds the
 * frame and three buttons, wires cancel, clear and sign, and then starts capture. The root view
 * lives from onCreateView to onDestroyView, which also clears every view field. The builder writes
 * the trackLocation key that readArguments reads.
 */
package com.talvivan.inbox.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.normeno.chocolib.widget.ExButton;
import com.talvivan.inbox.sura.R;

public final class DigitalizedSignatureDialogFragment extends DigitalizedSignatureDialog implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    /**
     * Collects this fragment as the view-change listener during onCreate; notifying it calls
     * onViewChanged.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier presenter = new org.androidannotations.api.view.OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onViewChanged(final org.androidannotations.api.view.HasViews finder) {
        this.signatureFrame = ((FrameLayout) finder.internalFindViewById(R.id.digitalized_signature_frame_layout));
        this.cancelButton = ((ExButton) finder.internalFindViewById(R.id.digitalized_signature_cancel_button));
        this.clearButton = ((ExButton) finder.internalFindViewById(R.id.digitalized_signature_clear_button));
        this.signButton = ((ExButton) finder.internalFindViewById(R.id.digitalized_signature_sign_button));
        // Each handler is attached only when its button was found in the layout.
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DigitalizedSignatureDialogFragment.this.onCancelClicked();
                }
            });
        }
        if (this.clearButton != null) {
            this.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DigitalizedSignatureDialogFragment.this.onClearClicked();
                }
            });
        }
        if (this.signButton != null) {
            this.signButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    DigitalizedSignatureDialogFragment.this.onSignClicked();
                }
            });
        }
        // Comes last because startCapture passes signatureFrame to SignFacade and uses the dialog
        // window, and both exist only once the view is in place.
        startCapture();
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Null outside the view's lifetime, so lookups made then return null views.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in initialize reaches presenter only while it is current; the previous
        // notifier is put back afterwards.
        final org.androidannotations.api.view.OnViewChangedNotifier previousReceiver = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(presenter);
        // Runs before super.onCreate so that trackLocation and the style are set before the dialog
        // is created.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousReceiver);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        // The base view is used if it returns one; otherwise the layout is inflated without
        // attaching it.
        rootView = super.onCreateView(inflater, viewGroup, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_digitalized_signature, viewGroup, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // After this, view fields are null until the next onViewChanged.
        super.onDestroyView();
        rootView = null;
        this.signatureFrame = null;
        this.cancelButton = null;
        this.clearButton = null;
        this.signButton = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs rootView from onCreateView; onViewChanged receives this fragment as the view
        // finder.
        presenter.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    private void initialize(final Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        readArguments();
        applyDialogStyle();
    }

    public static DigitalizedSignatureDialogBuilder newInstance() {
        return new DigitalizedSignatureDialogBuilder();
    }

    private void readArguments() {
        final Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("trackLocation")) {
                // A missing key keeps false, so both startCapture and onSignClicked skip loading a
                // location.
                this.trackLocation = arguments.getBoolean("trackLocation");
            }
        }
    }

    public static class DigitalizedSignatureDialogBuilder extends org.androidannotations.api.builder.FragmentBuilder<DigitalizedSignatureDialogBuilder, DigitalizedSignatureDialog> {
        public DigitalizedSignatureDialog build() {
            final DigitalizedSignatureDialogFragment digitalizedSignatureDialogFragment = new DigitalizedSignatureDialogFragment();
            // Always builds this subclass, with the builder's bundle as arguments.
            digitalizedSignatureDialogFragment.setArguments(args);
            return digitalizedSignatureDialogFragment;
        }

        public DigitalizedSignatureDialogBuilder setTrackLocation(final boolean trackLocation) {
            // This key has to match the one readArguments looks up.
            args.putBoolean("trackLocation", trackLocation);
            return this;
        }
    }
}
