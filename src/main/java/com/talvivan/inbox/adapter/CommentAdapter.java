/*
 * Renders a list of CommentDTO objects in a RecyclerView, using the view_comment layout for every
 * row. onCreateViewHolder delegates to createCommentHolder and ignores the view type, and
 * onBindViewHolder delegates to bindCommentHolder, which passes the comment at that position to
 * the holder.
 */
package com.talvivan.inbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvivan.inbox.network.dto.CommentDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.view.CommentViewHolder;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {

    /**
     * Must be non-null, since getItemCount calls size on it.
     */
    private List<CommentDTO> comments;

    public CommentAdapter(List<CommentDTO> comments) {
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public CommentViewHolder createCommentHolder(final ViewGroup viewGroup, final int type) {
        final CommentViewHolder holder;
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.view_comment, viewGroup, false);
        holder = new CommentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createCommentHolder is the only place this adapter builds
        // holders.
        bindCommentHolder((CommentViewHolder)viewHolder, position);
    }

    public void bindCommentHolder(CommentViewHolder viewHolder, int position) {
        viewHolder.bindComment(comments.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createCommentHolder(viewGroup, type);
    }
}
