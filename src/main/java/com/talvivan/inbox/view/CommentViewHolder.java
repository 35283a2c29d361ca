/*
 * Renders one comment. The constructor looks up the author, date and content labels once, and
 * bindComment fills them, turning the comment's timestamp into a localized numeric date with year
 * and time.
 */
package com.talvivan.inbox.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;

import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.network.dto.CommentDTO;
import com.talvivan.inbox.sura.R;

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private final Context context;

    private ExLabel authorLabel;
    private ExLabel dateLabel;
    private ExLabel contentLabel;

    public CommentViewHolder(View itemView) {
        super(itemView);
        // Taken from the item view so formatDate can call DateUtils without a Context being passed
        // in.
        context = itemView.getContext();

        authorLabel = (ExLabel) itemView.findViewById(R.id.view_comment_author);
        dateLabel = (ExLabel) itemView.findViewById(R.id.view_comment_date);
        contentLabel = (ExLabel) itemView.findViewById(R.id.view_comment_content);
    }

    private String formatDate(long timestamp) {
        // Asks for a numeric date including the year plus the time of day, ordered and formatted
        // by the device locale; the timestamp is milliseconds since the epoch, as
        // DateUtils.formatDateTime expects.
        int flags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateTime(context, timestamp, flags);
    }

    public void bindComment(CommentDTO comment) {
        authorLabel.setText(comment.getAuthor());
        dateLabel.setText(formatDate(comment.getTimestamp()));
        // Every label is set on each bind, so a reused holder shows nothing from its earlier
        // comment.
        contentLabel.setText(comment.getContent());
    }
}
