package com.jaltatia.foundation.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the app's dialogs: a framework DialogFragment without title, showing the content view
 * its subclass makes, with the subclass's cancel rules.
 */
public abstract class BaseDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Back key: isDialogCancelable; touches outside the content: isCancelableOnTouchOutside.
        setCancelable(isDialogCancelable());
        getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        return onCreateView(inflater, container);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null && isFullScreen()) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (window != null && !isDimEnabled()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * The dialog's content view.
     */
    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    /**
     * True: the window spans the screen's width; false: it wraps the content.
     */
    protected boolean isFullScreen() {
        return true;
    }

    protected boolean isDialogCancelable() {
        return false;
    }

    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    protected boolean isDimEnabled() {
        return true;
    }
}
