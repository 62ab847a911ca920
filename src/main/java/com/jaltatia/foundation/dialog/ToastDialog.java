/*
 * Shows a short message either as a system Toast built from the popup's content view or, when app
 * notifications are disabled, as a popup near the bottom of the screen. showToastAt tries the
 * Toast path first and falls back to the popup only when that path reports false. The popup path
 * reuses the single TextView in the content view and schedules dismissRunnable on a new Handler
 * for each message.
 */
package com.jaltatia.foundation.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import base.common.util.AppUtils;
import app.foundation.common.R;
import app.ui.popup.BasePopupWindow;

/**
 * 底部 Toast 对话框，用提示信息
 */
public class ToastDialog extends BasePopupWindow {

    private static final String TAG = ToastDialog.class.getSimpleName();

    private TextView toastText;
    private Toast toast;

    public ToastDialog(Context context, boolean animation) {
        super(context, animation);
        toastText = (TextView) this.contentView.findViewById(R.id.dialog_toast_tv);
        // The text is cleared on dismiss only while no Toast has been created, so after the Toast
        // path has run once, the text is left in place.
        dismissListener = new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (toast == null) {
                    toastText.setText("");
                }
            }
        };
    }

    /**
     * 在屏幕底部显示 Toast 信息
     * @param msg 要显示的信息文本
     * @param duration 显示的时间，毫秒
     */
    public void showToast(String msg, int duration, View anchor) {
        showToastAt(msg, duration, anchor, false);
    }

    @Override
    protected @NonNull View createContentView() {
        return  LayoutInflater.from(context).inflate(R.layout.dialog_toast, null);
    }

    public void showToastAt(String msg, int duration, View anchor, boolean allowSimilarToast) {
        if (showCustomToast(msg)) {
            return;
        }
        boolean needDismiss = true;
        // A repeat of the text already shown, with allowSimilarToast true, keeps the current popup
        // and only restarts its timer.
        if (msg.equals(toastText.getText().toString()) && allowSimilarToast) {
            needDismiss = false;
        }

        if (needDismiss) {
            dismiss();
            ((Activity) this.context).getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, AppUtils.dpToPx(80, context));
                }
            });
        }
        if (!needDismiss) {
            // Drops the pending dismissal so the repeated message gets its full duration again.
            handler.removeCallbacks(dismissRunnable);
        }

        toastText.setText(msg);
        // A new Handler is made on each call, and dismissRunnable fires after duration
        // milliseconds.
        handler = new Handler();
        handler.postDelayed(dismissRunnable, duration);
    }

    public boolean showCustomToast(String text){
        // The Toast is used whenever the app may post notifications; only when they are off does
        // showToastAt use the popup.
        boolean notificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (notificationsEnabled) {
            toast = new Toast(context.getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            // The popup's content view is reused as the Toast view, so toastText, which is set
            // next, is what the Toast shows.
            toast.setView(contentView);
            toastText.setText(text);
            toast.show();
            return true;
        }
        return false;
    }
}
