/*
 * Displays TimezoneItem entries in a RecyclerView: the selected one gets selectable_item_selected
 * with SelectedTimezoneViewHolder, and the others get selectable_item_unselected with
 * UnselectedTimezoneViewHolder. getItemViewType turns each item's selected flag into a type that
 * onCreateViewHolder and onBindViewHolder both switch on, so the two must pair each type with the
 * same holder class. All holders share one OnTimezoneSelectListener.
 */
package com.talvivan.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.SelectedTimezoneViewHolder;
import com.talvivan.inbox.view.UnselectedTimezoneViewHolder;

import java.util.List;

public class TimezoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_UNSELECTED = 0;
    private final int TYPE_SELECTED = 1;

    private List<TimezoneItem> items;
    private OnTimezoneSelectListener listener;

    public interface OnTimezoneSelectListener {
        void onTimezoneSelected(TimezoneItem item);
    }

    public TimezoneAdapter(List<TimezoneItem> items, OnTimezoneSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_SELECTED:
                ((SelectedTimezoneViewHolder)holder).bindItem(items.get(position));
                break;
            // Covers TYPE_UNSELECTED as well; the cast matches what onCreateViewHolder builds for
            // any type that is not selected.
            default:
                ((UnselectedTimezoneViewHolder)holder).bindItem(items.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items [false, true, false] give types 0, 1, 0; after a flag changes, the adapter must be
        // notified before the row is rebuilt with the other layout.
        return (items.get(position).isSelected()) ? TYPE_SELECTED : TYPE_UNSELECTED;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        switch (type) {
            // Sharing the unselected branch means an unknown type never leaves holder null.
            default:
            case TYPE_UNSELECTED:
                view = layoutInflater.inflate(R.layout.selectable_item_unselected, viewGroup, false);
                holder = new UnselectedTimezoneViewHolder(view, listener);
                break;
            case TYPE_SELECTED:
                view = layoutInflater.inflate(R.layout.selectable_item_selected, viewGroup, false);
                holder = new SelectedTimezoneViewHolder(view, listener);
                break;
        }
        return holder;
    }
}
