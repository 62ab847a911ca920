/*
 * A DialogFragment base: the subclass gives a layout id, and onCustomViewReady fills the views
 * through a DialogViewHolder over the inflated root during onCreateView. Four window options (dim
 * amount, bottom gravity, width, cancel on an outside touch) are set through chained setters
 * before showing. They are saved in onSaveInstanceState and read back in onCreate, so a re-created
 * dialog keeps them, and onStart applies them to the dialog's window on every start.
 */
package com.jaltatia.ipc.ui.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog drawn from one layout: getLayoutId names it, onCustomViewReady fills it. It can sit at
 * the bottom of the screen, take the screen's width (setWidth(-1)) and dim what is behind it.
 */
public abstract class CommonDialog extends DialogFragment {
    public static final String TAG = CommonDialog.class.getSimpleName();

    private static final String KEY_DIM_AMOUNT = "dim_amount";
    private static final String KEY_SHOW_BOTTOM = "show_bottom";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_CANCEL_OUTSIDE = "cancel_outside";

    /**
     * These defaults hold unless a setter or saved state replaces them.
     */
    private float dimAmount = 0.5f;
    private boolean showBottom;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean cancelOutside = true;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void onCustomViewReady(DialogViewHolder holder, CommonDialog dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no title, the inflated layout is the dialog's whole content.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Saved state exists only when the dialog is re-created, and then it replaces the setter
        // values, which are lost with the old instance.
        if (savedInstanceState != null) {
            dimAmount = savedInstanceState.getFloat(KEY_DIM_AMOUNT);
            showBottom = savedInstanceState.getBoolean(KEY_SHOW_BOTTOM);
            width = savedInstanceState.getInt(KEY_WIDTH);
            cancelOutside = savedInstanceState.getBoolean(KEY_CANCEL_OUTSIDE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        onCustomViewReady(new DialogViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart because the dialog and its window exist by then.
        getDialog().setCanceledOnTouchOutside(cancelOutside);
        Window window = getDialog().getWindow();
        if (window != null) {
            // A transparent window background lets the layout's own background and shape show
            // instead of the default frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = dimAmount;
            params.width = width;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Without showBottom, the window's gravity is left as it was.
            if (showBottom) {
                params.gravity = Gravity.BOTTOM;
            }
            window.setAttributes(params);
            // This flag is needed for dimAmount to darken what is behind the dialog.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putFloat(KEY_DIM_AMOUNT, dimAmount);
        outState.putBoolean(KEY_SHOW_BOTTOM, showBottom);
        outState.putInt(KEY_WIDTH, width);
        outState.putBoolean(KEY_CANCEL_OUTSIDE, cancelOutside);
    }

    /**
     * Each setter returns this so calls can be chained before show.
     */
    public CommonDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public CommonDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    /**
     * In pixels, or a ViewGroup.LayoutParams size such as -1 for the screen's width.
     */
    public CommonDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public CommonDialog setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
        return this;
    }

    /**
     * A dialog shown again (its callers keep one and show it on each tap) keeps its first tag: a
     * fragment's tag cannot change.
     */
    public CommonDialog show(FragmentManager manager) {
        // On the first show, the current time in milliseconds becomes the tag.
        show(manager, getTag() != null ? getTag() : String.valueOf(System.currentTimeMillis()));
        return this;
    }
}
