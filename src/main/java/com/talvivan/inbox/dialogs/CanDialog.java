/*
 * Holds the CAN entry dialog's state and button handling: a value prefilled into canInput, a
 * submitted flag, and a listener that receives either the entered text or a cancellation. The
 * bound subclass supplies the views and calls initViews and the click handlers.
 */
package com.talvivan.inbox.dialogs;

import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExText;
import com.talvivan.lib.util.FileNameUtil;

public class CanDialog extends BaseDialogFragment {

    ExText canInput;
    ExButton continueButton;
    ExButton cancelButton;
    LinearLayout introduceLayout;
    LinearLayout waitLayout;

    private CanListener listener;
    String can;
    private boolean submitted;

    public void setListener(CanListener listener) {
        this.listener = listener;
    }

    void initViews() {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (FileNameUtil.isNotEmpty(can)) {
            canInput.setText(can);
        }

        // Back press and outside taps do not close the dialog; in this class only onCancelClicked
        // calls dismiss.
        setCancelable(false);
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    void onContinueClicked() {
        // An empty entry or a missing listener leaves the form untouched. Otherwise the form is
        // swapped for the wait layout before onSubmit runs, and submitted stays true until
        // setSubmitted resets it.
        String can = canInput.getText().toString();
        if (listener != null && FileNameUtil.isNotEmpty(can)) {
            submitted = true;
            continueButton.setVisibility(View.GONE);
            introduceLayout.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            listener.onSubmit(can);
        }
    }

    void onCancelClicked() {
        if (listener != null) {
            // The listener is notified before dismiss() runs.
            listener.onCancel();
        }
        dismiss();
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public interface CanListener {
        void onSubmit(String can);
        void onCancel();
    }
}
