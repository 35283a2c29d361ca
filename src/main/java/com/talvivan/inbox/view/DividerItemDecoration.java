/*
 * Draws a drawable divider between the rows of a RecyclerView laid out by a LinearLayoutManager.
 * getItemOffsets reserves a gap before each item, equal to the divider's intrinsic height in
 * vertical lists or its width in horizontal ones. onDrawOver then paints the divider into those
 * gaps, optionally before the first item and after the last. Both methods share the orientation
 * field, which is read from the layout manager on first use and cached after that. Any other
 * layout manager makes that first use throw, and a null divider turns both methods into no-ops.
 */
package com.talvivan.inbox.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * includeFirst adds a divider before adapter position 0 and includeLast adds one after the
     * final item; insetStart moves the left end of vertical-list dividers right by that many
     * pixels.
     */
    private boolean includeFirst = false;
    private boolean includeLast = false;
    private int insetStart = 0;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    public DividerItemDecoration(Drawable divider, boolean includeFirst, boolean includeLast, int insetStart) {
        this.divider = divider;
        this.includeFirst = includeFirst;
        this.includeLast = includeLast;
        this.insetStart = insetStart;
    }

    /**
     * -1 means not yet detected; once set it holds the layout manager's orientation and is never
     * read again, so a later change of orientation on the layout manager is not picked up.
     */
    int orientation = -1;

    private int detectOrientation(RecyclerView parent) {
        if (orientation == -1) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                orientation = layoutManager.getOrientation();
            } else {
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }

        return orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        if(divider == null) {
            return;
        }

        // Views with no adapter position, such as ones being removed, get no gap.
        int childPosition = parent.getChildAdapterPosition(view);
        if (childPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Position 0 returns here, so with includeFirst off it gets no gap at all, even when it is
        // also the last item and includeLast is on.
        if (!includeFirst && childPosition == 0) {
            return;
        }

        if (orientation == -1) {
            detectOrientation(parent);
        }

        if (orientation == LinearLayoutManager.VERTICAL) {
            // E.g. a 2 px tall divider gives each item a 2 px top gap, and the last item with
            // includeLast also gets a 2 px bottom gap.
            outRect.top = divider.getIntrinsicHeight();

            if (includeLast && childPosition == state.getItemCount() - 1) {
                outRect.bottom = outRect.top;
            }

        } else {
            outRect.left = divider.getIntrinsicWidth();

            if (includeLast && childPosition == state.getItemCount() - 1) {
                outRect.right = outRect.left;
            }
        }
    }

    // Draws the divider before each child and, optionally, after the last item
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(divider == null) {
            super.onDrawOver(c, parent, state);
            return;
        }

        int dividerOrientation = orientation != -1 ? orientation : detectOrientation(parent);

        int bottom = 0, top = 0, left = 0, right = 0;
        int dividerSize = 0;
        int childCount = parent.getChildCount();
        // The cross-axis extent is the same for every divider drawn: vertical lists span the
        // parent's padded width with insetStart taken off the left, and horizontal ones span its
        // padded height.
        if (dividerOrientation == LinearLayoutManager.VERTICAL) {
            dividerSize = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft() + insetStart;
            right = parent.getWidth() - parent.getPaddingRight();

        } else {
            dividerSize = divider.getIntrinsicWidth();

            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // Indices count the attached child views, not adapter positions, so starting at 1 skips
        // whichever child is first on screen.
        for (int i = (includeFirst ? 0 : 1); i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (dividerOrientation == LinearLayoutManager.VERTICAL) {
                // Example: child top 100, top margin 4 and divider height 2 give bounds from 94 to
                // 96, filling the gap getItemOffsets reserved.
                top = child.getTop() - params.topMargin - dividerSize;
                bottom = top + dividerSize;

            } else {
                // Likewise in the gap reserved before the child, outside its left margin.
                left = child.getLeft() - params.leftMargin - dividerSize;
                right = left + dividerSize;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        if (includeLast && childCount > 0) {
            View lastChild = parent.getChildAt(childCount - 1);

            int lastViewPosition = parent.getChildAdapterPosition(lastChild);
            // The trailing divider is drawn only when the last attached child is the adapter's
            // final item, not merely the last one visible.
            if(lastViewPosition == state.getItemCount() - 1) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) lastChild.getLayoutParams();

                if (dividerOrientation == LinearLayoutManager.VERTICAL) {
                    // Placed just past the child's bottom margin, inside the extra offset
                    // getItemOffsets gave the final item.
                    top = lastChild.getBottom() + params.bottomMargin;
                    bottom = top + dividerSize;

                } else {
                    left = lastChild.getRight() + params.rightMargin;
                    right = left + dividerSize;
                }

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }
}
