/*
 * Shows one selected InstanceItem by name. The constructor finds the row and label in the
 * selected-item layout and registers for row clicks. bindItem stores the item and writes its
 * instance's name, or an empty label when there is none. A click forwards the stored item to the
 * OnInstanceSelectListener.
 */
package com.talvivan.inbox.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.adapter.InstanceAdapter;
import com.talvivan.inbox.adapter.InstanceItem;
import com.talvivan.inbox.sura.R;

public class SelectedNamedItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private InstanceAdapter.OnInstanceSelectListener listener;
    private InstanceItem item;

    private LinearLayout rootView;
    private ExLabel label;

    public SelectedNamedItemViewHolder(View view, InstanceAdapter.OnInstanceSelectListener listener) {
        super(view);
        this.listener = listener;

        rootView = (LinearLayout) view.findViewById(R.id.selected_item_root_view);
        label = (ExLabel) view.findViewById(R.id.selected_item_text_view);

        rootView.setOnClickListener(this);
    }

    public void bindItem(InstanceItem item) {
        // Stored first, so even an item without a name is still what a click reports.
        this.item = item;

        // If the instance or its name is null, the label is cleared, so a reused holder shows no
        // earlier item's name.
        if(item.getInstance() != null && item.getInstance().getName() != null) {
            label.setText(item.getInstance().getName());
        } else {
            label.setText("");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            // The item is passed even when its label was cleared, so the listener can receive an
            // item whose instance is null.
            listener.onInstanceSelected(item);
        }
    }
}
