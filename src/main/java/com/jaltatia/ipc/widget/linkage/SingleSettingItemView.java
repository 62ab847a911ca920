/*
 * Settings row that usually opens another page. XML attributes choose between a centered
 * title-only layout and a layout with title, summary, arrow and dividers. The constructor reads
 * every attribute first, inflates the chosen layout, and fills only the views that layout uses;
 * the centered layout returns early. Views that are never found stay null, and the title, summary,
 * arrow and icon accessors check for null. The divider setters do not check.
 */
package com.jaltatia.ipc.widget.linkage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.tphome.R;

/**
 * 联动设置界面给的 Item 点击进入次级页面
 */
public class SingleSettingItemView extends LinearLayout {
    private TextView titleView;
    private TextView summaryView;
    private ImageView arrowView;
    private ImageView extraRightIconView;
    private ImageView aboveDividerView;
    private ImageView belowDividerView;

    public SingleSettingItemView(Context context) {
        this(context, null);
    }

    public SingleSettingItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleSettingItemView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attributes are read by their index in the styleable array; each value is stored in the
        // variable named for it.
        TypedArray ta = context.obtainStyledAttributes(attrs, core.common.res.R.styleable.SingleSettingItemView);
        String title = ta.getString(3);
        String summary = ta.getString(2);
        boolean showArrow = ta.getBoolean(6, false);
        boolean isCenter = ta.getBoolean(1, false);
        boolean showAboveDivider = ta.getBoolean(7, false);
        boolean showBelowDivider = ta.getBoolean(5, false);
        Drawable extraRightIcon = ta.getDrawable(4);
        // -1 means no margin was given, and the layout's own margin is kept.
        int aboveDividerMarginLeft = ta.getDimensionPixelSize(8, -1);
        int belowDividerMarginLeft = ta.getDimensionPixelSize(0, -1);
        if (isCenter) {
            LayoutInflater.from(context).inflate(R.layout.linearlayout_setting_item_center, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.linearlayout_setting_item_goto, this, true);
        }
        setClickable(true);

        titleView = (TextView) findViewById(android.R.id.title);
        setTitle(title);

        aboveDividerView = (ImageView) findViewById(R.id.above_divider_iv);
        belowDividerView = (ImageView) findViewById(R.id.below_divider_iv);
        // Dividers are only ever turned on here; when the attribute is false, the layout's own
        // visibility stays.
        if (showAboveDivider) {
            aboveDividerView.setVisibility(VISIBLE);
        }
        if (showBelowDivider) {
            belowDividerView.setVisibility(VISIBLE);
        }

        // The centered layout stops after the title and dividers, so summaryView, arrowView and
        // extraRightIconView stay null. The TypedArray is still recycled on this path.
        if (isCenter) {
            ta.recycle();
            return;
        }

        summaryView = (TextView) findViewById(android.R.id.summary);
        setSummary(summary);

        arrowView = (ImageView) findViewById(R.id.right_icon_iv);
        arrowView.setVisibility(showArrow ? VISIBLE : GONE);

        extraRightIconView = (ImageView) findViewById(R.id.extra_right_icon_iv);
        // An icon from XML replaces the arrow's image, not the extra icon view's image.
        if (extraRightIcon != null && arrowView != null) {
            arrowView.setImageDrawable(extraRightIcon);
        }
        if (aboveDividerMarginLeft != -1) {
            // The cast needs each divider's parent to be a LinearLayout.
            LayoutParams layoutParams = (LayoutParams) aboveDividerView.getLayoutParams();
            layoutParams.leftMargin = aboveDividerMarginLeft;
            aboveDividerView.setLayoutParams(layoutParams);
        }
        if (belowDividerMarginLeft != -1) {
            LayoutParams layoutParams = (LayoutParams) belowDividerView.getLayoutParams();
            layoutParams.leftMargin = belowDividerMarginLeft;
            belowDividerView.setLayoutParams(layoutParams);
        }

        ta.recycle();
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public CharSequence getTitle() {
        if (titleView != null) {
            return titleView.getText();
        }
        return null;
    }

    public void setSummary(CharSequence summary) {
        if (summaryView != null) {
            summaryView.setText(summary);
        }
    }

    public CharSequence getSummary() {
        if (summaryView != null) {
            return summaryView.getText();
        }
        return null;
    }

    /**
     * A resource id of 0 hides the extra icon; any other id shows it with that image. This does
     * nothing on the centered layout.
     */
    public void setExtraRightIcon(int intRes) {
        if (extraRightIconView == null) {
            return;
        }
        if (intRes == 0) {
            extraRightIconView.setVisibility(GONE);
        } else {
            extraRightIconView.setVisibility(VISIBLE);
            extraRightIconView.setImageResource(intRes);
        }
    }

    public void setArrowVisible(boolean isVisible) {
        if (arrowView != null) {
            arrowView.setVisibility(isVisible ? VISIBLE : GONE);
        }
    }

    public boolean getArrowVisible() {
        return arrowView != null && arrowView.getVisibility() == VISIBLE;
    }

    /**
     * Unlike the other setters there is no null check, so both layouts must contain the divider
     * views.
     */
    public void setAboveDividerVisible(boolean isVisible) {
        aboveDividerView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setBelowDividerVisible(boolean isVisible) {
        belowDividerView.setVisibility(isVisible ? VISIBLE : GONE);
    }
}
