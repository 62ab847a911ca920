/*
 * Keeps the drawable's aspect ratio: the height is the given width times intrinsic height over
 * intrinsic width. With no drawable, normal ImageView measuring is used.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

public class ResizeableImageView extends ImageView {
    public ResizeableImageView(Context context) {
        super(context);
    }

    public ResizeableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Rounded up. Example: width 300 with a 200 by 100 drawable gives a height of 150.
            setMeasuredDimension(width, (int) Math.ceil(((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth())));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
