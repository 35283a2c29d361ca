/*
 * Binds the CAN dialog to the dialog_nfc_can layout through the AndroidAnnotations
 * view-notification pattern. A builder stores an optional previous CAN in the arguments, and
 * onCreate registers this fragment with its own notifier and copies that value into can.
 * onViewCreated then triggers onViewChanged, which looks up the views, wires the two buttons to
 * the parent's handlers and finally runs initViews. onDestroyView drops every view reference so
 * that none outlives the view.
 */
package com.talvivan.inbox.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.sura.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CanNfcDialog
		extends CanDialog
        implements HasViews, OnViewChangedListener {

    /**
     * build returns the parent type, so callers only see CanDialog. The argument key must match
     * the one readArguments reads.
     */
    public static class CanNfcDialogBuilder
            extends FragmentBuilder<CanNfcDialogBuilder, CanDialog> {

        public CanDialog build() {
            CanNfcDialog fragment = new CanNfcDialog();
			fragment.setArguments(args);
            return fragment;
        }

        public CanNfcDialogBuilder withPreviousCan(String previousCan) {
            args.putString("previousCan", previousCan);
            return this;
        }
    }

    public static CanNfcDialogBuilder newBuilder() {
        return new CanNfcDialogBuilder();
    }

    private View rootView;
    private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

    /**
     * The saved-state bundle is ignored; the prefill comes only from the fragment arguments.
     */
    private void setupDelegate(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
		readArguments();
    }

    private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("previousCan")) {
				this.can = bundle.getString("previousCan");
			}
		}
	}

    @Override
    public void onViewChanged(HasViews viewFinder) {
        canInput = (ExText) viewFinder.internalFindViewById(R.id.dialog_can);
        continueButton = (ExButton) viewFinder.internalFindViewById(R.id.dialog_can_nfc_continue);
        cancelButton = (ExButton) viewFinder.internalFindViewById(R.id.dialog_can_nfc_cancel);
        introduceLayout = (LinearLayout) viewFinder.internalFindViewById(R.id.can_introduce);
        waitLayout = (LinearLayout) viewFinder.internalFindViewById(R.id.can_wait);

        // Each button is wired only if the layout contains it. initViews runs last because it
        // writes into canInput.
        if (continueButton != null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onContinueClicked();
                }
            });
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClicked();
                }
            });
        }

        initViews();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no root view is held.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static replaceNotifier installs this fragment's notifier, so that
        // registerOnViewChangedListener inside setupDelegate attaches to it. The previous notifier
        // is restored after super.onCreate.
        OnViewChangedNotifier previous = delegate.replaceNotifier(this.delegate);
        setupDelegate(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass view if there is one; otherwise dialog_nfc_can is inflated without
        // attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_nfc_can, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rootView = null;
        canInput = null;
        continueButton = null;
        cancelButton = null;
        introduceLayout = null;
        waitLayout = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.notifyViewChanged(this);
    }
}
