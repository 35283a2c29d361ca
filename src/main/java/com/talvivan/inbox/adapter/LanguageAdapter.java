/*
 * Displays LanguageItem entries in a RecyclerView: the selected one gets selectable_item_selected
 * with SelectedLanguageViewHolder, and the rest get selectable_item_unselected with
 * UnselectedLanguageViewHolder. getItemViewType maps the selected flag to a type, and
 * onCreateViewHolder and onBindViewHolder both switch on that type, so they must pick the same
 * holder class for it. One OnLanguageSelectListener is shared by all holders.
 */
package com.talvivan.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.SelectedLanguageViewHolder;
import com.talvivan.inbox.view.UnselectedLanguageViewHolder;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int TYPE_UNSELECTED = 0;
    private final int TYPE_SELECTED = 1;

    private List<LanguageItem> items;
    private OnLanguageSelectListener listener;

    public interface OnLanguageSelectListener {
        void onLanguageSelected(LanguageItem item);
    }

    public LanguageAdapter(List<LanguageItem> items, OnLanguageSelectListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Anything other than TYPE_SELECTED is cast to UnselectedLanguageViewHolder, which matches
        // onCreateViewHolder, where default shares the unselected branch.
        switch (holder.getItemViewType()) {
            case TYPE_SELECTED:
                ((SelectedLanguageViewHolder)holder).bindItem(items.get(position));
                break;
            default:
                ((UnselectedLanguageViewHolder)holder).bindItem(items.get(position));
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Items [true, false] give 1 then 0; after a flag changes, the adapter must be notified
        // before the row swaps layouts.
        return (items.get(position).isSelected()) ? TYPE_SELECTED : TYPE_UNSELECTED;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view;
        switch (type) {
            // With default placed above TYPE_UNSELECTED, every unknown type falls through to the
            // unselected layout, so holder is never left null.
            default:
            case TYPE_UNSELECTED:
                view = layoutInflater.inflate(R.layout.selectable_item_unselected, viewGroup, false);
                holder = new UnselectedLanguageViewHolder(view, listener);
                break;
            case TYPE_SELECTED:
                view = layoutInflater.inflate(R.layout.selectable_item_selected, viewGroup, false);
                holder = new SelectedLanguageViewHolder(view, listener);
                break;
        }
        return holder;
    }
}
