/*
 * Lets the user read a request's comments and write a new one in a bubble anchored to a view. It
 * switches among three states: an empty-list message, the comment list, and a new-comment form.
 * Both add buttons open the form. Cancel returns to whichever of the first two states fits the
 * list size. Send passes the trimmed text to OnCommentSubmitListener and dismisses the popup.
 * onCreateBubbleView() finds the views that setUiBeforShow() wires up and fills.
 */
package com.talvivan.inbox.popup;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.normeno.chocolib.widget.ExLabel;
import com.normeno.chocolib.widget.ExText;
import com.flyco.dialog.widget.popup.base.BaseBubblePopup;
import com.talvivan.inbox.adapter.CommentAdapter;
import com.talvivan.inbox.network.dto.CommentDTO;
import com.talvivan.inbox.sura.R;
import com.talvivan.inbox.utils.AppPreferences;
import com.talvivan.inbox.view.DividerItemDecoration;

import java.util.List;

/**
 * Popup de comentarios en el visor (add).
 */

public class CommentsPopup extends BaseBubblePopup<CommentsPopup> {
    private List<CommentDTO> comments;
    /**
     * Used in two places: a non-empty value opens the form at once, and showNewCommentForm() puts
     * it back in the edit box every time the form opens. So after Cancel clears the box, reopening
     * the form brings this text back.
     */
    private String initialComment;
    private RelativeLayout noCommentsLayout;
    private RelativeLayout commentsListLayout;
    private RelativeLayout newCommentLayout;
    private RecyclerView commentsRecycler;
    private ExLabel noCommentsAddButton;
    private ExLabel commentsListAddButton;
    private ExLabel newCommentAuthor;
    private ExText newCommentEdit;
    private ExLabel newCommentCancelButton;
    private ExLabel newCommentSendButton;
    /**
     * Called only from Send, and only with non-empty trimmed text.
     */
    private OnCommentSubmitListener listener;
    private CommentAdapter commentAdapter;
    private RelativeLayout expandableRootView;

    public interface OnCommentSubmitListener {
        void onCommentSubmit(String comment);
    }

    /**
     * A non-empty initialComment makes setUiBeforShow() open the new-comment form at once,
     * prefilled with that text.
     */
    public CommentsPopup(Context context, View anchorView, List<CommentDTO> comments, String initialComment, OnCommentSubmitListener listener) {
        super(context);

        this.comments = comments;
        this.listener = listener;
        this.initialComment = initialComment;

        showAnim(null);
        dismissAnim(null);
        dimEnabled(true);

        anchorView(anchorView);

        bubbleColor(context.getResources().getColor(R.color.white));
    }

    /**
     * Sets the expandable root's height to the space above the given view minus 100 dp. On a
     * density-2 screen with the view's top at y = 1000 px, that is 1000 - 200 = 800 px.
     */
    private void adjustHeight(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int marginBottom = 75 + 25;
        float marginPx = marginBottom * getContext().getResources().getDisplayMetrics().density;
        float maxHeight = location[1] - marginPx;

        expandableRootView.getLayoutParams().height = (int) maxHeight;
    }

    /**
     * The author name is read from AppPreferences each time the form opens.
     */
    private void showNewCommentForm() {
        noCommentsLayout.setVisibility(View.GONE);
        commentsListLayout.setVisibility(View.GONE);
        newCommentLayout.setVisibility(View.VISIBLE);

        newCommentAuthor.setText(AppPreferences.getUserFullName(mContext));
        newCommentEdit.setText(initialComment);
    }

    /**
     * Relies on commentAdapter from setUiBeforShow(). An empty adapter brings back the no-comments
     * state; otherwise the list is shown.
     */
    private void hideNewCommentForm() {
        newCommentLayout.setVisibility(View.GONE);

        if(commentAdapter.getItemCount() == 0) {
            noCommentsLayout.setVisibility(View.VISIBLE);
        } else {
            commentsListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUiBeforShow() {
        // The base setup runs first here, before the listeners and adapter are attached.
        super.setUiBeforShow();

        noCommentsAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewCommentForm();
            }
        });

        commentsListAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewCommentForm();
            }
        });

        newCommentCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the draft before leaving, although showNewCommentForm() refills the box
                // with initialComment the next time it opens.
                newCommentEdit.setText("");
                hideNewCommentForm();
            }
        });

        newCommentSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input trims to empty, so the tap does nothing and the popup
                // stays open; "  ok " is submitted as "ok".
                String comment = newCommentEdit.getText().toString().trim();

                if(!TextUtils.isEmpty(comment)) {
                    // Hides the keyboard, using the edit box's window token, before the listener
                    // runs and the popup is dismissed.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newCommentEdit.getWindowToken(), 0);

                    listener.onCommentSubmit(comment);
                    dismiss();
                }
            }
        });

        commentAdapter = new CommentAdapter(comments);

        RecyclerView.LayoutManager notificationsLayoutManager = new LinearLayoutManager(mContext);
        commentsRecycler.setLayoutManager(notificationsLayoutManager);
        commentsRecycler.setItemAnimator(new DefaultItemAnimator());
        commentsRecycler.setAdapter(commentAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext.getResources().getDrawable(R.drawable.line_divider), false, false, 25);
        commentsRecycler.addItemDecoration(itemDecoration);

        // Sets the starting state from the list size. The form's visibility is not set here, so it
        // keeps what the layout gives it unless initialComment opens it just below.
        if(commentAdapter.getItemCount() == 0) {
            noCommentsLayout.setVisibility(View.VISIBLE);
            commentsListLayout.setVisibility(View.GONE);
        } else {
            noCommentsLayout.setVisibility(View.GONE);
            commentsListLayout.setVisibility(View.VISIBLE);
        }

        if(!TextUtils.isEmpty(initialComment)) {
            showNewCommentForm();
        }

        // The height is applied on every setUiBeforShow() call whatever the content height, unlike
        // AttachmentsPopup, which adjusts only when its lists overflow.
        adjustHeight(mAnchorView);
    }

    @Override
    public View onCreateBubbleView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.popup_comments, null);

        noCommentsLayout = contentView.findViewById(R.id.popup_comments_no_comments_layout);
        noCommentsAddButton = contentView.findViewById(R.id.popup_comments_no_comments_add_comment_button);
        commentsListLayout = contentView.findViewById(R.id.popup_comments_comments_list_layout);
        commentsRecycler = contentView.findViewById(R.id.popup_comments_recycler_view);
        commentsListAddButton = contentView.findViewById(R.id.popup_comments_comments_list_add_comment_button);
        newCommentLayout = contentView.findViewById(R.id.popup_comments_new_comment_layout);
        newCommentAuthor = contentView.findViewById(R.id.popup_comments_new_comment_author);
        newCommentEdit = contentView.findViewById(R.id.popup_comments_new_comment_edit_text);
        newCommentCancelButton = contentView.findViewById(R.id.popup_comments_new_comment_cancel_button);
        newCommentSendButton = contentView.findViewById(R.id.popup_comments_new_comment_send_comment_button);
        expandableRootView = contentView.findViewById(R.id.popup_comments_expandable_root_view);

        return contentView;
    }

    /**
     * Returns the trimmed text, the same value Send would submit. newCommentEdit is null until
     * onCreateBubbleView() has run.
     */
    public String getComment() {
        return newCommentEdit.getText().toString().trim();
    }
}
