package com.talvivan.inbox.popup;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.flyco.dialog.b.c.a.a_2;
import com.talvivan.inbox.adapter.WorkflowAdapter;
import com.talvivan.inbox.network.dto.UserWorkFlowDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.DividerItemDecoration;

import java.util.List;

public class StatusPopup extends a_2<StatusPopup> {
    private List<UserWorkFlowDTO> workflows;
    private RecyclerView workflowsRecycler;

    public StatusPopup(Context context, View anchorView, List<UserWorkFlowDTO> workflows) {
        super(context);
        this.workflows = workflows;

        c(anchorView);

        a((com.flyco.a.a_2) null);
        b((com.flyco.a.a_2) null);
        b(context.getResources().getColor(R.color.white));
        a(true);
    }

    /**
     * Sets the list height to the space above the view minus 100 dp: at y = 600 px and density 1.5
     * that is 600 - 150 = 450 px.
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
    public void b() {

        // super.b() runs before the list is built. workflowsRecycler comes from e() and is null
        // until e() runs.
        super.b();

        WorkflowAdapter workflowAdapter = new WorkflowAdapter(b, workflows);

        RecyclerView.LayoutManager workflowLayoutManager = new LinearLayoutManager(b);
        workflowsRecycler.setLayoutManager(workflowLayoutManager);
        workflowsRecycler.setItemAnimator(new DefaultItemAnimator());
        workflowsRecycler.setAdapter(workflowAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(b.getResources().getDrawable(R.drawable.line_divider), false, false, 25);
        workflowsRecycler.addItemDecoration(itemDecoration);

        // The height is set every time, even when the workflow list is short.
        adjustHeight(k);
    }

    @Override
    public View e() {
        View anchorView = LayoutInflater.from(b).inflate(R.layout.popup_status, null);
        workflowsRecycler = (RecyclerView) anchorView.findViewById(R.id.popup_status_recycler_view);
        return anchorView;
    }
}
