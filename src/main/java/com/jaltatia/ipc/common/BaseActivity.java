/*
 * Base activity for the app's screens. In onCreate it takes the native app context, unless
 * setAutoStartApp turned that off, and sets up the status bar through ImmersionBar. It keeps one
 * loading dialog and one toast dialog per activity and mirrors the loading state in the static
 * LoadingDialog.sIsShowing. The permission flow goes from showPermissionDialog to openAppSettings,
 * then onActivityResult, then onProceed. onDestroy dismisses both dialogs and releases the bar
 * before the activity is torn down.
 */
package com.jaltatia.ipc.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.foundation.dialog.LoadingDialog;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.foundation.dialog.ToastDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.tphome.R;

import app.ui.popup.BasePopupWindow;
import linkage.display.LinkageDisplayUtils;

/**
 * 基础Activity，封装应用上下文、状态栏、加载框、提示及权限弹窗等常用操作
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Also used as the fragment tag of the permission dialog.
     */
    public static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Request code matched in onActivityResult to tell the return from the app settings screen.
     */
    private static final int REQUEST_CODE_APP_SETTINGS = 0x7E57;

    protected IPCAppContext appContext;
    protected ImmersionBar immersionBar;

    private boolean autoStartApp = true;
    private LoadingDialog loadingDialog;
    private ToastDialog toastDialog;

    /**
     * Call before super.onCreate. With false the activity takes the app context itself (the boot
     * screen does, once it has started the app), so appContext stays null until then.
     */
    protected void setAutoStartApp(boolean autoStartApp) {
        this.autoStartApp = autoStartApp;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read only here, so a later setAutoStartApp call has no effect on this
        // activity.
        if (autoStartApp) {
            appContext = IpcApplication.instance.getAppContext();
        }
        // Tied to this activity and released in onDestroy.
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarColor(getStatusBarColor())
                .statusBarDarkFont(true, 0.2f)
                .fitsSystemWindows(isFitsSystemWindows())
                .init();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy, so none outlives the activity's window.
        dismissLoading();
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        if (immersionBar != null) {
            immersionBar.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns a colour resource id, not a colour value.
     */
    @ColorRes
    protected int getStatusBarColor() {
        return R.color.title_bar_background;
    }

    protected boolean isFitsSystemWindows() {
        return true;
    }

    /**
     * Immersive: status and navigation bars hidden, content drawn under them.
     */
    protected void setImmersiveMode(boolean immersive) {
        View decorView = getWindow().getDecorView();
        if (immersive) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            // SYSTEM_UI_FLAG_VISIBLE is zero, so this clears every flag set in the immersive
            // branch.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void showLoading(String tips) {
        // Icon 0 selects the progress ring.
        showLoading(tips, 0);
    }

    /**
     * iconRes other than 0 shows that picture instead of the progress ring. A dialog already
     * showing only takes the new text and icon.
     */
    public void showLoading(String tips, int iconRes) {
        // Only a dialog still attached is reused, so repeated calls update one dialog instead of
        // stacking new ones.
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.setMessage(tips);
            loadingDialog.setIconResId(iconRes);
            return;
        }
        // A finishing activity shows no new dialog.
        if (isFinishing()) {
            return;
        }
        loadingDialog = LoadingDialog.newInstance(tips, iconRes);
        loadingDialog.show(getFragmentManager(), LoadingDialog.TAG);
        // A static flag shared by all activities: set here and cleared only in dismissLoading.
        LoadingDialog.sIsShowing = true;
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            // Allowing state loss lets this run after the state is saved, for example from
            // onDestroy.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
            LoadingDialog.sIsShowing = false;
        }
    }

    public void showToast(String tips) {
        // Anchored on the decor view, so the tips show at the bottom of the whole window for the
        // default delay.
        showTipsOnView(tips, BasePopupWindow.DISMISS_DELAY_MS, getWindow().getDecorView());
    }

    public void showToastWithDelay(String tips, int duration) {
        showTipsOnView(tips, duration, getWindow().getDecorView());
    }

    /**
     * Shows the tips at the bottom of the anchor's window for duration milliseconds.
     */
    public void showTipsOnView(String tips, int duration, View anchorView) {
        if (tips == null || isFinishing()) {
            return;
        }
        // Created on first use and reused for every later tip; onDestroy dismisses it.
        if (toastDialog == null) {
            toastDialog = new ToastDialog(this, false);
        }
        toastDialog.showToast(tips, duration, anchorView);
    }

    // 按钮 2 为确认按钮，确认后执行 callback
    protected void showPermissionRequest(String text, final ActionCallback callback) {
        // The helper turns the plain text into a spannable that the dialog shows as its message.
        SpannableString platformPermissionTip = LinkageDisplayUtils.buildAgreementText(this, text);
        TipsDialog.newInstance(getString(R.string.permission_request_title),
                platformPermissionTip, false, false)
                .setButtonText(TipsDialog.BUTTON_CONFIRM, getString(R.string.permission_require_confirm))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int btn, TipsDialog dialog) {
                        // Any button closes the dialog; the callback runs only for the confirm
                        // button, and the other buttons do nothing more.
                        dialog.dismiss();
                        if (btn == TipsDialog.BUTTON_CONFIRM) {
                            callback.onFinished();
                        }
                    }
                }).show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * A refused permission: cancel calls onQuit, "go to settings" opens the app's settings and
     * onProceed runs when the user comes back from there.
     */
    protected void showPermissionDialog(String text) {
        TipsDialog.newInstance(getString(R.string.permission_title), text, false, false)
                .setButtonText(TipsDialog.BUTTON_CANCEL, getString(R.string.common_cancel))
                .setButtonText(TipsDialog.BUTTON_CONFIRM, getString(R.string.permission_go_setting))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int btn, TipsDialog dialog) {
                        dialog.dismiss();
                        if (btn == TipsDialog.BUTTON_CONFIRM) {
                            openAppSettings();
                        } else {
                            // The cancel button, and any other button that is not confirm, ends up
                            // here.
                            onQuit();
                        }
                    }
                }).show(getFragmentManager(), TAG);
    }

    protected void openAppSettings() {
        // A package URI for this app, so the system opens this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        // The result code is not checked, so onProceed runs however the user leaves settings; a
        // subclass has to check the permission again itself.
        startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
    }

    /**
     * Back from the app settings opened by openAppSettings.
     */
    protected void onProceed() {
    }

    /**
     * The user turned down the permission dialog.
     */
    protected void onQuit() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_APP_SETTINGS) {
            onProceed();
        }
    }

    /**
     * phoneNumber is parsed as-is, so it must carry the tel: scheme.
     */
    protected void callPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(phoneNumber));
        startActivity(intent);
    }
}
