/*
 * Adapts the parent certificate dialog to smart cards by tying errorLabel's visibility to whether
 * the certificate list is empty and by swapping its text in NFC mode. setCertificates can be
 * called before or after the views are bound: an early call only reaches the parent, and
 * setupViews later replays the stored list so the label catches up. openSmartcardInfo leaves the
 * app for an external page on compatible cards, and both button handlers defer wholly to the
 * parent.
 */
package com.talvivan.inbox.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.sura.R;
import com.talvivan.lib.signing.keystore.SignatureRequest;

import java.util.List;

/**
 * Certificate selection dialog with an optional NFC mode; shows an error label when there are no
 * certificates and a link to compatible smart cards.
 */
public class SmartcardCertificateDialog extends CertificateSelectionDialog {

    /**
     * Indica si está habilitado el NFC.
     */
    boolean nfcEnabled;

    /**
     * Botón que abre la información de las tarjetas inteligentes compatibles.
     */

    ExLabel nfcHintLabel;

    /**
     * Mensaje de error en el diálogo.
     */

    ExLabel errorLabel;

    /**
     * Título de la selección de certificado.
     */

    ExLabel certificateSelectionLabel;

    /**
     * Título del diálogo.
     */

    ExLabel selectionTitleLabel;

    /**
     * Layout que contiene la lista de certificados.
     *
     * @see #selectionCertificateList
     */

    LinearLayout selectionListLayout;
    /**
     * Layout que contiene lo botones.
     */
    LinearLayout selectionButtonLayout;

    /**
     * Lista de certificados.
     *
     * @see #selectionListLayout
     */

    RecyclerView selectionCertificateList;

    /**
     * Layout con el campo para introducir la contraseña.
     */

    LinearLayout selectionPasswordLayout;

    /**
     * Texto del campo para introducir la contraseña.
     *
     * @see #selectionPasswordLayout
     */

    ExText passwordEditText;

    /**
     * Botón negativo.
     */

    ExButton negButton;

    /**
     * Botón positivo.
     */
    ExButton posButton;

    /**
     * Establece los certificados a mostrar en el Diálogo.
     *
     * @param signatureRequests Certificados a mostrar.
     * @see SignatureRequest
     */

    @Override
    public void setCertificates(List<SignatureRequest> signatureRequests) {
        // The parent call runs first on every path, including the early return below.
        super.setCertificates(signatureRequests);
        // Before the views are bound setupViews applies this; signatureRequests must be non-null.
        if (errorLabel == null) {
            return;
        }
        // An empty list shows the label and any non-empty list hides it with GONE, so it takes no
        // layout space; e.g. zero certificates shows it, one hides it.
        if (signatureRequests.isEmpty()) {
            errorLabel.setVisibility(View.VISIBLE);
        } else {
            errorLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Método invocado cuando se pulsa el botón negativo.
     */

    @Override
    void onNegativeClicked() {
        // Adds nothing to the parent's negative action.
        super.onNegativeClicked();
    }

    /**
     * Aplica el estilo del Dialog.
     */

    @Override
    void applyDialogStyle() {
        // STYLE_NO_TITLE drops the framework title bar; setStyle only takes effect if it runs
        // before the dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    /**
     * Configura la vista.
     */

    @Override
    void setupViews() {
        // Must run before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        titleLabel.setText(title);

        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the Done action confirms; returning false leaves the action unconsumed so
                // the field's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmPassword();
                }
                return false;
            }
        });

        // nfcEnabled comes from the arguments, read in onCreate before the view exists; in NFC
        // mode the hint is hidden and the error label gets the NFC message.
        if (nfcEnabled) {
            nfcHintLabel.setVisibility(View.GONE);
            // Only the text changes here; whether the label shows still depends on
            // setCertificates, so the NFC message appears only when the list is empty.
            errorLabel.setText(getContext().getResources().getString(R.string.inbox_nfc_error));
        }

        // Shows a list handed in through setCertificates before the views existed.
        if (certificates != null) {
            // This call now finds errorLabel bound and applies the visibility rule; it also passes
            // the list through the parent's setCertificates a second time.
            setCertificates(certificates);
            // Receives the same list that was just applied above, so the list and the error label
            // reflect one state.
            showCertificates(certificates);
        }

    }

    /**
     * Método invocado cuando se pulsa el botón positivo.
     */

    @Override
    void onPositiveClicked() {
        // Adds nothing to the parent's positive action.
        super.onPositiveClicked();
    }

    /**
     * Abre una URL y muestra las tarjetas inteligentes compatibles.
     */
    void openSmartcardInfo() {
        // Throws ActivityNotFoundException if no installed app can open the URL.
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.inbox_smartcard_compatible_url)));
        // ACTION_VIEW lets the system choose an app, normally a browser, for the URL held in the
        // inbox_smartcard_compatible_url string.
        getContext().startActivity(browse);
    }
}
