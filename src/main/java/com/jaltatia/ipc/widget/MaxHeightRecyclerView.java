/*
 * A RecyclerView whose measured height is capped at a maximum read from XML attributes, so it
 * wraps short content and scrolls once content is taller than the cap.
 */
package com.jaltatia.ipc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 提供最大高度限制的RecyclerView.
 * <p>
 */
public class MaxHeightRecyclerView extends RecyclerView {

    /**
     * Cap in pixels. Zero, the value when the view is built from code, means no cap.
     */
    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, lib.common.res.R.styleable.MaxHeightRecyclerView);
        // Index 0 of the styleable is the maximum height. getLayoutDimension also accepts
        // match_parent and wrap_content, which come back negative and so leave the height
        // uncapped.
        maxHeight = typedArray.getLayoutDimension(0, maxHeight);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            // The parent's height spec is replaced, so the cap applies even when the parent offers
            // more space or an exact size. For example, maxHeight 300 lets the view measure up to
            // 300 px.
            heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthSpec, heightSpec);
    }

}
