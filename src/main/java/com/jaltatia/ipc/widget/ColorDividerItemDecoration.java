/*
 * Draws dividers between RecyclerView items of a vertical list, with a solid color strip painted
 * under each divider. getItemOffsets reserves one divider height below every item, plus one above
 * the item at layout position 0. onDraw fills each gap below a child with the color and draws the
 * divider over it, and adds a top divider above the first attached child.
 */
package com.jaltatia.ipc.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ColorDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private ColorDrawable backgroundDrawable;
    /**
     * Left indent in pixels for the divider below the first child when more than one child is
     * attached, and for dividers below middle children.
     */
    private int dividerInset;

    public ColorDividerItemDecoration(Drawable divider, int dividerInset, int color) {
        this.divider = divider;
        this.dividerInset = dividerInset;
        backgroundDrawable = new ColorDrawable();
        backgroundDrawable.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.set(0, divider.getIntrinsicHeight(), 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // The color strip covers the same gap that getItemOffsets reserved under the child.
            // The divider is drawn on top of it, so the area left of an indented divider shows the
            // color.
            backgroundDrawable.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
            backgroundDrawable.draw(c);

            if (i == 0) {
                divider.setBounds(child.getLeft(), child.getTop() - divider.getIntrinsicHeight(), child.getRight(), child.getTop());
                divider.draw(c);

                // When only one child is attached, its bottom divider spans the full width, like
                // the last child's.
                divider.setBounds(child.getLeft() + (childCount == 1 ? 0 : dividerInset), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
                divider.draw(c);
            } else if (i == childCount - 1) {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
                divider.draw(c);
            } else {
                // Middle dividers start at the parent's left padding plus the inset, while the
                // first and last dividers start at the child's left edge.
                divider.setBounds(parent.getPaddingLeft() + dividerInset, child.getBottom(), child.getRight(), child.getBottom() + divider.getIntrinsicHeight());
                divider.draw(c);
            }

        }
    }
}
