/*
 * Renders a device icon either as a horizontal row of switch button views on a board background,
 * or as a plain background image. setSwitchStates rebuilds the row from a switch count and
 * per-switch states. setImageResource removes any buttons and shows only the given drawable.
 * iconWidth is read once from attributes and sizes the margins around the buttons.
 */
package com.jaltatia.ipc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.jaltatia.tphome.R;

/**
 * 智能家居设备icon
 */
public class SHDeviceIconView extends LinearLayout {
    private static final int DEFAULT_ICON_COUNT = 4;
    private static final String TAG = SHDeviceIconView.class.getSimpleName();
    private int iconWidth;

    public SHDeviceIconView(Context context) {
        this(context, null);
    }

    public SHDeviceIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SHDeviceIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, lib.common.res.R.styleable.SHDeviceIconView);
        // Width in pixels from styleable index 1, falling back to shdev_icon_view_width_default.
        iconWidth = typedArray.getDimensionPixelSize(1, getResources().getDimensionPixelSize(R.dimen.shdev_icon_view_width_default));
        typedArray.recycle();
    }

    public void setSwitchStates(int SWCount, int[] switchState, int category, boolean isOnLine, boolean isZigbee) {
        // Margins scale with iconWidth using integer division. For example, iconWidth 64 gives
        // edgeMargin 64*5/32-5 = 5 and spaceMargin 64/32+1 = 3.
        int edgeMargin = iconWidth * 5 / 32 - 5;
        int spaceMargin = iconWidth / 32 + 1;
        removeAllViews();
        // An empty state array leaves the view with no buttons and keeps whatever background it
        // had.
        if (switchState.length == 0) {
            return;
        }
        setBackgroundResource(isZigbee ? R.drawable.element_zigbeeboard_bg : R.drawable.element_switchboard_bg);
        setOrientation(HORIZONTAL);
        // switchState must hold at least SWCount entries; otherwise the index lookup throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < SWCount; i++) {
            View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.view_switch_button, this, false);
            // Zero width with weight 1 splits the row's width equally among the buttons. The first
            // and last buttons get edgeMargin on their outer side, and the gaps between buttons
            // use spaceMargin.
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            layoutParams.topMargin = edgeMargin;
            layoutParams.bottomMargin = edgeMargin;
            layoutParams.leftMargin = i == 0 ? edgeMargin : 0;
            layoutParams.rightMargin = i == SWCount - 1 ? edgeMargin : spaceMargin;
            ImageView lightImageView = (ImageView) buttonView.findViewById(R.id.light_status_iv);
            lightImageView.setSelected(switchState[i] == 1 && isOnLine);
            // For category 13 the indicator drawable is swapped, and its selected state follows
            // only isOnLine, overriding the per-switch state set above.
            if (category == 13) {
                lightImageView.setImageResource(R.drawable.selector_zigbee_switch_indicator);
                lightImageView.setSelected(isOnLine);
            }
            addView(buttonView, layoutParams);
        }
    }

    public void setImageResource(@DrawableRes int resId) {
        removeAllViews();
        setBackgroundResource(resId);
    }

}
