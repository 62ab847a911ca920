/*
 * Loading dialog that shows a message with either a progress bar or a fixed icon. The message and
 * icon resource are stored in the arguments bundle. The setters write into the views once the
 * fragment is added, and into the bundle otherwise, and onCreateView reads the bundle back.
 * Instances should come from newInstance, because the setters' unattached branch assumes arguments
 * exist.
 */
package com.jaltatia.foundation.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.foundation.R;

public class LoadingDialog extends BaseDialog {
    public static final String TAG = LoadingDialog.class.getSimpleName();
    public static boolean sIsShowing = false;

    private static final String LOADING_TV_KEY = "loading_tv";
    private static final String LOADING_IV_KEY = "loading_iv";

    private TextView messageView;
    private ImageView iconView;
    private RoundProgressBar progressBar;

    public static LoadingDialog newInstance(@Nullable String message) {
        Bundle args = new Bundle();
        args.putString(LOADING_TV_KEY, message);
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setArguments(args);
        return loadingDialog;
    }

    // 传入图片资源时以图片代替进度条显示
    public static LoadingDialog newInstance(@Nullable String message, int iconRes) {
        Bundle args = new Bundle();
        args.putString(LOADING_TV_KEY, message);
        args.putInt(LOADING_IV_KEY, iconRes);
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setArguments(args);
        return loadingDialog;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        final View view = inflater.inflate(R.layout.dialog_loading, container, false);
        messageView = (TextView) view.findViewById(R.id.dialog_loading_tv);
        progressBar = (RoundProgressBar) view.findViewById(R.id.dialog_loading_progress_bar);
        iconView = (ImageView) view.findViewById(R.id.dialog_loading_iv);
        // A missing message reads as empty, which hides the text view. A missing icon reads as 0,
        // which shows the progress bar.
        setMessage(getArguments() != null ? getArguments().getString(LOADING_TV_KEY, "") : null);
        setIconResId(getArguments() != null ? getArguments().getInt(LOADING_IV_KEY, 0) : 0);
        return view;
    }

    /**
     * Waits the progress bar's animation duration on its message queue, then dismisses. The
     * state-loss variant avoids failing if the host has saved its state by then. The view must
     * already exist, because progressBar is set in onCreateView.
     */
    public void dismissAfterDelay() {
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, progressBar.getAnimationDuration());
    }

    public void setMessage(String message) {
        if (isAdded()) {
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        } else {
            getArguments().putString(LOADING_TV_KEY, message);
        }
    }

    public void setIconResId(int iconRes) {
        if (isAdded()) {
            // Zero means no icon, so the progress bar is shown in its place.
            if (iconRes == 0) {
                progressBar.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconRes);
            }
        } else {
            getArguments().putInt(LOADING_IV_KEY, iconRes);
        }
    }
}
