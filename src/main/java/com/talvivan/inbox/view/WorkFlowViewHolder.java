/*
 * Fills one row of a workflow history list from a UserWorkFlowDTO: the constructor looks up the
 * five labels once, and bind writes the date, user, status text and status color into them each
 * time the row is reused. The status string chooses the branch. Only a returned document shows the
 * reason and explanation labels, and bind hides them first so a recycled row never keeps old
 * rejection text.
 */
package com.talvivan.inbox.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.network.dto.UserWorkFlowDTO;
import com.talvivan.inbox.sura.R;

public class WorkFlowViewHolder extends RecyclerView.ViewHolder{
    private ExLabel dateLabel;
    private ExLabel userLabel;
    private ExLabel stateLabel;
    private ExLabel rejectReasonLabel;
    private ExLabel rejectExplanationLabel;
    /**
     * Used for date formatting and color lookup in bind. The labels are found in the view passed
     * to the constructor, not through this context.
     */
    private final Context context;

    public WorkFlowViewHolder(Context context, View view) {
        super(view);
        this.context = context;
        this.dateLabel = (ExLabel) view.findViewById(R.id.view_status_date);
        this.userLabel = (ExLabel) view.findViewById(R.id.view_status_user);
        this.stateLabel = (ExLabel) view.findViewById(R.id.view_status_state);
        this.rejectReasonLabel = (ExLabel) view.findViewById(R.id.view_status_reject_reason);
        this.rejectExplanationLabel = (ExLabel)view.findViewById(R.id.view_status_reject_explanation);

    }

    /**
     * The timestamp is in milliseconds since the epoch, as DateUtils expects. The flags give a
     * numeric date with year plus the time, laid out by the context's locale.
     */
    private String formatDate(long timestamp){
        return DateUtils.formatDateTime(context, timestamp, DateUtils.FORMAT_SHOW_TIME |
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR |
                DateUtils.FORMAT_NUMERIC_DATE);
    }

    public void bind(UserWorkFlowDTO flowDTO) {
        this.dateLabel.setText(formatDate(flowDTO.getTimestamp()));
        this.userLabel.setText(flowDTO.getUser());
        // A recycled row may have shown a rejection; only "DEVUELTO" shows these labels again.
        this.rejectReasonLabel.setVisibility(View.GONE);
        this.rejectExplanationLabel.setVisibility(View.GONE);

        // This is a switch on a String, so a null status throws NullPointerException. Any value
        // not listed here, including case variants such as "firmado", falls to the default branch.
        switch (flowDTO.getStatus()){
            case "FIRMADO":
                // Every branch sets both text and color, because a recycled row keeps the color
                // set by its previous bind.
                this.stateLabel.setText(R.string.inbox_workflow_status_signed);
                this.stateLabel.setTextColor(ContextCompat.getColor(context, R.color.green));
                break;
            case "VISTOBUENO":
                this.stateLabel.setText(R.string.inbox_workflow_status_approval);
                this.stateLabel.setTextColor(ContextCompat.getColor(context, R.color.green));
                break;
            case "LEIDO":
                this.stateLabel.setText(R.string.inbox_workflow_status_read);
                this.stateLabel.setTextColor(ContextCompat.getColor(context, R.color.orange));
                break;
            case "DEVUELTO":
                this.stateLabel.setText(R.string.inbox_workflow_status_rejected);
                this.stateLabel.setTextColor(ContextCompat.getColor(context, R.color.reject_primary));
                // "reason: explanation" - the explanation may itself contain ':'
                String[] result = flowDTO.getRejectReason().split(":");
                // With no ':' at all, the whole text is the reason and the explanation stays
                // empty. split also drops trailing empty parts, so "Missing:" gives just the
                // reason.
                String rejectReason = result[0];
                String rejectExplanation = "";

                // Joins segments 1..n back together with ':', so colons inside the explanation
                // survive. The one character after the first colon, if any, is dropped. Example:
                // "Missing: page 2: annex" gives reason "Missing" and explanation "page 2: annex".
                for (int i = 1; i < result.length; i++){
                    if(i!=1){
                        rejectExplanation+=":";
                    }
                    if(i==1)
                        rejectExplanation += result[i].substring(Math.min(1, result[i].length()));
                    else
                        rejectExplanation += result[i];
                }

                this.rejectReasonLabel.setVisibility(View.VISIBLE);
                this.rejectReasonLabel.setText(rejectReason);
                this.rejectExplanationLabel.setVisibility(View.VISIBLE);
                this.rejectExplanationLabel.setText(rejectExplanation);
                break;
            default:
                // Overwrites the date set at the top of bind, so a row in any unlisted status
                // shows "-" instead of its timestamp.
                this.dateLabel.setText("-");
                this.stateLabel.setText(R.string.inbox_workflow_status_new);
                this.stateLabel.setTextColor(ContextCompat.getColor(context, R.color.grey));
                break;
        }
    }
}
