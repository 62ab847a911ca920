/*
 * Settings row with a title, an animated switch and optional dividers. The switch's checked state
 * is its selected flag, and setSwitchChecked changes the flag and the animation together. A click
 * first reports the new value to the listener and then applies it. Without a listener a click
 * changes nothing.
 */
package com.jaltatia.ipc.widget.linkage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.common.AnimationSwitch;
import com.jaltatia.tphome.R;

/**
 * 联动可设置的开关项
 */
public class SwitchSettingItemView extends LinearLayout {
    private TextView titleView;
    private AnimationSwitch switchView;
    private ImageView aboveDividerView;
    private ImageView belowDividerView;

    private OnSwitchChangedListener listener;

    public SwitchSettingItemView(Context context) {
        this(context, null);
    }

    public SwitchSettingItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchSettingItemView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, core.common.res.R.styleable.SwitchSettingItemView);
        String title = ta.getString(2);
        boolean showAboveDivider = ta.getBoolean(1, false);
        boolean showBelowDivider = ta.getBoolean(0, false);
        boolean switchValue = ta.getBoolean(3, false);

        LayoutInflater.from(context).inflate(R.layout.linearlayout_setting_item_switch, this, true);
        titleView = (TextView) findViewById(android.R.id.title);
        setTitle(title);
        switchView = (AnimationSwitch) findViewById(R.id.switch_item);
        // Both the selected state and the animation are set from XML, so
        // isSwitchChecked() matches what is drawn.
        switchView.setSelected(switchValue);
        switchView.animateSwitch(switchValue);
        switchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both calls read the state before it changes, so they get the same value. The
                // listener runs first and still sees the old state through isSwitchChecked.
                if (listener != null) {
                    listener.onSwitchChanged(!v.isSelected());
                    setSwitchChecked(!v.isSelected());
                }

            }
        });

        aboveDividerView = (ImageView) findViewById(R.id.above_divider_iv);
        belowDividerView = (ImageView) findViewById(R.id.below_divider_iv);
        if (showAboveDivider) {
            aboveDividerView.setVisibility(VISIBLE);
        }
        if (showBelowDivider) {
            belowDividerView.setVisibility(VISIBLE);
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

    /**
     * Skips the update when the state is unchanged, so setting the current value does not replay
     * the animation.
     */
    public void setSwitchChecked(boolean checked) {
        if (checked != switchView.isSelected()) {
            switchView.setSelected(checked);
            switchView.animateSwitch(checked);
        }
    }

    public boolean isSwitchChecked() {
        return switchView.isSelected();
    }

    /**
     * There is no null check; the switch layout must contain both divider views.
     */
    public void setAboveDividerVisible(boolean isVisible) {
        aboveDividerView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setBelowDividerVisible(boolean isVisible) {
        belowDividerView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setSwitchChangedListener(OnSwitchChangedListener listener) {
        this.listener = listener;
    }

    public interface OnSwitchChangedListener {
        public void onSwitchChanged(boolean isChecked);
    }
}
