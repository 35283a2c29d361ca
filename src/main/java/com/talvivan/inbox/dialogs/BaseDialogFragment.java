/*
 * Shared base for the app's dialog fragments. It sizes the dialog window to a fixed width on every
 * resume, passes dismissal on to an optional external listener, and builds a styled snackbar
 * anchored inside the dialog. Subclasses call showMessage and then show the returned wrapper
 * themselves. They may override getDialogWidth to change the width that resizeDialog applies.
 */
package com.talvivan.inbox.dialogs;

import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.SnackbarWrapper;

public class BaseDialogFragment extends DialogFragment {

    protected DialogInterface.OnDismissListener dismissListener;

    /**
     * Anchors the snackbar on the first child of the window's content frame, so the dialog's view
     * must already be attached. The wrapper is configured but not shown, so the caller has to call
     * show() on it.
     */
    protected SnackbarWrapper showMessage(String message) {
        FrameLayout rootView = (FrameLayout) getDialog().getWindow()
                .getDecorView().findViewById(android.R.id.content);
        SnackbarWrapper snackbarWrapper = new SnackbarWrapper(rootView.getChildAt(0));
        snackbarWrapper.setDuration(Snackbar.LENGTH_LONG)
                .setMessage(message)
                .setTextColor(R.color.white)
                .setBackgroundColor(R.color.reject_primary);
        return snackbarWrapper;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public int getDialogWidth(){
        return getResources().getDimensionPixelSize(R.dimen.custom_dialog_width);
    }

    /**
     * With no dialog yet nothing happens; the width comes from getDialogWidth and the height wraps
     * the content.
     */
    protected void resizeDialog() {
        if (getDialog() != null) {
            try {
                // Fijar el tamaño del diálogo
                WindowManager.LayoutParams windowParams = getDialog().getWindow().getAttributes();
                windowParams.width = getDialogWidth();
                windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT; // Mantener la altura ajustable si es necesario
                getDialog().getWindow().setAttributes(windowParams);

            } catch (Exception e) {
                // Any failure while reading or applying the window attributes is logged and closes
                // the dialog, instead of leaving it at an unchecked size.
                Log.e(this.getClass().getCanonicalName(), e.getLocalizedMessage());
                dismiss(); // Cerrar el diálogo si ocurre un error
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume, not only the first.
        resizeDialog();
    }
}
