/*
 * Lays out DrawerItem rows in a RecyclerView and picks a layout and holder class for each row from
 * its selected flag and, when the adapter is selectable, from its position. RecyclerView asks
 * getItemViewType first, then calls onCreateViewHolder with that type and onBindViewHolder with a
 * holder of that type, so all three methods must agree on each type value. Selected rows use
 * view_drawer_item_selected with AlternateDrawerItemViewHolder, while normal and header rows share
 * view_drawer_item_normal and DrawerItemViewHolder.
 */
package com.talvivan.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.AlternateDrawerItemViewHolder;
import com.talvivan.inbox.view.DrawerItemViewHolder;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_NORMAL = 0;
    private final int TYPE_SELECTED = 1;
    private final int TYPE_RESERVED_2 = 2;
    private final int TYPE_RESERVED_3 = 3;
    private final int TYPE_HEADER = 4;


    private List<DrawerItem> items;

    public interface OnDrawerItemClickListener {
        public void onDrawerItemSelected(DrawerItem item);
    }

    private boolean selectable;
    private OnDrawerItemClickListener listener;

    public DrawerAdapter(List<DrawerItem> items, boolean selectable, OnDrawerItemClickListener listener) {
        this.items = items;
        this.selectable = selectable;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast matches the holder class that onCreateViewHolder builds for the same type;
        // header rows also use DrawerItemViewHolder, so they bind like normal rows.
        switch (holder.getItemViewType()) {
            case TYPE_NORMAL:
                ((DrawerItemViewHolder)holder).bindItem(items.get(position));
                break;
            case TYPE_SELECTED:
                ((AlternateDrawerItemViewHolder)holder).bindItem(items.get(position));
                break;
            case TYPE_HEADER:
                ((DrawerItemViewHolder)holder).bindItem(items.get(position));
                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Example where only the third item is selected: with selectable true, positions 0, 1 and
        // 2 give TYPE_HEADER, TYPE_NORMAL and TYPE_SELECTED; with selectable false they give
        // TYPE_NORMAL, TYPE_NORMAL and TYPE_SELECTED. Because the type reads isSelected, a changed
        // flag only shows after the adapter is notified.
        int type;
        if (!selectable) {
            type = items.get(position).isSelected() ? TYPE_SELECTED : TYPE_NORMAL;
        } else {
            // The first row acts as a non-clickable header
            if (position == 0) {
                type = TYPE_HEADER;
            } else {
                type = items.get(position).isSelected() ? TYPE_SELECTED : TYPE_NORMAL;
            }
        }
        return type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        switch (type) {
            case TYPE_NORMAL:
                view = layoutInflater.inflate(R.layout.view_drawer_item_normal, viewGroup, false);
                holder = new DrawerItemViewHolder(view, listener);
                break;
            case TYPE_SELECTED:
                view = layoutInflater.inflate(R.layout.view_drawer_item_selected, viewGroup, false);
                holder = new AlternateDrawerItemViewHolder(view, listener);
                break;
            case TYPE_HEADER:
                view = layoutInflater.inflate(R.layout.view_drawer_item_normal, viewGroup, false);
                // Header holders receive no listener, unlike the normal and selected rows above.
                holder = new DrawerItemViewHolder(view, null);
                break;
        }
        return holder;
    }
}
