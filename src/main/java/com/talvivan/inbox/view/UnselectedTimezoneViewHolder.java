/*
 * Shows one unselected timezone row. The constructor finds the row and label in the
 * unselected-item layout and listens for row clicks. bindItem shows the TimezoneItem's timezone
 * value and stores the item. A click then reports the stored item to the OnTimezoneSelectListener.
 */
package com.talvivan.inbox.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.adapter.TimezoneAdapter;
import com.talvivan.inbox.adapter.TimezoneItem;
import com.talvivan.inbox.sura.R;

public class UnselectedTimezoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TimezoneAdapter.OnTimezoneSelectListener listener;
    private TimezoneItem item;

    private LinearLayout rootView;
    private ExLabel label;

    public UnselectedTimezoneViewHolder(View view, TimezoneAdapter.OnTimezoneSelectListener listener) {
        super(view);
        this.listener = listener;

        rootView = (LinearLayout) view.findViewById(R.id.unselected_item_root_view);
        label = (ExLabel) view.findViewById(R.id.unselected_item_text_view);

        rootView.setOnClickListener(this);
    }

    public void bindItem(TimezoneItem item) {
        // Stored so a click on a reused holder reports the item bound last.
        this.item = item;
        // The label shows the value read from the item's timezone object.
        label.setText(item.getTimezone().getTimezoneValue());
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            listener.onTimezoneSelected(item);
        }
    }
}
