/*
 * Shows the About screen and runs the in-app upgrade flow. It displays the installed version, asks
 * the cloud for the newest version, and gets the result through a registered app event handler
 * that matches events by request id. Downloads go to the application-wide DownloadController. This
 * screen shares that controller's update-dialog slot and receives its task errors. Upgrade level
 * 2000 gets an upgrade-only dialog, and touches and Back are swallowed while its popup shows;
 * level 1000 popups are removed on pause. The screen also opens agreements, the website, a hotline
 * dialog, sharing, a server test and a five-tap version toast.
 */
package com.jaltatia.ipc.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.share.invite.InvitationShareHelper;

import base.common.util.AppUtils;
import base.common.util.ClickBinder;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.bean.IPCAppVersionInfo;
import com.jaltatia.ipc.common.AppDownloadPopup;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.service.DownloadController;
import com.jaltatia.ipc.ui.account.AccountAgreementActivity;
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.tphome.R;

import java.io.File;

/**
 * Implements DownloadListener so the shared download service can report task errors here; the
 * listener is attached in initUpgradeService and detached in onDestroy.
 */
public class MineAboutActivity extends BaseActivity implements DownloadController.DownloadListener {
    public static final String TAG33 = MineAboutActivity.class.getSimpleName();

    private RelativeLayout upgradeLayout;
    private ImageView upgradeBadge;

    private CommonDialogBuilder hotlineDialog;

    /**
     * Id of the last version-check request, used by handleAppEvent to pick out its result; a
     * negative value means the request was never sent.
     */
    private int upgradeRequestId;
    /**
     * Cached newest-version info, null until known; read by the badge, the upgrade dialog, the
     * download path and the touch and Back guards.
     */
    private IPCAppVersionInfo newestVersionInfo;
    private DownloadController upgradeService; // 升级控制逻辑
    /**
     * lastTapTime and tapCount track the icon-tap gesture in handleVersionTap: the previous tap
     * time in System.nanoTime units and the length of the current fast run.
     */
    private long lastTapTime;
    private int tapCount;
    /**
     * testRequestId ties server-test events to this screen; testResultMessage collects their texts
     * until the run ends.
     */
    private int testRequestId;
    private String testResultMessage;

    private String downloadUrl; // 下载的APK的地址

    /**
     * Passes the URL under the extra key "mine_webview_url".
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(MineAboutActivity.this, MineWebViewActivity.class);
        intent.putExtra("mine_webview_url", url);
        startActivity(intent);
    }

    private void checkUpgrade() {
        // The row stays disabled while a check is in flight so repeated taps cannot start parallel
        // requests; handleAppEvent enables it again when the result arrives.
        upgradeLayout.setEnabled(false);
        showLoading(getString(R.string.about_is_checking));
        upgradeRequestId = appContext.cloudReqCheckNewestAppVersion();
        // A negative id means the request failed before it was sent, so no event will follow and
        // the loading state and row are restored here.
        if (upgradeRequestId < 0) {
            dismissLoading();
            showToast(appContext.getErrorMessage(upgradeRequestId));
            upgradeLayout.setEnabled(true);
        }
    }

    private void initUpgradeService() {
        lastTapTime = 0;
        tapCount = 0;
        // The handler is registered here and unregistered in onDestroy, so results are handled
        // only while this activity exists.
        appContext.registerEventListener(appEventHandler);
        // The controller is the application's device service; this activity becomes its listener
        // so onTaskError reaches it.
        upgradeService = IpcApplication.instance.getDeviceService();
        upgradeService.setListener(this);
    }


    private void initView() {
        // Uses whatever version info the app context already holds, so the badge can appear before
        // any new check.
        newestVersionInfo = appContext.cloudGetNewestAppVersionInfo();
        String versionText = "V" + AppUtils.getVersionName(this);
        if (AppUtils.isShowVersionCode(this)) {
            versionText += "." + AppUtils.getVersionCode(this);
        }
        ((TextView) findViewById(R.id.about_version_tv)).setText(versionText);
        ((TitleBar) findViewById(R.id.about_bar)).setCenterText2(getString(R.string.mine_menu_about));

        upgradeLayout = (RelativeLayout) findViewById(R.id.about_app_upgrade_layout);

        upgradeBadge = (ImageView) findViewById(R.id.about_app_upgrade_badge_iv);
        // The badge shows only when the known version code is strictly greater than the installed
        // one, e.g. 46 over 45; equal codes or null info hide it.
        upgradeBadge.setVisibility(newestVersionInfo != null && newestVersionInfo.getVersionCode() > AppUtils.getVersionCode(this) ? View.VISIBLE : View.GONE);

        // Binds these views' clicks to this activity; onClick dispatches them by id.
        ClickBinder.bind(this, new View[]{
                findViewById(R.id.title_bar_left_back_iv),
                upgradeLayout,
                findViewById(R.id.share_to_friends_relativeLayout),
                findViewById(R.id.about_service_protocol_layout),
                findViewById(R.id.about_privacy_policy_layout),
                findViewById(R.id.about_service_clause_tv),
                findViewById(R.id.about_official_web_tv),
                findViewById(R.id.about_service_hotline_tv),
                findViewById(R.id.about_icon_iv),
                findViewById(R.id.about_test_server_layout)});
    }

    private void showUpgradeDialog() {
        // Without version info there is nothing to offer, so no dialog appears.
        if (newestVersionInfo == null) {
            return;
        }

        // Levels other than 2000 and 1000 match neither branch and show no dialog.
        if (newestVersionInfo.getUpgradeLevel() == 2000) {    // 强制升级
            // Only button 2 is labelled in this dialog; any button dismisses it, and only button 2
            // starts the download.
            TipsDialog.OnButtonClickListener onButtonClickListener = new TipsDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which, TipsDialog dialog) {
                    dialog.dismiss();
                    if (which == 2) {
                        startUpgradeDownload();
                    }
                }
            };
            TipsDialog tipsDialog = TipsDialog.newInstance(
                    getString(R.string.about_find_new_version_app) + "V" + newestVersionInfo.getVersionName(),
                    newestVersionInfo.getVersionLog(), false, false
            ).setButtonText(2, getString(R.string.common_upgrade_immediately))
                    .setButtonClickListener(onButtonClickListener);
            tipsDialog.show(getFragmentManager(), TAG33);

        } else if (newestVersionInfo.getUpgradeLevel() == 1000) {    // 可忽略的升级
            TipsDialog.OnButtonClickListener onButtonClickListener = new TipsDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(int which, TipsDialog dialog) {
                    dialog.dismiss();
                    if (which == 2) {
                        startUpgradeDownload();
                    }
                }
            };
            // Same as the 2000 case plus button 1 labelled as ignore, which only dismisses the
            // dialog.
            TipsDialog tipsDialog = TipsDialog.newInstance(
                    getString(R.string.about_find_new_version_app) + "V" + newestVersionInfo.getVersionName(),
                    newestVersionInfo.getVersionLog(), false, false)
                    .setButtonText(1, getString(R.string.about_ignore))
                    .setButtonText(2, getString(R.string.common_upgrade_immediately))
                    .setButtonClickListener(onButtonClickListener);
            tipsDialog.show(getFragmentManager(), TAG33);
        }
    }

    private void handleVersionTap() {
        // System.nanoTime is monotonic, so the 300 ms window is unaffected by wall-clock changes.
        long tapTime = System.nanoTime();
        // Taps at 0, 100, 200, 300 and 400 ms each fall within 300 ms of the previous one, so the
        // count runs 2, 3, 4, 5 after the first and the fifth tap shows the toast; any longer gap
        // restarts the count at 1.
        if (tapTime - lastTapTime > 300000000) {    //300ms
            tapCount = 1;
        } else {
            tapCount += 1;
            if (tapCount == 5) {    //5次连续点击
                showToast(getString(R.string.about_current_app_version) + AppUtils.getVersionName(this) + "." + AppUtils.getVersionCode(this));
                // After the reset the next fast tap counts as 1, so five more fast taps are needed
                // for another toast.
                tapCount = 0;
            }
        }
        lastTapTime = tapTime;
    }

    private void startTestServer() {
        // The test request is sent only when the network is available; otherwise only the network
        // error toast appears.
        if (AppUtils.isNetworkAvailable(this)) {
            testRequestId = appContext.appReqTestServer();
            // Negative id: nothing was submitted, so no loading is shown; otherwise loading stays
            // until handleAppEvent sees an empty message for this id.
            if (testRequestId < 0) {
                showToast(getResources().getString(R.string.about_test_submit_fail));
            } else {
                showLoading(getResources().getString(R.string.about_test_loading));
            }
        } else {
            showToast(getString(R.string.about_test_network_error));
        }
    }

    private void shareToFriends() {
        new InvitationShareHelper(this).showInvitationDialog();
    }

    private void startUpgradeDownload() {
        // The badge is hidden as soon as the user commits to upgrading.
        upgradeBadge.setVisibility(View.GONE);
        // Reads the task id stored in the service under "app_download_task_id"; it is passed to
        // startTask below.
        long taskId = IpcApplication.instance.getDeviceService().getLong("app_download_task_id");
        // Any popup left in the shared slot is cleared and replaced by one bound to this activity;
        // its flag argument is false only for level 2000.
        if (IpcApplication.instance.getDeviceService().getUpdateDialog() != null) {
            IpcApplication.instance.getDeviceService().setUpdateDialog(null);
        }

        AppDownloadPopup tmpPopup = new AppDownloadPopup(this, newestVersionInfo.getUpgradeLevel() != 2000);
        IpcApplication.instance.getDeviceService().setUpdateDialog(
                tmpPopup
        );

        // Shows the service's current progress against the size from the app context's version
        // info, which is read again here rather than taken from newestVersionInfo.
        IpcApplication.instance.getDeviceService().getUpdateDialog().
                showProgress(IpcApplication.instance.getDeviceService().getProgress(),
                        IpcApplication.instance.getAppContext().cloudGetNewestAppVersionInfo().getAppSize());
        // The file name includes the version name, e.g. 2.1.0 gives
        // <downloadFolder>/<apk_name>-2.1.0.apk, so a file already saved for that version can be
        // reused.
        String saveFilePath = IpcAppSettings.downloadFolder + File.separator
                + getString(R.string.apk_name) + "-" + newestVersionInfo.getVersionName() + ".apk";
        downloadUrl = newestVersionInfo.getAppDownloadUrl();
        // An existing file is installed directly, and a download starts only when it is missing.
        if ((new File(saveFilePath)).exists()) {
            upgradeService.installApk(saveFilePath);
        } else {
            upgradeService.startTask(taskId, downloadUrl, saveFilePath);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the level-2000 popup is showing, returning true consumes every touch so nothing
        // behind it reacts.
        if (upgradeService.getUpdateDialog() != null && upgradeService.getUpdateDialog().isShowing() && newestVersionInfo != null
                && newestVersionInfo.getUpgradeLevel() == 2000) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public void onBackPressed() {
        // Back is ignored under the same condition, so the level-2000 popup cannot be left with
        // Back.
        if ((upgradeService.getUpdateDialog() != null) && upgradeService.getUpdateDialog().isShowing()
                && newestVersionInfo != null
                && newestVersionInfo.getUpgradeLevel() == 2000) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                finish();
                break;
            case R.id.about_app_upgrade_layout:
                // A fresh check runs only when the service reports state 2 and no badge is
                // showing; otherwise the cached info goes straight to showUpgradeDialog.
                if ((IpcApplication.instance.getDeviceService().getState() == 2) && (upgradeBadge.getVisibility() == View.GONE)) {
                    checkUpgrade();
                } else {
                    showUpgradeDialog();
                }
                break;
            case R.id.about_icon_iv:
                handleVersionTap();
                break;
            case R.id.about_service_clause_tv:
            case R.id.about_service_protocol_layout:
                // The agreement screen gets 0 for the service clause and protocol entries and 1
                // for the privacy policy.
                AccountAgreementActivity.start(this, 0);
                break;
            case R.id.about_privacy_policy_layout:
                AccountAgreementActivity.start(this, 1);
                break;
            case R.id.about_official_web_tv:
                openWebPage("https://www.vendor.example/");
                break;
            case R.id.share_to_friends_relativeLayout:
                shareToFriends();
                break;
            case R.id.about_service_hotline_tv:
                // The hotline dialog is built once and reused; its call row dismisses it and dials
                // the tel_hotline number.
                if (hotlineDialog == null) {
                    hotlineDialog = CommonDialogBuilder.newInstance();
                    hotlineDialog.setLayoutId(R.layout.dialog_feedback_support);
                    hotlineDialog.setViewListener(new DialogViewListener() {
                        @Override
                        public void convertView(DialogViewHolder holder, CommonDialog dialog) {
                            holder.setOnClickListener(R.id.call_linearLayout, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hotlineDialog.dismiss();
                                    callPhone("tel:" + getString(R.string.tel_hotline));
                                }
                            });
                        }
                    });
                    hotlineDialog.setShowBottom(true);
                    hotlineDialog.setDimAmount(0.3f);
                }
                hotlineDialog.show(getSupportFragmentManager());
                break;
            case R.id.about_test_server_layout:
                startTestServer();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_about);
        // Views are found before the event handler is registered, so handleAppEvent always finds
        // its view fields set.
        initView();
        initUpgradeService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener and the handler stops the shared service and the app context from
        // calling back into a destroyed activity.
        upgradeService.setListener(null);
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause a level-1000 popup is dismissed and cleared from the shared slot; a level-2000
        // popup is left in place.
        if (newestVersionInfo != null && newestVersionInfo.getUpgradeLevel() == 1000) {
            if (upgradeService != null) {
                if (upgradeService.getUpdateDialog() != null) {
                    upgradeService.getUpdateDialog().dismissPopup();
                }
                upgradeService.setUpdateDialog(null);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the badge with the same rule as initView whenever the screen returns to the
        // front.
        upgradeBadge.setVisibility(newestVersionInfo != null && newestVersionInfo.getVersionCode() > AppUtils.getVersionCode(this) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTaskError(long taskId, int errorCode) {
        String errorMsg;
        switch (errorCode) {
            case -1:
                errorMsg = getString(R.string.about_app_upgrade_errorcode_no_net);
                break;
            case -2:
                errorMsg = getString(R.string.about_app_upgrade_errorcode_conn_fail);
                break;
            case -3:
                errorMsg = getString(R.string.about_app_upgrade_errorcode_wrong_url);
                break;
            case -4:
                errorMsg = getString(R.string.about_app_upgrade_errorcode_path_not_exist);
                break;
            default:
                errorMsg = "";
                break;
        }
        showToast(errorMsg);
    }

    /**
     * Passes every app event to handleAppEvent, which ignores ids it does not own.
     */
    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            handleAppEvent(event);
        }
    };

    private void handleAppEvent(IPCAppEvent.AppEvent event) {
        // param0 == 0 means success; the newest info is then read again and compared with the
        // installed version code to choose the badge plus dialog or the up-to-date toast.
        if (upgradeRequestId == event.id) {
            if (event.param0 == 0) {
                dismissLoading();
                newestVersionInfo = appContext.cloudGetNewestAppVersionInfo();

                if (newestVersionInfo != null && newestVersionInfo.getVersionCode() > AppUtils.getVersionCode(this)) {
                    upgradeBadge.setVisibility(View.VISIBLE);
                    showUpgradeDialog();
                } else {
                    upgradeBadge.setVisibility(View.GONE);
                    showToast(getString(R.string.about_current_version_is_newest));
                }
            } else {
                dismissLoading();
                // On failure the message comes from param1 through getErrorMessage.
                showToast(appContext.getErrorMessage(event.param1));
            }
            // Enabled again after success or failure, ending the lockout started in checkUpgrade.
            upgradeLayout.setEnabled(true);
        } else if (event.id == testRequestId) {
            String response = appContext.getErrorMessage(event.param1);
            if (response.isEmpty()) {
                dismissLoading();
                TipsDialog.newInstance(
                        getResources().getString(R.string.about_test_result_title),
                        testResultMessage, true, false)
                        .enableScrolling()
                        .show(getFragmentManager(), getResources().getString(R.string.about_test_result_tag));
                testResultMessage = null;
            }
            if (testResultMessage == null) {
                testResultMessage = new String();
            }
            testResultMessage = testResultMessage + response;
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MineAboutActivity.class);
        activity.startActivity(intent);
    }
}
