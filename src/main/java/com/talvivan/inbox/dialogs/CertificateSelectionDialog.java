/*
 * Lets the user pick one signing certificate from a list, entering a password when that
 * certificate's signer config asks for one, or turn to the keychain or a smartcard instead; the
 * outcome goes to a CertificateListener. The fragment subclass fills the view fields and calls
 * setupViews, which sets the title, buttons and password Done key and then calls showCertificates.
 * showCertificates rebuilds the row list, and setupAdapter attaches it to the RecyclerView; a row
 * click records selectedCertificate and shows or hides the password area. The positive button or
 * the Done key then passes both to the listener. showAsFragment picks inline display or a modal
 * dialog that closes itself after a choice.
 */
package com.talvivan.inbox.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.adapter.SelectableItem;
import com.talvivan.inbox.adapter.SelectableItemAdapter;
import com.talvivan.inbox.sura.R;
import com.talvivan.lib.signing.keystore.SignatureRequest;

import java.util.ArrayList;
import java.util.List;

public class CertificateSelectionDialog extends BaseDialogFragment {

    protected String title;
    /**
     * When true the view is shown inline: no dialog window, the title and cancel button are
     * hidden, and the fragment does not dismiss itself after a choice.
     */
    protected boolean showAsFragment;

    protected ExLabel titleLabel;

    protected LinearLayout listLayout;

    protected LinearLayout buttonLayout;

    protected RecyclerView certificateList;

    protected LinearLayout passwordLayout;

    protected ExText passwordField;

    protected ExButton negativeButton;

    protected ExButton positiveButton;

    protected ExLabel keychainButton;

    protected ExLabel smartcardButton;

    protected LinearLayout dnieLayout;

    CertificateListener listener;
    /**
     * May be set before the views exist; showCertificates then only keeps it and setupViews shows
     * it later.
     */
    List<SignatureRequest> certificates;

    /**
     * Rebuilt on each showCertificates call; the row-select callback reads this field, so it
     * always indexes the latest list.
     */
    protected List<SelectableItem> items;
    protected SelectableItemAdapter adapter;
    /**
     * Stays null until a non-keychain row is clicked; keychain rows never change it.
     */
    protected SignatureRequest selectedCertificate;

    /**
     * Below this row count the list wraps its content; at this count or above, the height from the
     * layout is kept.
     */
    protected final int visibleItemLimit = 5;

    public interface CertificateListener {
        void onCertificateSelected(SignatureRequest document, String password);

        void onKeychainSelected();

        void onSmartcardSelected();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the fragment subclass the arguments are read before this method runs, so
        // showAsFragment is already known here. setShowsDialog(false) puts the view in the host
        // layout instead of in a dialog window.
        this.setShowsDialog(!showAsFragment);
    }

    public void setListener(CertificateListener listener) {
        this.listener = listener;
    }

    public void setCertificates(List<SignatureRequest> certificates) {
        // Only stores the list; unlike showCertificates it redraws nothing.
        this.certificates = certificates;
    }

    public void showCertificates(List<SignatureRequest> certificates) {
        this.certificates = certificates;
        // A null list, or views not yet bound, leaves the screen untouched while the list is still
        // kept.
        if (this.certificates != null && listLayout != null && buttonLayout != null && certificateList != null) {
            listLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);


            items = new ArrayList<>();
            for (SignatureRequest certificate : this.certificates) {
                SelectableItem certItem = new SelectableItem(certificate);
                items.add(certItem);
            }

            // detect if we need a fixed size or dynamic one should be used instead
            if (items.size() < visibleItemLimit) {
                // Example: 3 certificates give 3 < 5, so the height becomes WRAP_CONTENT, while 7
                // keep the layout's height. No branch here sets the height back, so a longer list
                // shown after a short one also wraps.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) certificateList.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                certificateList.setLayoutParams(params);
            }

            setupAdapter();
        }
    }

    void onNegativeClicked() {
        this.dismiss();
    }

    void applyDialogStyle() {
        this.setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    void setupViews() {
        // Inline mode hides the title and cancel button. Dialog mode changes them only when a
        // dialog exists, and there it also stops the back key and outside touches from cancelling
        // the dialog.
        if (showAsFragment) {
            titleLabel.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            if (this.getDialog() != null) {
                this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                this.setCancelable(false);
                titleLabel.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
            }
        }

        titleLabel.setText(title);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the keyboard confirms with the typed password; returning false lets the
                // editor's own handling go on.
                if (actionId == EditorInfo.IME_ACTION_DONE) confirmPassword();
                return false;
            }
        });

        boolean dnieOn = getContext().getResources().getBoolean(R.bool.DNIE_ENABLED);
        dnieLayout.setVisibility(dnieOn ? View.VISIBLE : View.GONE);

        // Shows any list supplied before the views existed; in the fragment subclass this call is
        // posted to the UI thread.
        showCertificates(certificates);
    }

    void setupAdapter() {
        // The adapter and its select callback are made once and reused, and later calls only hand
        // over the new items. The layout manager, animator and adapter are set on the RecyclerView
        // on every call.
        if (adapter == null) {
            adapter = new SelectableItemAdapter(items, new SelectableItemAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelected(SelectableItem item) {
                    boolean shouldShowPassword = false;
                    // A password is asked for when the signer config requires one (isAvailable:
                    // the .p12 provider) or its mode is "smartcard". A null signer config means no
                    // password.
                    if (item.getDocument().getSignerConfig() != null &&
                            (item.getDocument().getSignerConfig().isAvailable() || item.getDocument().getSignerConfig().getType().equals("smartcard"))) {
                        shouldShowPassword = true;
                    }

                    // When a password is needed the field is cleared and focused and the soft
                    // keyboard is forced open. Otherwise the area is hidden and cleared, and that
                    // hidden state is what makes onPositiveClicked send null.
                    if (shouldShowPassword) {
                        passwordLayout.setVisibility(View.VISIBLE);
                        passwordField.setText("");
                        passwordField.requestFocus();
                        passwordField.requestLayout();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                    } else {
                        passwordLayout.setVisibility(View.GONE);
                        passwordField.setText("");
                    }

                    // Any row click, keychain rows included, enables and recolours the positive
                    // button.
                    positiveButton.setEnabled(true);
                    positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.primary));

                    int itemIndex = items.indexOf(item);
                    // Every row is cleared first so that at most one stays selected.
                    for (SelectableItem certificate : items) {
                        certificate.setSelected(false);
                    }

                    // A keychain row goes straight to the listener without being marked or stored,
                    // so selectedCertificate keeps its previous value.
                    if (item.isKeychain()) {
                        listener.onKeychainSelected();
                    } else {
                        items.get(itemIndex).setSelected(true);
                        adapter.notifyDataSetChanged();
                        selectedCertificate = item.getDocument();
                    }
                }
            });
        } else {
            adapter.setItems(items);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        certificateList.setLayoutManager(layoutManager);
        certificateList.setItemAnimator(new DefaultItemAnimator());
        certificateList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // smart card button clicked
    void onSmartcardClicked() {
        if (listener != null) {
            listener.onSmartcardSelected();
        }
    }

    /**
     * With no listener nothing happens; in dialog mode the dialog closes after the keychain
     * hand-off, while inline it stays.
     */
    void onKeychainClicked() {
        if (listener != null) {
            listener.onKeychainSelected();

            if (!showAsFragment) {
                this.dismiss();
            }
        }
    }

    /**
     * The keyboard is hidden first. A password is sent only while the password area is visible and
     * null otherwise, so the listener can tell a certificate with no password from an empty one.
     */
    void onPositiveClicked() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            listener.onCertificateSelected(selectedCertificate, passwordField.getText().toString());
        } else {
            listener.onCertificateSelected(selectedCertificate, null);
        }

        if (!showAsFragment) {
            this.dismiss();
        }
    }

    /**
     * Reached from the Done key; unlike onPositiveClicked it always sends the field's text and
     * skips the call when no listener is set.
     */
    protected void confirmPassword() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        if (listener != null) {
            listener.onCertificateSelected(selectedCertificate, passwordField.getText().toString());
        }

        if (!showAsFragment) {
            this.dismiss();
        }
    }
}
