/*
 * Item decoration for a GridLayoutManager list. It spreads the width a row does not use across the
 * edge and column gaps, and uses the column gap as the vertical gap. getItemOffsets first reads
 * the span count into a field, which computeItemSize and computeColumnWidth then use. Items with
 * wrap-content or oversized widths are resized to a square column width taken from the shorter
 * screen side. onDraw fills a strip under and right of each child with the paint color.
 */
package com.jaltatia.ipc.widget.linkage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 *  自适应item间距和间距绘制color的 GridLayout Decoration
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private boolean includeEdge;
    private Paint paint;
    private boolean spacingAfterLastRow;
    private Context context;
    /**
     * Written by getItemOffsets before it calls computeItemSize, which together with
     * computeColumnWidth reads it.
     */
    private int spanCount = 0;

    public GridSpacingDecoration(Context context, int spacing, boolean includeEdge) {
        this(context,spacing, includeEdge, false);
    }

    public GridSpacingDecoration(Context context, int spacing, boolean includeEdge, boolean spacingAfterLastRow) {
        // The color 0 passed here is fully transparent in ARGB, so these constructors draw nothing
        // visible.
        this(context,spacing, includeEdge, spacingAfterLastRow, 0);
    }

    /**
     *
     * @param context 上下文
     * @param spacing 距离上下左右的间距
     * @param includeEdge 距离的位置，包括两端即为 grid 最左和最右，否则则需要除去最左和最右
     * @param color 绘制的颜色
     */
    public GridSpacingDecoration(Context context, int spacing, boolean includeEdge, boolean spacingAfterLastRow, @ColorInt int color) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.spacingAfterLastRow = spacingAfterLastRow;
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition(); // item position
        // This must be set before computeItemSize runs, because that method and computeColumnWidth
        // use the field.
        spanCount = getSpanCount(parent); // span count
        int itemCount  = parent.getAdapter().getItemCount(); // item count

        // itemSize is the row width left after all columns' item widths, not the size of one item.
        int itemSize = computeItemSize(view);
        int currentColumn = position % spanCount; // item column
        int edgeSpacing = includeEdge ? spacing : 0;
        // Worked example with spacing 20, includeEdge true, 3 spans and a leftover of 180: each
        // cell gets 180/3 = 60 of offsets and the column gap is (180-40)/2 = 70. Column 0 gets
        // left 20 and right 40, column 1 gets 30 and 30, column 2 gets 40 and 20. Adjacent gaps
        // are 40+30 = 70 and 30+40 = 70.
        int itemWidth = itemSize / spanCount;
        int spacingBetweenColumn = (itemSize - 2 * edgeSpacing) / (spanCount-1);
        int left = edgeSpacing + currentColumn * (spacingBetweenColumn-itemWidth);
        int right = itemWidth - left;

        int bottom = 0;
        // The vertical gap equals the column gap. It is left off the last row unless
        // spacingAfterLastRow is set.
        if (!spacingAfterLastRow) {
            // 判断item是否在最后一排
            boolean isLastRow = isLastRow(parent, position, spanCount, itemCount);
            if (!isLastRow)
                bottom = spacingBetweenColumn;
        } else {
            bottom = spacingBetweenColumn;
        }
        // The top offset is always 0; rows are separated only by the bottom offsets.
        outRect.set(left, 0, right, bottom);
    }

    /**
     * Returns the screen's shorter side minus spanCount item widths. Example: a shorter side of
     * 1080 and 300-pixel items in 3 spans give 180.
     */
    private int computeItemSize(View view) {
        int itemWidth = view.getLayoutParams().width;
        int itemHeight = view.getLayoutParams().height;
        int screenWidth;
        // The shorter display side is used, so the result is the same in portrait and landscape.
        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels)
            screenWidth = context.getResources().getDisplayMetrics().heightPixels;
        else
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int itemSize = screenWidth - itemWidth * spanCount;
        // Negative layout sizes (match_parent or wrap_content) or too little leftover width for
        // the inner gaps cause the item to be resized to a square column width, and the leftover
        // is computed again.
        if (itemHeight < 0 || itemWidth < 0 || (includeEdge && itemSize <= (spanCount - 1) * spacing)) { // item wrape_content直接使用屏幕值矫正，
            view.getLayoutParams().width = computeColumnWidth();
            view.getLayoutParams().height = computeColumnWidth();
            itemSize = screenWidth - view.getLayoutParams().width * spanCount;
        }
        return itemSize;
    }

    private int computeColumnWidth() {
        int columnWidth = 0;
        try {
            int screenWidth;
            if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels)
                screenWidth = context.getResources().getDisplayMetrics().heightPixels;
            else
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            // Example: a shorter side of 1080, spacing 20 with edges and 3 spans gives (1080-40)/3
            // - 40 = 346 - 40 = 306.
            columnWidth = (screenWidth - (includeEdge ? 2 * spacing : 0)) / spanCount - 40;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return columnWidth;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        drawSpacing(c, parent);
    }

    private void drawSpacing (Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left  = child.getLeft();
            int right = child.getRight();
            // First strip: as wide as the child, spacing tall, just below the child's bottom
            // margin.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + spacing;
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
            // Second strip: the variables are reused with swapped roles and passed to drawRect in
            // swapped order. This gives a strip spacing wide to the right of the child's right
            // margin, running from the child's top to spacing below its bottom.
            left = child.getTop();
            right = child.getBottom() + spacing;
            top = child.getRight() + layoutParams.rightMargin;
            bottom = top + spacing;
            if (paint != null) {
                c.drawRect(top, left, bottom, right, paint);
            }
        }
    }

    private boolean isLastRow(RecyclerView parent, int itemPosition, int spanCount, int childCount) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            // Rounds up to the number of rows. Example: 7 items in 3 spans give 3 rows, so
            // position 6 (6/3+1 = 3) is on the last row and position 5 is not.
            int rowCount = childCount % spanCount != 0 ? childCount / spanCount + 1 : childCount / spanCount;
            return rowCount == itemPosition / spanCount + 1;
        }
        return false;
    }

    /**
     * Gives -1 for any layout manager that is not a GridLayoutManager.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }
}
