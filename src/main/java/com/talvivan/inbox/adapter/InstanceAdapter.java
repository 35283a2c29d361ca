/*
 * Shows InboxInstanceDTO choices, wrapped in InstanceItem, in a RecyclerView: the selected entry
 * gets the selectable_item_selected layout and the rest get selectable_item_unselected.
 * getItemViewType maps each item's selected flag to a type, onCreateViewHolder builds the matching
 * holder class, and onBindViewHolder casts back to that class before binding. Every holder
 * receives the same OnInstanceSelectListener, so all selections are reported to one place.
 */
package com.talvivan.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.SelectedNamedItemViewHolder;
import com.talvivan.inbox.view.UnselectedNamedItemViewHolder;

import java.util.List;

public class InstanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_UNSELECTED = 0;
    private final int TYPE_SELECTED = 1;

    /**
     * Kept by reference and must be non-null.
     */
    private List<InstanceItem> items;
    private OnInstanceSelectListener listener;

    public interface OnInstanceSelectListener {
        void onInstanceSelected(InstanceItem item);
    }

    public InstanceAdapter(List<InstanceItem> items, OnInstanceSelectListener listener) {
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
                ((SelectedNamedItemViewHolder)holder).bindItem(items.get(position));
                break;
            case TYPE_UNSELECTED:
                ((UnselectedNamedItemViewHolder)holder).bindItem(items.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A true flag gives TYPE_SELECTED (1) and a false flag gives TYPE_UNSELECTED (0), so items
        // [false, true] give types 0 and 1. Flipping a flag changes the row's layout only after
        // the adapter is notified.
        return (items.get(position).isSelected()) ? TYPE_SELECTED : (
                !items.get(position).isSelected() ? TYPE_UNSELECTED : -1
        );
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        switch (type) {
            case TYPE_UNSELECTED:
                view = layoutInflater.inflate(R.layout.selectable_item_unselected, viewGroup, false);
                holder = new UnselectedNamedItemViewHolder(view, this.listener);
                break;
            case TYPE_SELECTED:
                view = layoutInflater.inflate(R.layout.selectable_item_selected, viewGroup, false);
                holder = new SelectedNamedItemViewHolder(view, this.listener);
                break;
            // Any other type falls back to the unselected layout and holder class.
            default:
                view = layoutInflater.inflate(R.layout.selectable_item_unselected, viewGroup, false);
                holder = new UnselectedNamedItemViewHolder(view, this.listener);
                break;
        }
        return holder;
    }
}
