/*
 * Stand-in for FlycoDialog's BaseBubblePopup (com.flyco.dialog.widget.popup.base), which no
 * registry serves. Written from the popups that extend it: a dialog window that shows the view
 * of onCreateBubbleView() in a rounded bubble, right above the anchor view, with a small arrow
 * pointing down at the anchor. Only the members the popups use.
 */
package com.flyco.dialog.widget.popup.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.flyco.animation.BaseAnimatorSet;

public abstract class BaseBubblePopup<T extends BaseBubblePopup<T>> extends Dialog {
    protected Context mContext;
    protected View mAnchorView;
    private final View bubbleView;
    private final ArrowView arrowView;
    private boolean dimEnabled = true;
    private int bubbleColor = Color.WHITE;

    public BaseBubblePopup(Context context) {
        super(context);
        mContext = context;
        bubbleView = onCreateBubbleView();
        arrowView = new ArrowView(context);
        setCanceledOnTouchOutside(true);
    }

    /** The content of the bubble; called from the constructor, once mContext is set. */
    public abstract View onCreateBubbleView();

    @SuppressWarnings("unchecked")
    public T anchorView(View anchorView) {
        mAnchorView = anchorView;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T bubbleColor(int color) {
        bubbleColor = color;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
        return (T) this;
    }

    /** The popups pass null: no animation. */
    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet animation) {
        // The animation is dropped, so the popup always shows without one, unlike FlycoDialog,
        // which keeps the given animation and plays it when the dialog shows.
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet animation) {
        // The argument is dropped, so the popup closes at once, whereas FlycoDialog plays a given
        // dismiss animation before closing.
        return (T) this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout rootView = new LinearLayout(mContext);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(bubbleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(arrowView, new LinearLayout.LayoutParams((int) (16 * density), (int) (8 * density)));
        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setUiBeforShow();
    }

    /** Colours the bubble and places it above the anchor, its arrow under the anchor's centre. */
    public void setUiBeforShow() {
        float density = mContext.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(bubbleColor);
        background.setCornerRadius(5 * density);
        bubbleView.setBackground(background);
        arrowView.color = bubbleColor;

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (dimEnabled) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM | Gravity.START;
        if (mAnchorView != null) {
            int[] location = new int[2];
            mAnchorView.getLocationOnScreen(location);
            int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
            params.y = Math.max(0, screenHeight - location[1]);
            ((LinearLayout.LayoutParams) arrowView.getLayoutParams()).leftMargin =
                    Math.max(0, location[0] + mAnchorView.getWidth() / 2 - arrowView.getLayoutParams().width / 2);
        }
        window.setAttributes(params);
    }

    /** The arrow under the bubble, pointing down at the anchor. */
    private static class ArrowView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        int color = Color.WHITE;

        ArrowView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            path.reset();
            path.moveTo(0, 0);
            path.lineTo(getWidth(), 0);
            path.lineTo(getWidth() / 2f, getHeight());
            path.close();
            paint.setColor(color);
            canvas.drawPath(path, paint);
        }
    }
}
