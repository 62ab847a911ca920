/*
 * Puts spacing below every list item and the same spacing above the first, so the gaps at the top,
 * between items and at the bottom are equal.
 */
package com.jaltatia.datepickerlibrary.date;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>Description: [列表item之间间距]</p>
 */
class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    /* 间距 */
    int spacing;

    /**
     * <p>Description: [构造函数]</p>
     *
     * @param spacing 设置间距
     */
    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = spacing;

        int position = parent.getChildAdapterPosition(view);
        // Only adapter position 0 gets top space. A view with no adapter position (-1) gets none.
        if (position == 0) {
            outRect.top = spacing;
        }
    }
}
