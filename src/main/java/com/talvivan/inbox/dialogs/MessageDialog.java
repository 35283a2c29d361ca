/*
 * Shows a title, a message and up to two buttons, optionally with a progress bar and a red accent.
 * The title, message, progress and red style come from arguments, and MessageDialogFragment calls
 * bindViews once the views are found. Buttons come from setPrimaryButton and setSecondaryButton,
 * which must be called before the view is bound, because bindViews reads their values only then.
 */
package com.talvivan.inbox.dialogs;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import com.normeno.chocolib.widget.ExButton;
import com.normeno.chocolib.widget.ExLabel;
import com.talvivan.inbox.sura.R;

public class MessageDialog extends BaseDialogFragment {

    boolean isProgressDialog;
    String title, message;
    boolean redStyle;

    ExLabel titleLabel;
    ExLabel messageLabel;
    ProgressBar progressBar;
    ExButton primaryButton;
    ExButton secondaryButton;

    /**
     * A null listener leaves the matching button as the layout set it.
     */
    View.OnClickListener primaryListener, secondaryListener;

    String primaryText, secondaryText;

    public void setPrimaryButton(String text, View.OnClickListener onClickListener) {
        primaryListener = onClickListener;
        primaryText = text;
    }

    public void setSecondaryButton(String text, View.OnClickListener onClickListener) {
        this.secondaryListener = onClickListener;
        secondaryText = text;
    }

    void applyDialogStyle() {
        this.setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme);
    }

    protected void bindViews() {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Order matters here: a progress dialog hides the secondary button, but a secondary
        // listener, applied further down, makes it visible again.
        if (isProgressDialog) {
            progressBar.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // A null title or message keeps the layout's own text.
        if (title != null) titleLabel.setText(title);
        if (message != null) messageLabel.setText(message);

        // Red style recolours the title background and the secondary button only; the primary
        // button is left as it is.
        if (redStyle) {
            titleLabel.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.reject_primary));
            secondaryButton.setBackgroundResource(R.drawable.white_button_red_accent);
            secondaryButton.setTextColor(ContextCompat.getColor(getContext(), R.color.reject_primary));
        }

        if (primaryListener != null) {
            primaryButton.setVisibility(View.VISIBLE);

            primaryButton.setText(primaryText);
            primaryButton.setOnClickListener(primaryListener);
        }

        if (secondaryListener != null) {
            secondaryButton.setVisibility(View.VISIBLE);

            secondaryButton.setText(secondaryText);
            secondaryButton.setOnClickListener(secondaryListener);
        }
    }

}
