/*
 * Shows one unselected language row. The constructor finds the row and label in the
 * unselected-item layout and handles row clicks. bindItem shows the language text from the
 * LanguageItem and stores the item. A click reports the stored item to the
 * OnLanguageSelectListener.
 */
package com.talvivan.inbox.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.adapter.LanguageAdapter;
import com.talvivan.inbox.adapter.LanguageItem;
import com.talvivan.inbox.sura.R;

public class UnselectedLanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private LanguageAdapter.OnLanguageSelectListener listener;
    private LanguageItem item;

    private LinearLayout rootView;
    private ExLabel label;

    public UnselectedLanguageViewHolder(View view, LanguageAdapter.OnLanguageSelectListener listener) {
        super(view);
        this.listener = listener;

        rootView = (LinearLayout) view.findViewById(R.id.unselected_item_root_view);
        label = (ExLabel) view.findViewById(R.id.unselected_item_text_view);

        rootView.setOnClickListener(this);
    }

    public void bindItem(LanguageItem item) {
        // Stored so the click reports the item bound last on this reused holder.
        this.item = item;
        // The text is read from the object returned by getLanguage, through its own getLanguage.
        label.setText(item.getLanguage().getLanguage());
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            listener.onLanguageSelected(item);
        }
    }
}
