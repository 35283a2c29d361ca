/*
 * Shows a request's workflow entries as a divided list in a bubble anchored to a view.
 * onCreateBubbleView() finds the recycler, and setUiBeforShow() fills it through a WorkflowAdapter
 * and then sets its height.
 */
package com.talvivan.inbox.popup;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.flyco.dialog.widget.popup.base.BaseBubblePopup;
import com.talvivan.inbox.adapter.WorkflowAdapter;
import com.talvivan.inbox.network.dto.UserWorkFlowDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.DividerItemDecoration;

import java.util.List;

public class StatusPopup extends BaseBubblePopup<StatusPopup> {
    private List<UserWorkFlowDTO> workflows;
    private RecyclerView workflowsRecycler;

    /**
     * Only stores the list and configures the bubble: anchor, no animations, white background and
     * a dimmed backdrop.
     */
    public StatusPopup(Context context, View anchorView, List<UserWorkFlowDTO> workflows) {
        super(context);
        this.workflows = workflows;

        anchorView(anchorView);

        showAnim(null);
        dismissAnim(null);
        bubbleColor(context.getResources().getColor(R.color.white));
        dimEnabled(true);
    }

    /**
     * Sets the recycler's height to the anchor's top screen y minus 100 dp; for example, a top at
     * 900 px with density 1.5 gives 900 - 150 = 750 px. This height applies whatever the number of
     * entries, so even a short list gets the full height.
     */
    private void adjustHeight(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int marginBottom = 75 + 25;
        float marginPx = marginBottom * getContext().getResources().getDisplayMetrics().density;
        float maxHeight = location[1] - marginPx;

        workflowsRecycler.getLayoutParams().height = (int) maxHeight;
    }

    @Override
    public void setUiBeforShow() {

        // super.setUiBeforShow() runs before the list is built. workflowsRecycler comes from
        // onCreateBubbleView() and is null until onCreateBubbleView() runs.
        super.setUiBeforShow();

        // A new adapter is built on every call from the list given to the constructor.
        WorkflowAdapter workflowAdapter = new WorkflowAdapter(mContext, workflows);

        RecyclerView.LayoutManager workflowLayoutManager = new LinearLayoutManager(mContext);
        workflowsRecycler.setLayoutManager(workflowLayoutManager);
        workflowsRecycler.setItemAnimator(new DefaultItemAnimator());
        workflowsRecycler.setAdapter(workflowAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext.getResources().getDrawable(R.drawable.line_divider), false, false, 25);
        workflowsRecycler.addItemDecoration(itemDecoration);

        adjustHeight(mAnchorView);
    }

    @Override
    public View onCreateBubbleView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_status, null);
        workflowsRecycler = contentView.findViewById(R.id.popup_status_recycler_view);
        return contentView;
    }
}
