/*
 * Drives the server settings dialog, which switches between two panels: a URL form and a list of
 * server instances. The caller fills the list with setInstances, reacts to the listener's
 * onUrlSubmitted, onInstanceSelected and onCancel, and reflects validation progress through
 * showValidating, showValidateState and showInstancesError. A tap on a list row marks that row
 * alone as selected and stores its instance. onInstanceSelected later hands that instance to the
 * listener before dismissing. The view fields must already hold their views before any method that
 * touches them runs.
 */
package com.talvivan.inbox.dialogs;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.adapter.InstanceAdapter;
import com.talvivan.inbox.adapter.InstanceItem;
import com.talvivan.inbox.network.dto.InboxInstanceDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.utils.InboxHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InboxSettingsDialog extends BaseDialogFragment {

    ExLabel titleLabel;
    LinearLayout settingsLayout;
    ExButton cancelButton;
    ExButton changeInstanceButton;
    ExButton saveButton;
    LinearLayout instancesLayout;
    ExText urlInput;
    ExButton validateButton;

    LinearLayout progressLayout;
    RecyclerView instancesList;
    ExButton nextButton;
    ExButton selectInstanceButton;

    private InboxSettingsListener listener;
    /**
     * After setInstances, instances and instanceItems stay in the same order, with one item per
     * instance.
     */
    private List<InboxInstanceDTO> instances = new ArrayList<>();
    private List<InstanceItem> instanceItems = new ArrayList<>();
    private InstanceAdapter instanceAdapter;
    private InboxInstanceDTO selectedInstance;

    public void setListener(InboxSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Needs instancesList and progressLayout bound and a context attached, since it resizes and
     * fills the list immediately.
     */
    public void setInstances(List<InboxInstanceDTO> instances) {
        this.instances = instances;
        instanceItems = new ArrayList<>(this.instances.size());
        for (InboxInstanceDTO instance : this.instances) {
            InstanceItem item = new InstanceItem(instance);
            instanceItems.add(item);
        }

        // With up to three rows the list wraps its content. From four rows on it gets the fixed
        // dialog_content_height and scrolls: for example, 3 items wrap and 4 items take the fixed
        // height.
        if(instanceItems.size() < 4){
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) instancesList.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            instancesList.setLayoutParams(params);
        }else{
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) instancesList.getLayoutParams();
            params.height = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_content_height);
            instancesList.setLayoutParams(params);
        }

        progressLayout.setVisibility(View.VISIBLE);
        instanceAdapter = new InstanceAdapter(instanceItems, new InstanceAdapter.OnInstanceSelectListener() {
            @Override
            public void onInstanceSelected(InstanceItem item) {
                selectInstanceButton.setEnabled(true);
                selectInstanceButton.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));

                // Looks up the tapped item in this dialog's list. An item not in instanceItems
                // would give -1 and make get throw.
                int position = instanceItems.indexOf(item);
                for (InstanceItem i : instanceItems) {
                    i.setSelected(false);
                }
                instanceItems.get(position).setSelected(true);
                instanceAdapter.notifyDataSetChanged();

                selectedInstance = item.getInstance();
                // The stored instance is replaced by what InboxHelper returns for it, given the
                // whole item list.
                selectedInstance = InboxHelper.applyDefaultTalvivanUrl(instanceItems, selectedInstance);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        instancesList.setLayoutManager(layoutManager);
        instancesList.setItemAnimator(new DefaultItemAnimator());
        instancesList.setAdapter(instanceAdapter);
    }

    /**
     * setStyle only takes effect if it is called before the dialog is created.
     */
    void setupDialog() {
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    void initUrlInput() {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A saved base URL wins; with none, or an empty one, the DEFAULT_INBOX_URL string is
        // shown.
        String url = AppPreferences.getBaseUrl(getContext());
        if (!TextUtils.isEmpty(url)) {
            urlInput.setText(url);
        } else {
            urlInput.setText(getContext().getResources().getText(R.string.DEFAULT_INBOX_URL));
        }

        // The change-instance button appears only when the CHANGE_INSTANCE_ENABLED boolean
        // resource is true.
        boolean enabled = getContext().getResources().getBoolean(R.bool.CHANGE_INSTANCE_ENABLED);

        changeInstanceButton.setVisibility(enabled? View.VISIBLE : View.GONE);
    }

    void onBackClicked() {
        hideKeyboard();
        showSettingsView();
    }

    void onInstanceSelected() {
        // Without a listener nothing happens: the keyboard stays up and dismiss() is not called.
        if (listener != null) {
            hideKeyboard();
            listener.onInstanceSelected(selectedInstance);
            dismiss();
        }
    }

    /**
     * Closes without notifying the listener, unlike onCancelClicked.
     */
    void onDismissClicked() {
        dismiss();
    }

    /**
     * Without a listener, the keyboard stays up and the dialog stays open.
     */
    void onCancelClicked() {
        if (listener != null) {
            hideKeyboard();
            listener.onCancel();
            dismiss();
        }
    }

    void showInstancesView() {
        settingsLayout.setVisibility(View.GONE);
        instancesLayout.setVisibility(View.VISIBLE);
        titleLabel.setText(getContext().getString(R.string.inbox_settings_dialog_instances_title));
    }

    void onUrlConfirmed() {
        hideKeyboard();
        String url = urlInput.getText().toString().trim();
        if (!url.toLowerCase(Locale.ROOT).startsWith("http")) {
            url = "http://" + url;
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        listener.onUrlSubmitted(url);
    }

    public void showSettingsView() {
        settingsLayout.setVisibility(View.VISIBLE);
        instancesLayout.setVisibility(View.GONE);
        titleLabel.setText(getContext().getString(R.string.inbox_settings_title));
    }

    /**
     * Any view's window token in the dialog works; urlInput's token is used even while the
     * instance panel is showing.
     */
    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
    }

    /**
     * Locks both validate and next while a check runs; showValidateState undoes this.
     */
    public void showValidating() {
        validateButton.setText(getContext().getString(R.string.inbox_global_loading));
        validateButton.setEnabled(false);
        nextButton.setEnabled(false);
        nextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.light_grey));
    }

    public void showValidateState() {
        validateButton.setText(getContext().getString(R.string.inbox_settings_validate));
        validateButton.setEnabled(true);
        nextButton.setEnabled(true);
        nextButton.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
    }

    /**
     * Hides the progress panel and shows the error through showMessage's snackbar.
     */
    public void showInstancesError() {
        progressLayout.setVisibility(View.GONE);
        showMessage(getContext().getString(R.string.inbox_error_loading_instancces)).show();
    }

    public interface InboxSettingsListener {
        void onInstanceSelected(InboxInstanceDTO instance);
        void onUrlSubmitted(String url);
        void onCancel();
    }
}
