package com.jaltatia.ipc.ui.common;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

/**
 * A CommonDialog put together by its caller: the layout to show and the listener that fills it.
 */
public class CommonDialogBuilder extends CommonDialog {
    private static final String KEY_LAYOUT_ID = "layout_id";

    private int layoutId;
    private DialogViewListener viewListener;

    public static CommonDialogBuilder newInstance() {
        return new CommonDialogBuilder();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt(KEY_LAYOUT_ID);
            // The caller's listener is not kept, so a dialog recreated from saved state closes
            // rather than show its layout unfilled.
            dismiss();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_LAYOUT_ID, layoutId);
    }

    public CommonDialogBuilder setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CommonDialogBuilder setViewListener(DialogViewListener viewListener) {
        this.viewListener = viewListener;
        return this;
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public void onCustomViewReady(DialogViewHolder holder, CommonDialog dialog) {
        if (viewListener != null) {
            viewListener.convertView(holder, dialog);
        }
    }
}
