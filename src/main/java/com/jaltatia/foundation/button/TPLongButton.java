/*
 * Compound button that inflates its layout into itself and forwards the label text and enabled
 * state to the inflated views. Both constructors run initView, so labelView is set before setText
 * can be called.
 */
package com.jaltatia.foundation.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltatia.foundation.R;

public class TPLongButton extends LinearLayout {

    private TextView labelView;

    public TPLongButton(Context context) {
        super(context);
        initView(context);
    }

    public TPLongButton(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_common_long_button, this, true);
        labelView = (TextView) findViewById(R.id.common_long_button_tv);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The inner layout is enabled or disabled together with this view, so its own enabled
        // state follows.
        findViewById(R.id.common_long_button_layout).setEnabled(enabled);
    }

    public void setText(String text) {
        labelView.setText(text);
    }

    public void setText(int textRes) {
        labelView.setText(textRes);
    }
}
