/*
 * Shows a full-width popup just below the status bar with the progress of the app upgrade
 * download, and lets the user pause, resume or cancel it through the shared DownloadController.
 * The constructor inflates the layout into a wrapper LinearLayout and sets up the PopupWindow and
 * its touch handling. showProgress is called again and again to show the window and refresh the
 * bar, the size text and the status from the controller's state. downloadState follows the
 * controller's codes, 0 paused, 1 downloading, 2 cancelled and 3 complete, and onClick reads it to
 * choose between pause and resume.
 */
package com.jaltatia.ipc.common;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.common.util.AppUtils;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.service.DownloadController;
import com.jaltatia.ipc.ui.mine.MineAboutActivity;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

public class AppDownloadPopup implements View.OnClickListener, PopupWindow.OnDismissListener {
    private Activity activity;
    private ImageView cancelButton;
    private ImageView pauseButton;
    private LinearLayout contentLayout;
    private RelativeLayout progressLayout;
    private View contentView;
    private PopupWindow popupWindow;
    private boolean cancelable;//弹窗能否被手动消除
    private TextView statusText;//显示下载中/下载暂停/下载完成
    private TextView progressText;//显示升级包下载进度
    private View pushBackground;//push消息背景
    private ProgressBar progressBar;

    /**
     * Read from the application singleton when the field is initialised, so
     * IpcApplication.instance must exist before any popup is built.
     */
    private DownloadController downloadService = IpcApplication.instance.getDeviceService();
    /**
     * Vertical touch positions of the last down and up on the progress area; their difference
     * tells a swipe apart from a tap.
     */
    private int downY;
    private int upY;
    /**
     * Starts at 1 in the constructor and is reloaded from the controller on each showProgress run,
     * so a pause click acts on the last state that was shown.
     */
    private int downloadState;

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.download_cancel_iv:
                // Only opens the confirmation dialog, and the real cancel happens in its second
                // button; the progress is reset to 0 at once, even if the user then closes the
                // dialog.
                showCancelConfirm();
                downloadService.setProgress(0);
                break;
            case R.id.download_pause_iv:
                // Every controller call looks up the task id under "app_download_task_id"; in
                // states 2 and 3 this button does nothing.
                if (downloadState == 0) {//暂停状态点击恢复升级
                    downloadService.resumeTask(downloadService.getLong("app_download_task_id"));
                } else if (downloadState == 1) {//下载中点击暂停
                    downloadService.pauseTask(downloadService.getLong("app_download_task_id"));
                }
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Takes the inflated view out of the wrapper when the window closes.
        contentLayout.removeAllViews();
    }

    public AppDownloadPopup(Activity activity, boolean cancelable) {
        this.activity = activity;
        this.cancelable = cancelable;
        contentLayout = new LinearLayout(activity);
        // Inflated with no parent; adding it to contentLayout below gives it one, and the wrapper
        // becomes the window content.
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.popup_window_app_download, null);
        cancelButton = contentView.findViewById(R.id.download_cancel_iv);
        cancelButton.setOnClickListener(this);
        pauseButton = contentView.findViewById(R.id.download_pause_iv);
        pauseButton.setOnClickListener(this);

        progressLayout = contentView.findViewById(R.id.download_progress_show_relativeLayout);
        progressText = contentView.findViewById(R.id.download_progress_tv);
        statusText = contentView.findViewById(R.id.download_status_tv);
        pushBackground = contentView.findViewById(R.id.popup_window_push_bg_RelativeLayout);


        progressBar = contentView.findViewById(R.id.app_download_progressbar);

        contentLayout.addView(contentView);

        // Starts as downloading, so a pause click before the first refresh pauses the task.
        downloadState = 1;
        popupWindow = new PopupWindow(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only a cancelable popup takes focus; a non-cancelable one instead gets the touch
        // interceptor set further down.
        popupWindow.setFocusable(this.cancelable);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.push_popup_anim);
        popupWindow.setOnDismissListener(this);
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upY = (int) event.getY();
                        if (cancelable) {
                            // A swipe counts only if it moves upward by more than 10dp; e.g. down
                            // at y=80 and up at y=20 is 60 px up, which is over 30 px at density
                            // 3, so the popup closes.
                            if (downY - upY > 0 && Math.abs(downY - upY) > AppUtils.dpToPx(10, activity)) {
                                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                                dismissPopup();
                            } else {
                                // A tap, a downward move or a short swipe opens the about screen
                                // and closes the popup, unless that screen is already the host, in
                                // which case nothing happens.
                                if (!(activity instanceof MineAboutActivity)) {
                                    MineAboutActivity.start(activity);
                                    dismissPopup();
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }

                // Taking every event keeps the ACTION_UP coming to this listener after the
                // ACTION_DOWN.
                return true;
            }
        });

        if (this.cancelable) {
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            // Non-cancelable: touches outside the window, and downs that land outside the view's
            // bounds, are consumed so they cannot close it; touches inside return false and reach
            // the buttons.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        // Inside means 0 <= x < width and 0 <= y < height.
                        if (x < 0 || x >= v.getWidth() || y >= v.getHeight() || y < 0) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void showCancelConfirm() {
        // Button 1 only closes the dialog; button 2 cancels the task, closes the popup and sets
        // the controller state to 2.
        TipsDialog.newInstance(activity.getString(R.string.about_update_app),
                activity.getString(R.string.about_app_download_cancel_confirm), false, false)
                .setButtonText(1, activity.getString(R.string.common_close))
                .setButtonText(2, activity.getString(R.string.about_app_download_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int id, TipsDialog dialog) {
                        switch (id) {
                            case 1:
                                break;
                            case 2:
                                downloadService.cancelTask(downloadService.getLong("app_download_task_id"));
                                dismissPopup();
                                // When the newest version info reports upgrade level 2000,
                                // cancelling also calls IpcUtils.startBootActivityExit with the
                                // current top activity.
                                if (IpcApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getUpgradeLevel() == 2000) {
                                    IpcUtils.startBootActivityExit(IpcApplication.instance.getTopActivity());
                                }
                                // Storing state 2 makes any later showProgress run read
                                // "cancelled" and close the popup.
                                downloadService.setState(2);
                                break;

                            default:
                                break;
                        }
                        // Runs for every button id, so the dialog always closes after a click.
                        dialog.dismiss();
                    }
                }).show(activity.getFragmentManager(), activity.getLocalClassName());
    }

    public void showProgress(final int progress, final int totalSize) {
        // Called on every refresh; it is anchored to the first child of the activity content and
        // placed at gravity 0, offset down by the status bar height.
        popupWindow.showAtLocation(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), 0, 0,
                AppUtils.getStatusBarHeight(activity));
        // A Handler made with no Looper uses the calling thread's looper, so showProgress must be
        // called on a thread that has one; the views are updated in a later message.
        new Handler()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                        // progress is a percentage and totalSize a byte count; e.g. progress 50
                        // with totalSize 10485760 gives 0.5 × 10 = "5.0M / 10.0M".
                        progressText.setText(String.format("%.1f", (float)progress / 100f * (float)totalSize / (1024 * 1024)) + "M / " + String.format("%.1f", (float) totalSize / (1024 * 1024)) + "M");

                        downloadState = downloadService.getState();

                        if (progress == 100) {
                            // Reaching 100 is treated as complete, whatever state the controller
                            // reports.
                            downloadState = 3;
                        }
                        if (downloadState == 0) {//暂停状态
                            pauseButton.setImageResource(R.drawable.mine_app_download);
                            statusText.setText(activity.getString(R.string.about_app_download_pause));
                        } else if (downloadState == 1) {//下载中状态
                            pauseButton.setImageResource(R.drawable.mine_app_download_pause);
                            statusText.setText(activity.getString(R.string.about_app_downloading));
                        } else if (downloadState == 3) {//下载完成
                            statusText.setText(activity.getString(R.string.about_app_download_complete));
                            // On completion the stored task is cancelled through the controller,
                            // and the pause button keeps its last image.
                            downloadService.cancelTask(downloadService.getLong("app_download_task_id"));
                        } else if (downloadState == 2) {//取消
                            dismissPopup();
                        }
                    }
                });
    }


    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismissPopup() {
        // dismiss is only called while the window is showing, so calling this twice is harmless.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
