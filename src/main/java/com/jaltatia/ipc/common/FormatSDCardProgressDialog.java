/*
 * Shows a progress dialog with a title, an optional message line and a progress bar. In onStart
 * the window is set to 280dp wide, as tall as its content, and centred on the screen. A title set
 * before the views exist is held and applied once they are bound. updateProgress,
 * updateMessageProgress and setProgressDrawable use the views directly, so they need onCreateView
 * to have run first.
 */
package com.jaltatia.ipc.common;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;
import com.jaltatia.foundation.dialog.BaseDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.tphome.R;

public class FormatSDCardProgressDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView messageView;
    private TextView titleView;
    /**
     * Holds a title set before onCreateView until bindViews can apply it.
     */
    private String pendingTitle = null;

    public static FormatSDCardProgressDialog newInstance() {
        FormatSDCardProgressDialog dlg = new FormatSDCardProgressDialog();
        return dlg;
    }

    private void adjustWindowLayout() {
        // Called from onStart, when the dialog and its window already exist.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = AppUtils.dp2px(280, IpcApplication.instance);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Dimming behind the window is removed when isDimEnabled returns false.
            if (!isDimEnabled()) {
                layoutParams.dimAmount = 0f;
            }
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View v = inflater.inflate(R.layout.dialog_format_sdcard_progress, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        adjustWindowLayout();
    }

    private void bindViews(View view) {
        titleView = (TextView) view.findViewById(R.id.dialog_format_sdcard_progress_title_tv);
        // A null or empty pending title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(pendingTitle)) {
            titleView.setText(pendingTitle);
        }
        messageView = (TextView) view.findViewById(R.id.progress_tv);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_format_sdcard_progressbar);
    }

    public void updateProgress(String title, @Nullable String message, int percent) {
        titleView.setText(title);
        progressBar.setProgress(percent);
        // A null or empty message hides the message line instead of showing blank text.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * Works like updateProgress but leaves the title unchanged.
     */
    public void updateMessageProgress(@Nullable String message, int percent) {
        progressBar.setProgress(percent);
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * Before onCreateView runs, titleView is null, so the title is held and applied in
     * bindViews. Afterwards it is set directly.
     */
    public void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        } else {
            pendingTitle = title;
        }
    }

    public void setProgressDrawable(Drawable drawable) {
        progressBar.setProgressDrawable(drawable);

    }
}
