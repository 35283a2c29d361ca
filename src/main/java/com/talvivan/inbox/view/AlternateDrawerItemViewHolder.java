/*
 * Shows one navigation drawer row. The constructor looks up the icon, title and unread-count views
 * once and registers this holder as the row's click handler. bindItem fills those views from a
 * DrawerItem and remembers it, and onClick passes the remembered item to the listener given at
 * construction. A holder is reused across rows, so each bind rewrites every view it owns.
 */
package com.talvivan.inbox.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.adapter.DrawerAdapter;
import com.talvivan.inbox.adapter.DrawerItem;
import com.talvivan.inbox.sura.R;

public class AlternateDrawerItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private DrawerAdapter.OnDrawerItemClickListener listener;
    private DrawerItem drawerItem;

    private RelativeLayout rootView;
    private ImageView icon;
    private ExLabel titleLabel;
    private ExLabel unreadLabel;

    public AlternateDrawerItemViewHolder(View itemView, DrawerAdapter.OnDrawerItemClickListener listener) {
        super(itemView);
        this.listener = listener;

        rootView = (RelativeLayout) itemView.findViewById(R.id.drawer_list_item_root_view);
        rootView.setOnClickListener(this);

        icon = (ImageView) itemView.findViewById(R.id.drawer_list_item_icon);
        titleLabel = (ExLabel) itemView.findViewById(R.id.drawer_list_item_title);
        unreadLabel = (ExLabel) itemView.findViewById(R.id.drawer_list_item_unread);
    }

    public void bindItem(DrawerItem item) {
        // Kept so a later click reports the item bound most recently, not one bound earlier to the
        // same reused holder.
        this.drawerItem = item;

        icon.setImageResource(item.getIconRes());
        titleLabel.setText(item.getTitle());

        int unread = item.getUnreadCount();
        // A count of zero hides the badge and any other value, negatives included, is shown;
        // visibility is set in both branches so a reused row never keeps the previous item's badge
        // state.
        if(unread == 0) {
            unreadLabel.setVisibility(View.GONE);

        } else {
            // Concatenating with an empty string passes the count as text, e.g. 5 becomes "5".
            unreadLabel.setText("" + unread);
            unreadLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == rootView) {
            listener.onDrawerItemSelected(drawerItem);
        }
    }
}
