/*
 * Sets left, right, top and bottom offsets for RecyclerView items laid out in columns. Outer
 * columns get the edge spacing, and inner sides get half the gap spacing. Values set through the
 * chained setters are converted with AppUtils.dpToPx on every getItemOffsets call. With
 * includeEdge, the item at position 0 is treated as a header and gets no offsets.
 */
package com.jaltatia.ipc.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import base.common.util.AppUtils;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int leftEdge;
    private int rightEdge;
    private int top;
    private int bottom;
    private int spacing;
    private int spanCount = 1;
    private boolean includeEdge;
    private Context context;

    public SpacingItemDecoration(Context context, boolean includeEdge) {
        this.context = context;
        this.includeEdge = includeEdge;
    }

    /**
     * Must be called before layout; any value left unset is zero.
     */
    public SpacingItemDecoration setSpacing(int leftEdge, int top, int rightEdge, int bottom, int spacing) {
        this.leftEdge = leftEdge;
        this.rightEdge = rightEdge;
        this.top = top;
        this.bottom = bottom;
        this.spacing = spacing;
        return this;
    }

    /**
     * spanCount must be positive because it is used as a modulus; zero throws ArithmeticException.
     */
    public SpacingItemDecoration setSpanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (includeEdge && parent.getChildLayoutPosition(view) == 0) {
            return;
        }

        // Subtracting the header keeps the columns aligned. For example, with spanCount 3 and
        // includeEdge, position 1 is the left column, 2 the middle and 3 the right.
        int headCount = includeEdge ? 1 : 0;
        // With spanCount 1 this branch always matches, so every item gets leftEdge plus half the
        // spacing. spacing/2 uses integer division, so spacing 5 yields 2.
        if ((parent.getChildLayoutPosition(view) - headCount) % spanCount == 0) {// 左边界
            outRect.left = AppUtils.dpToPx(leftEdge, context);
            outRect.right = AppUtils.dpToPx(spacing / 2, context);
        } else if ((parent.getChildLayoutPosition(view) - headCount) % spanCount == spanCount - 1) {
            outRect.left = AppUtils.dpToPx(spacing / 2, context);
            outRect.right = AppUtils.dpToPx(rightEdge, context);
        } else {
            outRect.left = AppUtils.dpToPx(spacing / 2, context);
            outRect.right = AppUtils.dpToPx(spacing / 2, context);
        }

        outRect.bottom = AppUtils.dpToPx(bottom, context);
        outRect.top = AppUtils.dpToPx(top, context);
    }
}
