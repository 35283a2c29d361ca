package com.talvivan.inbox.dialogs;

import android.view.View;
import android.view.Window;

import com.normeno.chocolib.widget.ExButton;
import com.talvivan.inbox.network.type.LoginType;
import com.talvivan.inbox.sura.R;

import java.util.ArrayList;

/**
 * Dialog para seleccionar un tipo de firma.
 */
public class SignTypeDialog extends BaseDialogFragment {

    /**
     * Listener para recibir los eventos de esta Diálogo.
     */

    SignTypeListener listener;

    /**
     * Variable con los tipos de firma disponibles.
     */

    ArrayList<LoginType> availableTypes;

    /**
     * Botón para seleccionar firma con certificado.
     */

    ExButton certificateButton;

    /**
     * Botón para seleccionar firma digitalizada.
     */

    ExButton digitalizedButton;

    /**
     * Botón para seleccionar firma con Fortress.
     */
    ExButton fortressButton;

    /**
     * Botón para cancelar el diálogo.
     */

    ExButton closeButton;

    /**
     * Establece el listener para recibir eventos del Diálogo.
     * @param listener Eventos del dialogo.
     * @see SignTypeListener
     */

    public void setListener(SignTypeListener listener) {
        // Held only in this field, not in the arguments, so a recreated dialog has no listener
        // until this is called again.
        this.listener = listener;
    }

    /**
     * Aplica el estilo a aplicar para este diálogo.
     */
    void configureDialog() {
        // Must run before the dialog is created; the subclass calls it from onCreate.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    /**
     * Actualiza la visibilidad de los botónes en función de los tipos de firma disponibles.
     */

    void updateButtonVisibility() {
        // requestFeature must be called before the dialog's content is set, which DialogFragment
        // does after the view is created.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // availableTypes must be set through the arguments; a button shows only when its type is
        // in the list, so an empty list hides all three.
        if (availableTypes.contains(LoginType.PLATFORM)) {
            certificateButton.setVisibility(View.VISIBLE);
        } else {
            certificateButton.setVisibility(View.GONE);
        }
        if (availableTypes.contains(LoginType.PLATFORM_DIGITALIZED)) {
            digitalizedButton.setVisibility(View.VISIBLE);
        } else {
            digitalizedButton.setVisibility(View.GONE);
        }
        if (availableTypes.contains(LoginType.FORTRESS)) {
            fortressButton.setVisibility(View.VISIBLE);
        } else {
            fortressButton.setVisibility(View.GONE);
        }
    }

    /**
     * Método invocado cuando se pulsa en el botón de seleccionar firma con certificado.
     */

    void onCertificateClicked() {
        // The dialog is dismissed before the listener runs; a listener must have been set or this
        // throws NullPointerException.
        dismiss();
        listener.onCertificateSelected();
    }
    /**
     * Método invocado cuando se pulsa en el botón de seleccionar firma digitalizada.
     */
    void onDigitalizedClicked() {
        dismiss();
        listener.onDigitalizedSelected();
    }
    /**
     * Método invocado cuando se pulsa en el botón de seleccionar firma con Fortress.
     */

    void onFortressClicked() {
        dismiss();
        listener.onFortressSelected();
    }
    /**
     * Método invocado cuando se pulsa en el botón de cerrar el diálogo.
     */

    void onCloseClicked() {
        dismiss();
    }
    /**
     * Listener de eventos del Diálogo.
     */
    public interface SignTypeListener {

        /**
         * Se ha seleccionado firma con certificado.
         */

        void onCertificateSelected();

        /**
         * Se ha seleccionado firma digitalizada.
         */

        void onDigitalizedSelected();

        /**
         * Se ha seleccionado firma con Fortress.
         */

        void onFortressSelected();
    }
}
