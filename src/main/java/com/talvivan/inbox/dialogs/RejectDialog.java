/*
 * Holds the reject dialog's state: a progress panel shown while the reasons load, a content panel
 * with a reason spinner and a free-text description, and a listener that receives the chosen
 * reason and text. setReasons fills the spinner with each reason's label in list order, so a
 * spinner position is also an index into reasons. showContent and cancelLoading end the loading
 * state.
 */
package com.talvivan.inbox.dialogs;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExText;
import com.talvivan.inbox.network.dto.RejectReasonDTO;
import com.talvivan.inbox.sura.R;

import java.util.ArrayList;
import java.util.List;

public class RejectDialog extends BaseDialogFragment {

    LinearLayout progressLayout;
    LinearLayout contentLayout;
    AppCompatSpinner reasonSpinner;
    ExText descriptionInput;
    ExButton negativeButton;
    ExButton positiveButton;

    RejectListener listener;
    ArrayList<RejectReasonDTO> reasons;
    List<String> reasonLabels;

    public void setListener(RejectListener listener) {
        this.listener = listener;
    }

    /**
     * Needs reasonSpinner bound and a context attached, since it installs the adapter straight
     * away.
     */
    public void setReasons(ArrayList<RejectReasonDTO> reasons) {
        this.reasons = reasons;
        this.reasonLabels = new ArrayList<>(reasons.size());
        for (RejectReasonDTO reason : reasons) {
            reasonLabels.add(reason.getReason());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_reject_reason, reasonLabels);
        adapter.setDropDownViewResource(R.layout.spinner_reject_reason);
        reasonSpinner.setAdapter(adapter);
    }

    /**
     * Applies only if it is set before the dialog is created.
     */
    void setupDialog() {
        setStyle(STYLE_NO_TITLE, R.style.RejectDialogTheme);
    }

    void refreshReasons() {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (reasonLabels != null) {
            // Rebuilds the labels from reasons, so a view recreated after setReasons shows the
            // same list again.
            reasonLabels = new ArrayList<>(reasons.size());
            for (RejectReasonDTO reason : reasons) {
                reasonLabels.add(reason.getReason());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_reject_reason, reasonLabels);
            adapter.setDropDownViewResource(R.layout.spinner_reject_reason);
            reasonSpinner.setAdapter(adapter);
        }
    }

    void onNegativeClicked() {
        dismiss();
    }

    /**
     * Confirm does not dismiss; the listener decides. getSelectedItemPosition is -1 on an empty
     * spinner, so reasons must hold at least one entry here.
     */
    void onConfirmClicked() {
        if (listener != null) {
            int reasonIndex = reasonSpinner.getSelectedItemPosition();
            RejectReasonDTO reasonDTO = reasons.get(reasonIndex);
            String description = descriptionInput.getText().toString();
            listener.onReject(reasonDTO, description);
        }
    }

    public void showContent() {
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The reasons could not be loaded: stops the progress and closes the dialog.
     */
    public void cancelLoading() {
        progressLayout.setVisibility(View.GONE);
        dismiss();
    }

    public interface RejectListener {
        void onReject(RejectReasonDTO reason, String description);
    }
}
