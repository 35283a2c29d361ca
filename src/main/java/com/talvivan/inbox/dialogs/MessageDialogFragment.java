/*
 * Connects MessageDialog to the dialog_custom layout and to its fragment arguments. In onCreate,
 * with this fragment's notifier current, initialize registers the fragment, reads the
 * isProgressDialog, title, message and redStyle arguments and applies the style. onCreateView
 * stores the root view. onViewCreated fires the notifier, so onViewChanged finds the five views
 * and calls bindViews, which applies the stored values and any buttons set earlier. onDestroyView
 * clears the root and the view fields, and the builder writes the argument keys that readArguments
 * reads.
 */
package com.talvivan.inbox.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.sura.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageDialogFragment extends MessageDialog implements HasViews, OnViewChangedListener {
    /**
     * Collects this fragment as the view-change listener during onCreate; notifying it calls
     * onViewChanged.
     */
    private final OnViewChangedNotifier presenter = new OnViewChangedNotifier();
    private View rootView;

    @Override
    public void onViewChanged(final HasViews finder) {
        this.titleLabel = ((ExLabel) finder.internalFindViewById(R.id.custom_dialog_title));
        this.messageLabel = ((ExLabel) finder.internalFindViewById(R.id.custom_dialog_message));
        this.progressBar = ((ProgressBar) finder.internalFindViewById(R.id.custom_dialog_progress_bar));
        // primaryButton is bound to the negative-button id and secondaryButton to the
        // positive-button id.
        this.primaryButton = ((ExButton) finder.internalFindViewById(R.id.custom_dialog_negative_button));
        this.secondaryButton = ((ExButton) finder.internalFindViewById(R.id.custom_dialog_positive_button));
        // Runs once all five views are assigned, since bindViews uses each of them without a null
        // check.
        bindViews();
    }

    @Override
    public <T extends View> T internalFindViewById(final int id) {
        // Null before onCreateView and after onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in initialize reaches presenter only while it is current; the old
        // notifier is restored after super.onCreate.
        final OnViewChangedNotifier previousReceiver = OnViewChangedNotifier.replaceNotifier(presenter);
        // Runs before super.onCreate so the arguments are read and the style is set before the
        // dialog is created.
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
            rootView = inflater.inflate(R.layout.dialog_custom, viewGroup, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Button texts and listeners survive here because they live in MessageDialog's own fields,
        // not in the views.
        super.onDestroyView();
        rootView = null;
        this.titleLabel = null;
        this.messageLabel = null;
        this.progressBar = null;
        this.primaryButton = null;
        this.secondaryButton = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // rootView must already be set, or every lookup in onViewChanged returns null.
        presenter.notifyViewChanged((HasViews) this);
    }

    private void initialize(final Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        readArguments();
        applyDialogStyle();
    }

    public static MessageDialogBuilder newInstance() {
        return new MessageDialogBuilder();
    }

    private void readArguments() {
        final Bundle arguments = getArguments();
        // Missing keys keep the defaults: no progress bar, no red style, and null title and
        // message, which bindViews leaves unset.
        if (arguments != null) {
            if (arguments.containsKey("isProgressDialog")) {
                this.isProgressDialog = arguments.getBoolean("isProgressDialog");
            }
            if (arguments.containsKey("title")) {
                this.title = arguments.getString("title");
            }
            if (arguments.containsKey("message")) {
                this.message = arguments.getString("message");
            }
            if (arguments.containsKey("redStyle")) {
                this.redStyle = arguments.getBoolean("redStyle");
            }
        }
    }

    public static class MessageDialogBuilder extends FragmentBuilder<MessageDialogBuilder, MessageDialog> {
        public MessageDialog build() {
            // Always builds this subclass, with the builder's bundle as arguments.
            final MessageDialogFragment messageDialogFragment = new MessageDialogFragment();
            messageDialogFragment.setArguments(args);
            return messageDialogFragment;
        }

        public MessageDialogBuilder setTitle(final String title) {
            // The key names in these setters have to match those in readArguments.
            args.putString("title", title);
            return this;
        }

        public MessageDialogBuilder setProgressDialog(final boolean isProgressDialog) {
            args.putBoolean("isProgressDialog", isProgressDialog);
            return this;
        }

        public MessageDialogBuilder setMessage(final String message) {
            args.putString("message", message);
            return this;
        }

        public MessageDialogBuilder setRedStyle(final boolean redStyle) {
            args.putBoolean("redStyle", redStyle);
            return this;
        }
    }
}
