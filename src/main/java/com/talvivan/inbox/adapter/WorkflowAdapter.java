/*
 * Renders UserWorkFlowDTO entries in a RecyclerView with one view_status row each.
 * onCreateViewHolder delegates to createStatusHolder whatever the type, and onBindViewHolder
 * delegates to bindStatusHolder, which passes the entry at that position to the holder.
 */
package com.talvivan.inbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivan.inbox.network.dto.UserWorkFlowDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.WorkFlowViewHolder;

import java.util.List;

public class WorkflowAdapter extends RecyclerView.Adapter {

    /**
     * Used both to inflate rows and to build each WorkFlowViewHolder, in place of the parent
     * view's context.
     */
    private final Context context;
    /**
     * Must be non-null, since getItemCount reads its size.
     */
    private List<UserWorkFlowDTO> workflows;

    public WorkflowAdapter(Context context, List<UserWorkFlowDTO> workflows) {
        this.context = context;
        this.workflows = workflows;
    }

    @Override
    public int getItemCount() {
        return workflows.size();
    }

    public WorkFlowViewHolder createStatusHolder(final ViewGroup viewGroup, final int type) {
        final WorkFlowViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.view_status, viewGroup, false);
        holder = new WorkFlowViewHolder(context, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createStatusHolder is the only place this adapter builds holders.
        bindStatusHolder((WorkFlowViewHolder) viewHolder, position);
    }

    public void bindStatusHolder(WorkFlowViewHolder viewHolder, int position) {
        viewHolder.bind(workflows.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createStatusHolder(viewGroup, type);
    }

}
