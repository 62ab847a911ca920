/*
 * Shows a count as a small white label in a corner of another view. setTargetView wraps the target
 * in a new FrameLayout and adds the badge after it, and setBadgeCount formats the text and shows
 * or hides the badge. The badge starts hidden and stays hidden until it gets a count above zero.
 */
package com.jaltatia.ipc.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A count on a corner of another view; 0 hides it, and counts above the maximum show as "max+".
 */
public class BadgeView extends AppCompatTextView {
    /**
     * With the default of 99, a count of 150 shows as 99+.
     */
    private int maxNum = 99;

    public BadgeView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = dpToPx(4);
        setPadding(padding, 0, padding, 0);
        // FrameLayout params because setTargetView puts the badge in a FrameLayout;
        // setBadgeGravity casts to this type, and addView without params keeps these.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        setVisibility(GONE);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setBadgeGravity(int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = gravity;
        setLayoutParams(params);
    }

    /**
     * A rounded background: radius in dp, colour a colour value.
     */
    public void setBadgeBackground(int radiusDp, int color) {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dpToPx(radiusDp));
        background.setColor(color);
        setBackground(background);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setBadgeCount(int count) {
        // A count equal to the maximum shows as is: 99 shows 99 and 100 shows 99+. Zero or a
        // negative count still sets the text but hides the badge.
        setText(count > maxNum ? maxNum + "+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * Puts the badge over target: target moves into a frame, in its place, that holds both.
     */
    public void setTargetView(View target) {
        // Takes the badge off a previous target first, because adding a view that still has a
        // parent throws IllegalStateException.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // A target not yet in a layout is left alone, and the badge stays detached.
        if (parent == null) {
            return;
        }
        // The new frame takes the target's index and layout params, so the parent lays it out
        // exactly where the target was.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge is drawn on top of it.
        container.addView(this);
    }
}
