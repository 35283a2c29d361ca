/*
 * Wraps a Snackbar that is created with empty text and Snackbar.LENGTH_LONG, and exposes chainable
 * setters for its colors, icon, message, action and duration. Color setters take resource ids and
 * resolve them through the context saved at construction. setCallback, isShown, dismiss and show
 * pass straight through to the inner Snackbar.
 */
package com.talvivan.inbox.utils;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ContentFrameLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talvivan.inbox.sura.R;

public class SnackbarWrapper  {

    private final Snackbar snackbar;
    private final Context context;

    /**
     * Crea un SnackbarWrapper con un activity.
     */
    public SnackbarWrapper(Activity activity) {

        // The Snackbar is anchored to the first child of the activity's content frame. The cast
        // requires that frame to be a ContentFrameLayout.
        ContentFrameLayout contentFrame = (ContentFrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        snackbar = Snackbar.make(contentFrame.getChildAt(0), "", Snackbar.LENGTH_LONG);
        // The message may wrap to five lines at text size 16. This constructor sets the size,
        // while the view constructor sets only the line limit.
        TextView textView= (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        textView.setTextSize(16);
        this.context = activity;
    }

    /**
     * Crea un SnackbarWrapper con una view.
     */
    public SnackbarWrapper(View view) {

        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_LONG);
        final TextView textView= (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        // The view's context is kept for resolving color resources later.
        this.context = view.getContext();
    }

    public SnackbarWrapper setBackgroundColor(int resourceId) {
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(context, resourceId));
        return this;
    }

    public SnackbarWrapper setTextColor(int resourceId) {

        final TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(ContextCompat.getColor(context, resourceId));
        return this;
    }

    public SnackbarWrapper setIconResource(Context context, int iconId) {
        final TextView textView= (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        // Uses the context passed in, not the saved one, to read the margin placed between the
        // icon and the text.
        textView.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin));
        // The icon goes to the left of the message, and the text is centered vertically beside it.
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return this;
    }

    public SnackbarWrapper setMessage(String text) {
        snackbar.setText(text);
        return this;
    }

    public SnackbarWrapper setAction(String okButton, View.OnClickListener onClickListener) {
        // A no-op listener stands in for null, because Snackbar hides its action button when given
        // no listener. This keeps the button visible.
        snackbar.setAction(okButton, onClickListener != null ? onClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });
        return this;
    }

    /**
     * Unlike most setters, this one returns nothing, so it cannot be chained.
     */
    public void setCallback(Snackbar.Callback callback) {
        snackbar.setCallback(callback);
    }

    public boolean isShown() {
        return snackbar.isShown();
    }

    public SnackbarWrapper setActionTextColor(int resourceId) {
        snackbar.setActionTextColor(ContextCompat.getColor(context, resourceId));
        return this;
    }

    public void dismiss() {
        snackbar.dismiss();
    }

    public SnackbarWrapper setDuration(int duration) {
        snackbar.setDuration(duration);
        return this;
    }

    public void show() {
        snackbar.show();
    }
}
