/*
 * Draws one divider drawable between items of a linear RecyclerView and reserves room for it. For
 * a vertical list, getItemOffsets adds the divider's intrinsic height below each item and
 * drawHorizontal paints horizontal lines there. For any other orientation, it adds the intrinsic
 * width to the right of each item and drawVertical paints vertical lines. By default the item at
 * the adapter's last position gets neither space nor a divider. setShowLastDivider(true) changes
 * both, because offsets and drawing read the same flag.
 */
package com.jaltatia.ipc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LinearDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final String TAG = "LinearDividerItemDecoration";

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    /**
     * Reused for every child so drawing allocates no Rect per item.
     */
    private final Rect bounds = new Rect();
    private Drawable divider;
    private int orientation;
    /**
     * False by default, so the last adapter item gets no divider.
     */
    private boolean showLastDivider;

    public LinearDividerItemDecoration(Context context, Drawable divider, int orientation) {
        this.divider = divider;
        this.orientation = orientation;
    }

    private void drawVertical(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        // When the list clips to padding, the canvas is clipped to the padded area so dividers
        // stay out of the padding. The saved canvas state is restored after the loop.
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Compares the child's layout position with the last adapter position, so only that
            // item is skipped. An adapter must be set, since its item count is read here.
            if (!showLastDivider && parent.getAdapter().getItemCount() - 1 == parent.getChildLayoutPosition(child)) {
                continue;
            }
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // Adding the child's translation keeps the divider attached to children moved by
            // animations. The divider takes the rightmost intrinsic width of the decorated bounds,
            // which is the space getItemOffsets reserved.
            final int right = bounds.right + Math.round(child.getTranslationX());
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int left;
        final int right;

        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            final View child = parent.getChildAt(i);
            if (!showLastDivider && parent.getAdapter().getItemCount() - 1 == parent.getChildLayoutPosition(child)) {
                continue;
            }
            parent.getDecoratedBoundsWithMargins(child, bounds);
            final int bottom = bounds.bottom + Math.round(child.getTranslationY());
            // The divider fills the bottom intrinsic height of the decorated bounds. For example,
            // bounds.bottom 200 with a 2 px divider draws from 198 to 200.
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager or a divider nothing is drawn; getItemOffsets also reserves
        // nothing when the divider is null.
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        // A vertical list stacks its items, so its dividers are horizontal lines. Every other
        // orientation value is treated as a horizontal layout with vertical dividers.
        if (orientation == RecyclerView.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    public void setShowLastDivider(boolean show) {
        showLastDivider = show;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        boolean isLastItem = false;
        if (!showLastDivider && parent.getAdapter().getItemCount() - 1 == parent.getChildLayoutPosition(view)) {
            isLastItem = true;
        }
        if (orientation == RecyclerView.VERTICAL) {
            outRect.set(0, 0, 0, isLastItem ? 0 : divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, isLastItem ? 0 : divider.getIntrinsicWidth(), 0);
        }
    }
}
