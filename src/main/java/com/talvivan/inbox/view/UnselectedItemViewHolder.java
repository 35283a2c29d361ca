/*
 * Shows one unselected SelectableItem row, labelled with its document's request id. The
 * constructor looks up the row and label in the unselected-item layout and listens for row clicks.
 * bindItem fills the label and keeps the item. onClick passes the kept item to the
 * OnItemSelectListener.
 */
package com.talvivan.inbox.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.adapter.SelectableItem;
import com.talvivan.inbox.adapter.SelectableItemAdapter;
import com.talvivan.inbox.sura.R;

public class UnselectedItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SelectableItemAdapter.OnItemSelectListener listener;
    private SelectableItem item;

    private LinearLayout rootView;
    private ExLabel label;

    public UnselectedItemViewHolder(View view, SelectableItemAdapter.OnItemSelectListener listener) {
        super(view);
        this.listener = listener;

        rootView = (LinearLayout) view.findViewById(R.id.unselected_item_root_view);
        label = (ExLabel) view.findViewById(R.id.unselected_item_text_view);

        rootView.setOnClickListener(this);
    }

    public void bindItem(SelectableItem item) {
        // Kept so a click on a reused holder reports the item bound last.
        this.item = item;
        label.setText(item.getDocument().getRequestId());
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            // Before any bindItem call this passes null.
            listener.onItemSelected(item);
        }
    }
}
