/*
 * Base for fragments that hands loading, toast and tip calls to the host activity. It merges
 * lifecycle pauses and show/hide changes into one pair of hooks, onMyResume and onMyPause, which
 * run only while the fragment is both resumed and not hidden. A fragment hidden behind another
 * therefore gets the same callbacks as one that leaves the screen. onMyResume records a page-show
 * event for logged-in users, and the two permission dialogs route their buttons to a callback or
 * to the overridable onIgnoreSettingPermission and onJumpToSystemSettingClicked.
 */
package com.jaltatia.ipc.common;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.view.View;

import androidx.annotation.Nullable;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.ui.device.add.DeviceAddByQRCodeFragment;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;

import java.util.HashMap;

import linkage.display.LinkageDisplayUtils;

/**
 * 基础Fragment，封装加载框、提示及权限弹窗等常用操作
 */
public class BaseFragment extends Fragment {
    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Like every UI helper here, this casts getActivity() to BaseActivity, so the host must be
     * one; otherwise it throws ClassCastException, and after detach the null activity throws
     * NullPointerException.
     */
    public void dismissLoading() {
        ((BaseActivity) getActivity()).dismissLoading();
    }

    /**
     * The whole string is parsed as the URI handed to the dialer, so it must carry its own scheme.
     */
    protected void makeCall(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse(phoneNumber);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (isResumed()) {
                onMyPause();
            }
        } else {
            if (isResumed()) {
                onMyResume();
            }
        }
    }

    protected void onIgnoreSettingPermission() {
    }

    protected void onJumpToSystemSettingClicked() {
        PermissionUtil.openPermissionSettings(BaseFragment.this);
    }

    protected void onMyPause() {

    }

    /**
     * Overrides should call super to keep the page-show record.
     */
    protected void onMyResume() {
        recordFragmentShowEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onMyPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onMyResume();
        }
    }

    protected void recordFragmentShowEvent() {
        if (!IpcApplication.instance.getAppContext().appIsLogin()) {
            return;
        }
        // The two checks are independent, so a DeviceAddByQRCodeFragment inside MainActivity
        // records two events: the activity's page id and the add-device title.
        if (getActivity() instanceof MainActivity) {
            String pageID = DataRecordUtils.getPageId(getActivity());
            DataRecordUtils.trackPageShowForActivity(pageID, getActivity(), IpcApplication.instance.getAppContext().getUsername(), new HashMap<String, String>());
        }
        if (this instanceof DeviceAddByQRCodeFragment) {
            DataRecordUtils.trackPageShowForActivity(getString(R.string.add_device), getActivity(), IpcApplication.instance.getAppContext().getUsername(), new HashMap<String, String>());
        }
    }

    public void showLoading(@Nullable String tips) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showLoading(tips);
    }

    // 按钮 1 为取消按钮，按钮 2 为确认按钮
    protected void showPermissionRequestTipDialog(String text, final ActionCallback callback) {
        // The listener dismisses first and calls callback.onFinished only for button 2; any other
        // button just closes the dialog, so the caller gets no cancel signal.
        SpannableString platformPermissionTip = LinkageDisplayUtils.buildAgreementText(getActivity(), text);
        TipsDialog.newInstance(getString(R.string.permission_request_title),
                platformPermissionTip, false, false)
                .setButtonText(2, getString(R.string.permission_require_confirm))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int btn, TipsDialog dialog) {
                        dialog.dismiss();
                        switch (btn) {
                            case 2: {
                                callback.onFinished();
                            }
                        }
                    }
                }).show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Cancel calls onIgnoreSettingPermission and the settings button calls
     * onJumpToSystemSettingClicked, which by default calls PermissionUtil.openPermissionSettings;
     * the dialog is dismissed after either handler.
     */
    protected void showSettingPermissionDialog(String text) {
        TipsDialog.newInstance(getString(R.string.permission_title),
                text, false, false)
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonText(2, getString(R.string.permission_go_setting))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int btn, TipsDialog dialog) {
                        switch (btn) {
                            case 1: {
                                onIgnoreSettingPermission();
                                break;
                            }
                            case 2: {
                                onJumpToSystemSettingClicked();
                                break;
                            }
                        }
                        dialog.dismiss();
                    }
                }).show(getFragmentManager(), TAG);
    }

    protected void showToast(String text) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showToast(text);
    }

    @SuppressWarnings("SameParameterValue")
    public void showLoading(@Nullable String loadingTitle, int loadingType) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showLoading(loadingTitle, loadingType);
    }

    /**
     * Passes duration unchanged to BaseActivity.showToastWithDelay; the three-argument form
     * instead ties the tip to an anchor view.
     */
    public void showToast(String tips, int duration) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showToastWithDelay(tips, duration);
    }

    public void showToast(String tips, int delayedMillis, View anchorView) {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showTipsOnView(tips, delayedMillis, anchorView);
    }

}
