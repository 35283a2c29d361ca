/*
 * Lists SelectableItem entries in a RecyclerView with three row kinds. Keychain items use
 * selectable_item_keychain with SelectedItemViewHolder, other selected items use
 * selectable_item_selected with SelectedFilterItemViewHolder, and the rest use
 * selectable_item_unselected with UnselectedItemViewHolder. getItemViewType decides the kind,
 * onCreateViewHolder builds that holder, and onBindViewHolder casts to the same class before
 * binding. The list can be swapped with setItems, and all holders report to one
 * OnItemSelectListener.
 */
package com.talvivan.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.SelectedFilterItemViewHolder;
import com.talvivan.inbox.view.SelectedItemViewHolder;
import com.talvivan.inbox.view.UnselectedItemViewHolder;

import java.util.List;

public class SelectableItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_UNSELECTED = 0;
    private final int TYPE_SELECTED = 1;
    private final int TYPE_KEYCHAIN = 2;

    private List<SelectableItem> items;
    private OnItemSelectListener listener;

    public interface OnItemSelectListener {
        void onItemSelected(SelectableItem item);
    }

    public SelectableItemAdapter(List<SelectableItem> items, OnItemSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so RecyclerView never calls the methods that index into it.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            // Unknown types are cast to UnselectedItemViewHolder, which matches the holder built
            // by the default branch of onCreateViewHolder.
            default:
            case TYPE_UNSELECTED:
                ((UnselectedItemViewHolder)holder).bindItem(items.get(position));
                break;
            case TYPE_SELECTED:
                ((SelectedFilterItemViewHolder)holder).bindItem(items.get(position));
                break;
            case TYPE_KEYCHAIN:
                ((SelectedItemViewHolder)holder).bindItem(items.get(position));
                break;
        }
    }

    public void setItems(List<SelectableItem> items) {
        // Only replaces the reference; the caller must notify the adapter so RecyclerView recounts
        // and rebinds the rows.
        this.items = items;
    }

    /**
     * Example: for [keychain unselected, plain selected, plain unselected] the types are 2, 1 and
     * 0.
     */
    @Override
    public int getItemViewType(int position) {
        // Keychain items take precedence over the selection state
        return items.get(position).isKeychain() ? TYPE_KEYCHAIN : (
                items.get(position).isSelected() ? TYPE_SELECTED : (
                        !items.get(position).isSelected() ? TYPE_UNSELECTED : -1
                )
        );
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        switch (type) {
            default:
            case TYPE_UNSELECTED:
                view = layoutInflater.inflate(R.layout.selectable_item_unselected, viewGroup, false);
                holder = new UnselectedItemViewHolder(view, listener);
                break;
            case TYPE_SELECTED:
                view = layoutInflater.inflate(R.layout.selectable_item_selected, viewGroup, false);
                holder = new SelectedFilterItemViewHolder(view, listener);
                break;
            case TYPE_KEYCHAIN:
                view = layoutInflater.inflate(R.layout.selectable_item_keychain, viewGroup, false);
                holder = new SelectedItemViewHolder(view, listener);
                break;
        }
        return holder;
    }
}
