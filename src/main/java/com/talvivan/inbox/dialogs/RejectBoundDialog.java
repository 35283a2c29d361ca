/*
 * Binds RejectDialog to the dialog_reject layout with the AndroidAnnotations view-notification
 * pattern. The builder stores the reject reasons in the arguments as a serializable list. onCreate
 * registers this fragment with its own notifier, copies that list into reasons and applies the
 * dialog style, all before the superclass creates the dialog. onViewCreated then triggers
 * onViewChanged, which finds the progress and content panels, the spinner, the description field
 * and the buttons, wires the buttons and calls refreshReasons. onDestroyView clears each view
 * reference.
 */
package com.talvivan.inbox.dialogs;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.network.dto.RejectReasonDTO;
import com.talvivan.inbox.sura.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.ArrayList;

public final class RejectBoundDialog
		extends RejectDialog
        implements HasViews, OnViewChangedListener {

    public static class RejectDialogBuilder
            extends FragmentBuilder<RejectDialogBuilder, RejectDialog> {

        public RejectDialog build() {
            RejectBoundDialog fragment = new RejectBoundDialog();
			fragment.setArguments(args);
            return fragment;
        }

        /**
         * The key must match the one readArguments looks up.
         */
        public RejectDialogBuilder withRejectReasons(ArrayList<RejectReasonDTO> rejectReasonsList) {
            args.putSerializable("rejectReasonsList", rejectReasonsList);
            return this;
        }
    }

    public static RejectDialogBuilder newBuilder() {
        return new RejectDialogBuilder();
    }

    private View rootView;
    private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();

    /**
     * Order matters: readArguments and setupDialog both run before super.onCreate, so reasons is
     * already set and setStyle applies when the dialog is built.
     */
    private void setupDelegate(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
		readArguments();
		setupDialog();
    }

    private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("rejectReasonsList")) {
				// Only reasons is filled here, not reasonLabels, so refreshReasons leaves the
				// spinner empty unless setReasons ran earlier.
				this.reasons = (ArrayList) bundle.getSerializable("rejectReasonsList");
			}
		}
	}

    @Override
    public void onViewChanged(HasViews viewFinder) {
        progressLayout = (LinearLayout) viewFinder.internalFindViewById(R.id.reject_dialog_progress_layout);
        contentLayout = (LinearLayout) viewFinder.internalFindViewById(R.id.reject_dialog_content_layout);
        reasonSpinner = (AppCompatSpinner) viewFinder.internalFindViewById(R.id.reject_dialog_reason_spinner);
        descriptionInput = (ExText) viewFinder.internalFindViewById(R.id.reject_dialog_description_edit_text);
        negativeButton = (ExButton) viewFinder.internalFindViewById(R.id.reject_dialog_neg_button);
        positiveButton = (ExButton) viewFinder.internalFindViewById(R.id.reject_dialog_pos_button);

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

        // Runs after the lookups because it writes to reasonSpinner.
        refreshReasons();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no root view is held, that is before onCreateView or after
        // onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so the registration in
        // setupDelegate lands only on this fragment's delegate.
        OnViewChangedNotifier previous = delegate.replaceNotifier(this.delegate);
        setupDelegate(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass view if there is one; otherwise dialog_reject is inflated without
        // attaching it to the container.
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_reject, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        rootView = null;
        progressLayout = null;
        contentLayout = null;
        reasonSpinner = null;
        descriptionInput = null;
        negativeButton = null;
        positiveButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.notifyViewChanged(this);
    }
}
