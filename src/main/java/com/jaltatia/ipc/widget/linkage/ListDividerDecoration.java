/*
 * Draws a drawable divider under list items across the full width of the RecyclerView.
 * getItemOffsets reserves dividerHeight pixels below each item that gets a divider, and onDraw
 * paints into that space. Both use shouldDrawDivider, so space and drawing always match.
 */
package com.jaltatia.ipc.widget.linkage;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class ListDividerDecoration extends RecyclerView.ItemDecoration{
    private Drawable divider;
    private int dividerHeight;

    private boolean drawLastDivider = true;

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (divider == null) {
            return ;
        }

        int childCount = parent.getChildCount();
        int width = parent.getWidth();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            if (shouldDrawDivider(view, parent)) {
                // getY includes any translation, so the divider follows an item while it moves.
                int verticalPosition = (int) view.getY() + view.getHeight();
                divider.setBounds(0, verticalPosition, width, verticalPosition + dividerHeight);
                divider.draw(c);
            }
        }
    }

    public void setShowLastDivider(boolean showLastDivider) {
        this.drawLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Space is reserved even with no drawable if setDividerHeight gave a height, leaving an
        // empty gap.
        if (shouldDrawDivider(view, parent)) {
            outRect.bottom = dividerHeight;
        }
    }

    /**
     * Example with 4 items: positions 0 to 2 always get a divider, and position 3 gets one only
     * when drawLastDivider is true.
     */
    private boolean shouldDrawDivider(View view, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        // Divider between items, and after the last item only when drawLastDivider is set
        return layoutManager.getPosition(view) < layoutManager.getItemCount() - 1 || drawLastDivider;
    }

    /**
     * Resets the height to the drawable's intrinsic height. A drawable without one, such as a
     * ColorDrawable, reports -1, so call setDividerHeight after this, not before.
     */
    public void setDivider(@Nullable Drawable divider) {
        if (divider != null) {
            dividerHeight = divider.getIntrinsicHeight();
        } else {
            dividerHeight = 0;
        }
        this.divider = divider;
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
    }
}
