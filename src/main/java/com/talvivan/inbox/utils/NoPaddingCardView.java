package com.talvivan.inbox.utils;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Elimina el padding por defecto que aplica {@link CardView}.
 */
public class NoPaddingCardView extends CardView {
    public NoPaddingCardView(Context context) {
        super(context);
        configureCard ();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureCard();

    }

    public NoPaddingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        configureCard();
    }

    private void configureCard() {
        setPreventCornerOverlap(false);
        // Compat padding reserves room for the shadow on every API level, which is the padding the
        // margin adjustment below subtracts.
        setUseCompatPadding(true);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof ViewGroup.MarginLayoutParams && params != getLayoutParams()) {
            ViewGroup.MarginLayoutParams cardViewParams = ((ViewGroup.MarginLayoutParams) params);
            // Each margin shrinks by the padding that is not content padding, e.g. paddingBottom
            // 12 and contentPaddingBottom 4 take 8 off bottomMargin. The params object is changed
            // in place, so the card's own params, set again, are left as they are.
            cardViewParams.bottomMargin -= getPaddingBottom() - getContentPaddingBottom();
            cardViewParams.leftMargin -= getPaddingLeft() - getContentPaddingLeft();
            cardViewParams.rightMargin -= getPaddingRight() - getContentPaddingRight();
            cardViewParams.topMargin -= getPaddingTop() - getContentPaddingTop();
        }
        super.setLayoutParams(params);
    }
}
