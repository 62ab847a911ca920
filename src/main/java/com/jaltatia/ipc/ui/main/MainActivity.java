/*
 * Hosts the main tabbed screen. A BaseMainProducer supplies the tab views, fragment tags and
 * fragments, and this activity adds, shows and hides those fragments in one container while
 * tracking the active index in currentTabIndex. initData registers four app event handlers and
 * onDestroy removes them. They handle the app version check and its upgrade dialog, tab refresh
 * requests, and the combined progress of SD card formatting. The static start methods relaunch
 * with CLEAR_TOP and SINGLE_TOP, so an existing instance receives the tab index and extras in
 * onNewIntent, and download failures come back through onTaskError.
 */
package com.jaltatia.ipc.ui.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import base.common.util.AppUtils;
import lib.base.util.FingerprintVerifier;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent.AppEvent;
import com.jaltatia.ipc.bean.IPCAppEvent.AppEventHandler;
import com.jaltatia.ipc.bean.IPCAppVersionInfo;
import com.jaltatia.ipc.common.AppDownloadPopup;
import com.jaltatia.ipc.common.BadgeView;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.FormatSDCardProgressDialog;
import com.jaltatia.ipc.producer.BaseMainProducer;
import com.jaltatia.ipc.service.DownloadController;
import com.jaltatia.ipc.ui.mine.MineAccountSafetyActivity;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.ipc.util.LauncherBadgeUtil;
import com.jaltatia.tphome.R;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements View.OnClickListener, DownloadController.DownloadListener {

    public static final String TAB_INDEX_EXTRA = "tab_index";
    public static final String USERNAME_EXTRA = "username";

    /**
     * Marks that no tab has been shown yet. switchTab then has no previous tab to deactivate, and
     * onResume falls back to the home tab while this value remains.
     */
    private static final int NO_TAB_INDEX = -1;

    public static final String DEVICE_LIST_TAB = "devicelist";
    public static final String MESSAGE_TAB = "message";
    public static final String MINE_TAB = "mine";

    public static final String HOME_TAB = "home";
    public static final String LINK_TAB = "link";


    /**
     * These indexes address tabProducer.getTabs() and are the only values the tab index extra
     * keeps; toTabIndex turns any other value into TAB_HOME_INDEX.
     */
    public static final int TAB_HOME_INDEX = 0;
    public static final int TAB_LINK_INDEX = 1;
    public static final int TAB_MINE_INDEX = 2;

    public static final int MODE_DEVICE_LIST = 0;
    public static final int MODE_LINK = 1;

    public static final int STATE_IDLE = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;

    public static final String TAG = MainActivity.class.getSimpleName();

    @Retention(RetentionPolicy.SOURCE)
    public @interface TabIndex {
    }

    /**
     * Format progress state: pendingTasks maps each event id still running to its last reported
     * percentage, while successCount and failCount tally finished tasks until none are pending,
     * when both reset.
     */
    private FormatSDCardProgressDialog formatProgressDialog;
    private int successCount;
    private int failCount;
    private Map<Integer, Integer> pendingTasks;

    /**
     * Holds this activity as a Context, used for the installed version lookup and for starting the
     * account safety screen from a dialog callback.
     */
    private Context appContext32;
    /**
     * Latest version info from the cloud. It is read in initData and replaced when a version check
     * succeeds, and the touch, back and pause handlers consult it.
     */
    private IPCAppVersionInfo newestVersionInfo;
    private String currentUsername = "";

    private BadgeView badgeView;

    private BaseMainProducer tabProducer;
    @TabIndex
    private int currentTabIndex;

    /**
     * System.nanoTime() of the last back press that only showed the exit hint; zero before the
     * first press.
     */
    private long lastBackPressTime = 0;

    /**
     * Acts only on the event whose id matches the pending check id. On success (param0 0) it
     * compares the cloud version code with the installed one. For upgrade level 2000 it shows a
     * dialog with only an upgrade button. For level 1000 it shows upgrade and ignore buttons,
     * unless the saved remind record holds the installed version code and its second value is not
     * 1. Choosing ignore writes the installed version code with false, which suppresses the dialog
     * for that version.
     */
    private AppEventHandler versionCheckHandler = new AppEventHandler() {
        @Override
        public void onEventMainThread(AppEvent event) {
            if (event.id == appContext.mCheckNewestAppVersionID) {
                if (event.param0 == 0) {
                    newestVersionInfo = appContext.cloudGetNewestAppVersionInfo();
                    if (newestVersionInfo != null && newestVersionInfo.getVersionCode() > AppUtils.getVersionCode(appContext32)) {
                        if (newestVersionInfo.getUpgradeLevel() == 2000) {
                            TipsDialog.newInstance(getString(R.string.about_find_new_version_app) + "V" + newestVersionInfo.getVersionName(),
                                    newestVersionInfo.getVersionLog(), false, false)
                                    .setButtonText(2,
                                            getString(R.string.common_upgrade_immediately))
                                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                        @Override
                                        public void onButtonClick(int type, TipsDialog dialog) {
                                            dialog.dismiss();
                                            if (type == 2) {
                                                downloadOrInstallApk();
                                            }
                                        }
                                    }).show(getFragmentManager(), TAG);
                        } else if (newestVersionInfo.getUpgradeLevel() == 1000
                                && (appContext.AppConfigGetAppVersionRemind()[0] != AppUtils.getVersionCode(MainActivity.this)
                                || appContext.AppConfigGetAppVersionRemind()[1] == 1)) {
                            TipsDialog.newInstance(getString(R.string.about_find_new_version_app) + "V" + newestVersionInfo.getVersionName(),
                                    newestVersionInfo.getVersionLog(), false, false)
                                    .setButtonText(1, getString(R.string.about_ignore))
                                    .setButtonText(2,
                                            getString(R.string.common_upgrade_immediately))
                                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                        @Override
                                        public void onButtonClick(int type, TipsDialog dialog) {
                                            dialog.dismiss();
                                            if (type == 2) {
                                                downloadOrInstallApk();
                                            } else if (type == 1) {
                                                appContext.AppConfigUpdateAppVersionRemind(AppUtils.getVersionCode(MainActivity.this), false);
                                            }
                                        }
                                    }).show(getFragmentManager(), TAG);
                        }
                    }
                }
                // Clearing the id runs whatever the result was, so a later or repeated delivery of
                // the same event no longer matches and no second dialog appears.
                appContext.mCheckNewestAppVersionID = Integer.MIN_VALUE;
            }
        }
    };

    /**
     * Ignores every event; it is registered and unregistered alongside the other handlers.
     */
    private AppEventHandler emptyEventHandler = new AppEventHandler() {
        @Override
        public void onEventMainThread(AppEvent event) {

        }
    };

    /**
     * Events with id -1 request a refresh of the tab whose index is carried in param0.
     */
    private AppEventHandler tabRefreshHandler = new AppEventHandler() {
        @Override
        public void onEventMainThread(AppEvent event) {
            if (event.id == -1) {
                tabProducer.triggerRefreshFragmentView(MainActivity.this, tabProducer.getTabFragmentString(event.param0));
            }
        }
    };

    /**
     * Only events whose id is already a key in pendingTasks count. param0 162 drops the task as
     * failed, 161 stores param1 as its progress, and 163 or any negative value drops it as
     * succeeded. Other values change nothing, but the dialog is still updated.
     */
    private AppEventHandler formatProgressHandler = new AppEventHandler() {

        @Override
        public void onEventMainThread(AppEvent event) {
            if (pendingTasks.containsKey(event.id)) {
                if (event.param0 == 162) {
                    pendingTasks.remove(event.id);
                    failCount++;
                } else if (event.param0 == 161) {
                    pendingTasks.put(event.id, event.param1);
                } else if (event.param0 == 163
                        || event.param0 < 0) {
                    pendingTasks.remove(event.id);
                    successCount++;
                }

                // When the last task finishes, the progress dialog gives way to the result
                // summary, the counters reset for the next run and the device list tab refreshes.
                if (pendingTasks.size() == 0) {
                    formatProgressDialog.dismiss();
                    IpcUtils.showFormatResultDialog(successCount, failCount, MainActivity.this, getFragmentManager(), TAG);
                    successCount = 0;
                    failCount = 0;
                    tabProducer.refreshFragmentView(MainActivity.this, DEVICE_LIST_TAB, currentTabIndex);
                } else {
                    int totalProgress = 0;
                    for (Integer taskId : pendingTasks.keySet()) {
                        totalProgress += pendingTasks.get(taskId);
                    }
                    // Each finished task counts as 100 in an integer average over all tasks.
                    // Example: two pending at 40 and 60 plus one success gives (100 + 100) / 3 =
                    // 66.
                    totalProgress = (totalProgress + (successCount + failCount) * 100) / (successCount + failCount + pendingTasks.size());
                    formatProgressDialog.updateMessageProgress(totalProgress + "%", totalProgress);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initViews, because initViews uses tabProducer, which initData
        // creates.
        initData();
        setContentView(R.layout.activity_main);
        initViews();
        // A saved state wins over the launch intent, so the last shown tab returns after
        // recreation; a saved NO_TAB_INDEX maps to the home tab through toTabIndex.
        int tabIndex = savedInstanceState == null
                ? getIntent().getIntExtra(TAB_INDEX_EXTRA, TAB_HOME_INDEX)
                : savedInstanceState.getInt(TAB_INDEX_EXTRA, TAB_HOME_INDEX);
        switchTab(toTabIndex(tabIndex));

    }

    private void initData() {
        appContext32 = this;
        currentTabIndex = NO_TAB_INDEX;
        successCount = 0;
        failCount = 0;
        pendingTasks = new HashMap<>();
        currentUsername = "";
        // Each handler registered here is unregistered in onDestroy, so a new handler needs an
        // entry in both places.
        IpcApplication.instance.getDeviceService().setListener(this);
        newestVersionInfo = appContext.cloudGetNewestAppVersionInfo();
        appContext.registerStickyEventListener(versionCheckHandler);
        appContext.registerEventListener(tabRefreshHandler);
        appContext.registerEventListener(formatProgressHandler);
        appContext.registerEventListener(emptyEventHandler);
        tabProducer = BaseMainProducer.getInstance(this);
    }


    /**
     * Builds the tab bar through the producer and attaches a red badge, capped at 99, to the
     * message tab icon. The fingerprint check runs last, and a failed package lookup is only
     * logged.
     */
    private void initViews() {
        tabProducer.resetImmersionBar(immersionBar);
        tabProducer.initTab(this);

        badgeView = new BadgeView(this);
        badgeView.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        ImageView msgTab = (ImageView) findViewById(R.id.main_activity_tab_message_iv);
        badgeView.setTargetView(msgTab);
        badgeView.setBadgeBackground(100, Color.RED);
        badgeView.setMaxNum(99);

        try {
            checkFingerprintPrompt();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "PackageManagerNameNotFound");
        }
    }

    /**
     * Prompts at most once per installed version code. The stored code is updated only when the
     * user is logged in and fingerprint is available, so otherwise the check repeats on the next
     * create or new intent. The dialog appears only if biometric login is off for the current
     * user, and its button 2 opens the account safety screen.
     */
    private void checkFingerprintPrompt() throws PackageManager.NameNotFoundException {
        FingerprintVerifier fv = FingerprintVerifier.getInstance(this);
        int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        if (versionCode > AppPreferences.getInt(this, "app_version_code_for_fingerprint", 0)) {
            if (appContext.appIsLogin() && fv.isFingerprintAvailable()) {
                AppPreferences.putInt(this, "app_version_code_for_fingerprint", versionCode);
                if (!appContext.AppConfigGetBiometricSetting(appContext.getUsername())) {
                    TipsDialog.newInstance(getString(R.string.common_hint),
                            getString(R.string.main_activity_open_fingerprint), false, false)
                            .setButtonText(2, getString(R.string.common_to_open))
                            .setButtonText(1, getString(R.string.common_temporarily_not))
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int type, TipsDialog dialog) {
                                    dialog.dismiss();
                                    if (type == 2) {
                                        MineAccountSafetyActivity.start((Activity) appContext32);
                                    }
                                }
                            }).show(getFragmentManager(), TAG);
                }
            }
        }
    }

    //判断需要下载或安装
    private void downloadOrInstallApk() {
        // The APK path is the download folder, the apk name, a dash and the version name, so
        // version name 2.1 ends the path in -2.1.apk. An existing file is installed directly;
        // otherwise the download starts under the stored task id. newestVersionInfo must be
        // non-null here.
        long task = IpcApplication.instance.getDeviceService().getLong("app_download_task_id");
        String toFilepath = IpcAppSettings.downloadFolder + File.separator +
                getString(R.string.apk_name) + "-" + newestVersionInfo.getVersionName() + ".apk";
        String fromUrl = newestVersionInfo.getAppDownloadUrl();
        if (new File(toFilepath).exists()) {
            IpcApplication.instance.getDeviceService().installApk(toFilepath);
        } else {
            IpcApplication.instance.getDeviceService().startTask(task, fromUrl, toFilepath);
        }
    }

    //强制升级禁止屏幕穿透
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true consumes the touch. Both conditions must hold: with any other upgrade
        // level, or with no dialog showing, touches pass through normally.
        if (IpcApplication.instance.getDeviceService().getUpdateDialog() != null && IpcApplication.instance.getDeviceService().getUpdateDialog().isShowing()) {
            if (newestVersionInfo != null && newestVersionInfo.getUpgradeLevel() == 2000) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        //强制升级禁止back键
        if (IpcApplication.instance.getDeviceService().getUpdateDialog() != null && IpcApplication.instance.getDeviceService().getUpdateDialog().isShowing()
                && newestVersionInfo != null && newestVersionInfo.getUpgradeLevel() == 2000) {
            return;
        }
        // 再按一次退出程序
        long nowTime = System.nanoTime();
        // 3,000,000,000 ns is three seconds. A second press within three seconds of the hint exits
        // through the boot activity; a later press shows the hint again and restarts the window.
        if (nowTime - lastBackPressTime > 3000000000L) {
            lastBackPressTime = nowTime;
            showToast(getResources().getString(R.string.main_exit_app_tip));
        } else {
            IpcUtils.startBootActivityExit(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The device list layout opens the home tab and the message layout opens the link tab, so
        // five layouts lead to three tabs.
        switch (v.getId()) {
            case R.id.main_activity_tab_home_layout:
                switchTab(TAB_HOME_INDEX);
                break;
            case R.id.main_activity_tab_device_list_layout:
                switchTab(TAB_HOME_INDEX);
                break;
            case R.id.main_activity_tab_link_layout:
                switchTab(TAB_LINK_INDEX);
                break;
            case R.id.main_activity_tab_message_layout:
                switchTab(TAB_LINK_INDEX);
                break;
            case R.id.main_activity_tab_mine_layout:
                switchTab(TAB_MINE_INDEX);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataRecordUtils.flushCache();
        // Clears the download listener so the controller no longer calls back into this destroyed
        // activity.
        IpcApplication.instance.getDeviceService().setListener((DownloadController.DownloadListener) null);
        appContext.unregisterEventListener(versionCheckHandler);
        appContext.unregisterEventListener(tabRefreshHandler);
        appContext.unregisterEventListener(formatProgressHandler);
        appContext.unregisterEventListener(emptyEventHandler);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the later getIntent calls read this intent rather than the one that
        // created the activity.
        setIntent(intent);
        int tabIndex = getIntent().getIntExtra(MainActivity.TAB_INDEX_EXTRA, MainActivity.TAB_HOME_INDEX);
        switchTab(toTabIndex(tabIndex));

        //返回主界面触发各Tab的刷新
        tabProducer.triggerRefreshFragmentView(this, DEVICE_LIST_TAB, true);
        // The device list always refreshes and the link tab refreshes only when
        // setting_need_refresh was set. extra_device_uuid, null when absent, selects a device on
        // the home tab.
        tabProducer.triggerRefreshFragmentView(this, LINK_TAB, getIntent().getBooleanExtra("setting_need_refresh", false));
        tabProducer.showDeviceTab(this, HOME_TAB, getIntent().getStringExtra("extra_device_uuid"));

        try {
            checkFingerprintPrompt();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.error(TAG, "PackageManagerNameNotFound");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        //强制升级禁止触发下载时关闭popup
        if (newestVersionInfo != null && newestVersionInfo.getUpgradeLevel() == 1000) {
            // For upgrade level 1000, every pause dismisses the popup and clears the controller's
            // reference, and the null check on the controller guards both steps.
            DownloadController dc = IpcApplication.instance.getDeviceService();
            if (dc != null) {
                if (dc.getUpdateDialog() != null) {
                    dc.getUpdateDialog().dismissPopup();
                }
                dc.setUpdateDialog((AppDownloadPopup)null);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the username saved by onSaveInstanceState, defaulting to empty.
        currentUsername = savedInstanceState.getString(USERNAME_EXTRA, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers a create in which switchTab rejected the requested index and left no tab shown.
        if (currentTabIndex == NO_TAB_INDEX) {
            switchTab(TAB_HOME_INDEX);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(USERNAME_EXTRA, currentUsername);
        // May save NO_TAB_INDEX if no tab was shown; onCreate maps that to the home tab.
        outState.putInt(TAB_INDEX_EXTRA, currentTabIndex);
    }

    /**
     * 通过productTab index触发fragment切换
     *
     * @param tab index
     */
    private void switchTab(@TabIndex int tab) {
        // Negative indexes and indexes without a fragment tag are logged and rejected. Selecting
        // the already active tab returns before any transaction is built.
        String fragmentTag = tabProducer.getTabFragmentString(tab);
        if (tab < 0 || TextUtils.isEmpty(fragmentTag)) {
            Logger.error(TAG, "Invalid set active tab " + tab + " , current mode is " + currentTabIndex);
            return;
        }
        if (currentTabIndex == tab) {
            return;
        }
        @TabIndex int oldTabIndex = currentTabIndex;
        currentTabIndex = tab;
        // The old tab is deactivated only if one existed, since NO_TAB_INDEX cannot index the tab
        // array.
        if (oldTabIndex != NO_TAB_INDEX) {
            tabProducer.getTabs()[oldTabIndex].setActive(false);
        }
        tabProducer.getTabs()[tab].setActive(true);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Fragment activeFragment = manager.findFragmentByTag(fragmentTag);
        // A fragment is created and added under its tag only the first time its tab opens. Later
        // switches show the kept instance, so its state survives tab changes.
        if (activeFragment == null) {
            activeFragment = tabProducer.buildFragment(currentTabIndex);
            transaction.add(R.id.main_activity_fragment_container, activeFragment, fragmentTag);
        } else {
            transaction.show(activeFragment);
        }

        // Hiding is skipped when the old index maps to an empty tag or to no attached fragment.
        // The show and the hide share one transaction, so both apply together.
        String oldFragmentTag = tabProducer.getTabFragmentString(oldTabIndex);
        if (!TextUtils.isEmpty(oldFragmentTag)) {
            Fragment hideFragment;
            if ((hideFragment = manager.findFragmentByTag(oldFragmentTag)) != null)
                transaction.hide(hideFragment);
        }
        transaction.commit();
    }

    /**
     * Asks the producer to refresh the fragment registered under the given tab's tag.
     */
    public void refreshTabFragment(@TabIndex int tab) {
        tabProducer.triggerRefreshFragmentView(this, tabProducer.getTabFragmentString(tab));
    }

    //设置角标
    public void setBadgeCount(int badgeCount) {
        // Negative counts show as zero on the in-app badge, while the launcher badge receives the
        // count as given.
        badgeView.setBadgeCount(Math.max(0, badgeCount));
        LauncherBadgeUtil.setLauncherBadge(getApplication(), badgeCount, null);
    }

    /**
     * Returns null when no fragment has been added under the current tab's tag.
     */
    public Fragment getCurrentFragment() {
        FragmentManager fm = getFragmentManager();
        String tag = tabProducer.getTabFragmentString(currentTabIndex);
        return fm.findFragmentByTag(tag);
    }

    /**
     * Opens the mine tab with account_logout_success set. CLEAR_TOP with SINGLE_TOP finishes
     * activities above an existing instance and delivers the intent to it.
     */
    public static void startAfterLogout(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.TAB_INDEX_EXTRA, MainActivity.TAB_MINE_INDEX);
        intent.putExtra("account_logout_success", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    //下载出错时提示
    @Override
    public void onTaskError(long id, int state) {
        String errormessage = "";
        // Maps download error states -1 to -4 to messages. Any other state still shows a toast,
        // with an empty message.
        switch (state) {
            case -2:
                errormessage = getString(R.string.about_app_upgrade_errorcode_conn_fail);
                break;
            case -4:
                errormessage = getString(R.string.about_app_upgrade_errorcode_path_not_exist);
                break;
            case -3:
                errormessage = getString(R.string.about_app_upgrade_errorcode_wrong_url);
                break;
            case -1:
                errormessage = getString(R.string.about_app_upgrade_errorcode_no_net);
                break;
            default:
                break;
        }
        showToast(errormessage);
    }

    public static void startMain(Activity activity) {
        startMainTab(activity, TAB_HOME_INDEX);
    }

    /**
     * tabIndex is passed on unchanged; toTabIndex maps unknown values to the home tab when the
     * intent arrives.
     */
    public static void startMainTab(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.TAB_INDEX_EXTRA, tabIndex);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * setting_need_refresh decides in onNewIntent whether the link tab refreshes.
     */
    public static void startMainTabRefresh(Activity activity, int tabIndex, boolean isNeedRefresh) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.TAB_INDEX_EXTRA, tabIndex);
        intent.putExtra("setting_need_refresh", isNeedRefresh);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Opens the home tab with extra_device_uuid, which onNewIntent hands to showDeviceTab.
     */
    public static void startMainDevice(Activity activity, String deviceUuid) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(MainActivity.TAB_INDEX_EXTRA, MainActivity.TAB_HOME_INDEX);
        intent.putExtra("extra_device_uuid", deviceUuid);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Clamps an incoming value to a known tab: 1 gives the link tab, 2 the mine tab, and 0 or
     * anything else, e.g. 5 or -1, the home tab.
     */
    @TabIndex
    private int toTabIndex(int orientIndex) {
        @TabIndex
        int realTabIndex = TAB_HOME_INDEX;
        switch (orientIndex) {
            case 2:
                realTabIndex = TAB_MINE_INDEX;
                break;
            case 1:
                realTabIndex = TAB_LINK_INDEX;
                break;
            case 0:
            default:
        }
        return realTabIndex;
    }

    /**
     * Pairs a tab's icon and label with the icon resources for both states; the two-argument
     * constructor leaves both icon resources at 0.
     */
    private final class TabViewHolder {
        private ImageView icon;
        private TextView label;
        private int activeIconRes;
        private int inactiveIconRes;
        private static final int ACTIVE_COLOR_RES = R.color.devicelist_tab_active;
        private static final int INACTIVE_COLOR_RES = R.color.text_black_54;

        public TabViewHolder(ImageView icon, TextView label, int activeIconRes, int inactiveIconRes) {
            this.icon = icon;
            this.label = label;
            this.activeIconRes = activeIconRes;
            this.inactiveIconRes = inactiveIconRes;
        }

        public TabViewHolder(ImageView icon, TextView label) {
            this.icon = icon;
            this.label = label;
        }

        /**
         * Sets the icon and the label color from the same flag, so both always show the same
         * state.
         */
        private void applyActiveState(boolean active) {
            this.icon.setImageResource(active ? activeIconRes : inactiveIconRes);
            this.label.setTextColor(getResources().getColor(active ? ACTIVE_COLOR_RES : INACTIVE_COLOR_RES));
        }
    }
}
