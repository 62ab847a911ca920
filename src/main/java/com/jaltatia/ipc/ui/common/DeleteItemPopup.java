package com.jaltatia.ipc.ui.common;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.LayoutRes;

/**
 * A one-item "delete" menu shown at once where the finger touched (rawX, rawY) over the anchor's
 * window. The whole layout is the delete item; a touch outside closes the menu.
 */
public class DeleteItemPopup {
    private final PopupWindow popupWindow;
    private final View contentView;

    public DeleteItemPopup(Activity activity, @LayoutRes int layoutId, View anchor, int rawX, int rawY) {
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, rawX, rawY);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }

    public void setOnDeleteClickListener(View.OnClickListener listener) {
        contentView.setOnClickListener(listener);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
