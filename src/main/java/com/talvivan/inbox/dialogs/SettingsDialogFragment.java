/*
 * Concrete InboxSettingsDialog that inflates dialog_settings, finds its widgets once the view
 * exists and routes their clicks to the inherited handlers. onCreate puts this fragment's own
 * notifier in place and registers the fragment with it. It also calls setupDialog, and all of this
 * happens before the superclass runs. onViewCreated then fires that notifier, which calls
 * onViewChanged to assign the view fields, attach listeners and run initUrlInput. onDestroyView
 * clears the root and every bound field. Instances come from builder(), which hands the builder's
 * argument bundle to the new fragment.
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

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SettingsDialogFragment extends InboxSettingsDialog implements HasViews, OnViewChangedListener {
    /**
     * The root view of the dialog.
     */
    private View contentLayout;

    /**
     * Notifies the registered listeners once the views of this fragment are available.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    /**
     * Runs from onCreate while lifecycleHelper is the current static notifier, so the register
     * call attaches this fragment to its own notifier. setupDialog therefore runs before
     * super.onCreate and before any view exists.
     */
    private void afterFragmentInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.setupDialog();
    }

    /**
     * Creation entry point; build returns a SettingsDialogFragment typed as InboxSettingsDialog.
     */
    public static SettingsDialogBuilder builder() {
        return new SettingsDialogBuilder();
    }

    @Override
    public void onViewChanged(HasViews fragment) {
        // Each lookup goes through internalFindViewById, so every field here is null when
        // contentLayout is not set; the null checks below skip the listener for any view that was
        // not found.
        titleLabel = (ExLabel)fragment.internalFindViewById(R.id.settings_dialog_title);
        settingsLayout = (LinearLayout)fragment.internalFindViewById(R.id.settings_menu_layout);
        cancelButton = (ExButton)fragment.internalFindViewById(R.id.settings_dialog_install_certificate_button);
        changeInstanceButton = (ExButton)fragment.internalFindViewById(R.id.settings_dialog_instances_button);
        saveButton= (ExButton)fragment.internalFindViewById(R.id.settings_dialog_close_button);
        instancesLayout = (LinearLayout)fragment.internalFindViewById(R.id.settings_dialog_instances_root_layout);
        urlInput = (ExText)fragment.internalFindViewById(R.id.settings_url_edit_text);
        validateButton = (ExButton)fragment.internalFindViewById(R.id.settings_validate_url_button);
        progressLayout = (LinearLayout)fragment.internalFindViewById(R.id.settings_dialog_instances_layout);
        instancesList = (RecyclerView)fragment.internalFindViewById(R.id.settings_instances_list);
        nextButton = (ExButton)fragment.internalFindViewById(R.id.settings_dialog_neg_button);
        selectInstanceButton = (ExButton)fragment.internalFindViewById(R.id.settings_dialog_pos_button);

        // Field names and ids differ: nextButton uses the neg_button id and calls onBackClicked,
        // selectInstanceButton uses pos_button, and saveButton uses close_button.
        if(nextButton != null) {
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClicked();
                }
            });
        }

        if(selectInstanceButton != null) {
            selectInstanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onInstanceSelected();
                }
            });
        }

        if(saveButton != null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDismissClicked();
                }
            });
        }

        if(cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancelClicked();
                }
            });
        }

        if(changeInstanceButton != null) {
            changeInstanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInstancesView();
                }
            });
        }

        if(validateButton != null) {
            validateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUrlConfirmed();
                }
            });
        }

        // Runs last, after every field above has been assigned and every listener attached, so it
        // sees urlInput and the other bound views.
        initUrlInput();


    }
    /**
     * Returns null instead of searching before onCreateView and after onDestroyView, when
     * contentLayout is null.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentLayout == null)? null: contentLayout.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Use this fragment's notifier while initialising, then restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.lifecycleHelper);
        // Must precede super.onCreate so the listener registration and dialog setup are done when
        // the superclass runs; restoring the previous notifier afterwards keeps other fragments
        // from registering on lifecycleHelper.
        afterFragmentInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; dialog_settings is inflated only when it returns
        // null, with attachToRoot false because the fragment manager adds the view itself.
        contentLayout = super.onCreateView(inflater, container, savedInstanceState);
        if (contentLayout == null) {
            contentLayout = inflater.inflate(R.layout.dialog_settings, container, false);
        }

        return contentLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view bound in onViewChanged is nulled here and rebound on the next onViewCreated;
        // a field added there should also be cleared here.
        this.contentLayout = null;
        titleLabel = null;
        settingsLayout = null;
        cancelButton = null;
        changeInstanceButton = null;
        saveButton = null;
        instancesLayout = null;
        urlInput = null;
        validateButton = null;
        progressLayout = null;
        instancesList = null;
        nextButton = null;
        selectInstanceButton = null;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment now that the root view exists, so the lookups
        // above can find their ids.
        this.lifecycleHelper.notifyViewChanged((HasViews) this);
    }

    public static class SettingsDialogBuilder extends FragmentBuilder<SettingsDialogBuilder,InboxSettingsDialog> {
        @Override
        public InboxSettingsDialog build() {
            // This builder declares no setters of its own; build only creates the concrete
            // fragment and passes it whatever arguments the base builder collected.
            final SettingsDialogFragment ret_ = new SettingsDialogFragment();
            ret_.setArguments(this.args);
            return ret_;
        }
    }
}
