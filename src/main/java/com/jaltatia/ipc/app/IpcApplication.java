/*
 * Acts as the process-wide Application. onCreate sets the static instance, builds the download
 * controller and activity list, requests a Wi-Fi network, and configures sharing, image loading,
 * notifications and the WeChat API handle. initApp, called later, creates the app context, starts
 * downloads, installs crash reporting, registers two network receivers and starts event recording.
 * An inner lifecycle tracker keeps activityStack in creation order, and the navigation helpers
 * walk that list to finish screens before launching login or guide activities. When the last
 * activity finishes, the tracker either keeps the app context in another mode or stops and drops
 * it, and getAppContext rebuilds it on demand.
 */
package com.jaltatia.ipc.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import base.common.util.AppUtils;
import common.foundation.base.CloudService;
import base.common.util.Logger;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jaltatia.ipc.bean.TPSourceInfo;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.service.DownloadController;
import com.jaltatia.ipc.ui.account.AccountLoginActivity;
import com.jaltatia.ipc.ui.deviceSetting.BaseUpgradeFragment;
import com.jaltatia.ipc.ui.guide.AppGuideActivity;
import com.jaltatia.ipc.ui.main.AppBootActivity;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tpcrashreport.TPCrashReport;
import com.jaltatia.tpcrashreport.collector.CollectType;
import com.jaltatia.tpcrashreport.collector.CollectTypeFilter;
import com.jaltatia.tpcrashreport.exceptionhandler.CrashFileCallback;
import com.jaltatia.tpcrashreport.exceptionhandler.NativeCrashCallback;
import com.jaltatia.tphome.R;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class IpcApplication extends Application {

    /**
     * Set in onCreate before anything else reads it. initImageLoader and the crash callback reach
     * the application through this field, so it is null until onCreate has run.
     */
    public static IpcApplication instance;

    /**
     * Loaded once from the bundled font asset in onCreate and shared statically; it is null before
     * then.
     */
    public static Typeface appTypeface;
    /**
     * Ordered by creation: the tracker appends on create and removes on destroy. The last element
     * is therefore the most recently created live activity, not necessarily the visible one.
     */
    private LinkedList<Activity> activityStack;
    private ActivityLifecycleTracker lifecycleTracker;

    /**
     * Read only when the last activity is destroyed. While it is false, that event stops and
     * releases the app context instead of keeping it.
     */
    private boolean keepAppContext;
    private IPCAppContext appContext;
    private DownloadController deviceService;
    /**
     * Set at the start of initApp and checked by onTerminate to decide whether there are receivers
     * and services to release.
     */
    private boolean appStarted;

    private final int targetVersion = 29;

    IWXAPI wxApi;

    public IpcApplication() {
    }

    /**
     * The QQ zone id is the qqshare_appid resource with the text of the qq_share_prefix resource
     * removed. If the id resource is that prefix followed by an id, only the id is passed.
     */
    private void initPlatformConfig() {
        UMShareAPI.get(this);
        PlatformConfig.setWeixin("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sna.whalecloud.com/sina2/callback");
        PlatformConfig.setQQZone(getString(R.string.qqshare_appid).replace(getString(R.string.qq_share_prefix), ""), "YOUR_QQ_APP_KEY");
    }

    /**
     * Returns the event ids that data recording tracks. The set is filled only when the
     * brand_type_mercury resource equals the brand literal in the check, ignoring case; otherwise
     * it comes back empty. Composite ids join page, operand and action strings with dots, so P, O
     * and A give "P.O.A". Because this is a set, two entries that resolve to the same text count
     * once.
     */
    private Set<String> buildTrackingIds() {
        Set<String> trackingIds = new HashSet<>();
        if ("tplink".equalsIgnoreCase(getString(R.string.brand_type_mercury))) {
            trackingIds.add(getString(R.string.cloud_storage_enid_device_list));
            trackingIds.add(getString(R.string.cloud_storage_enid_setting));
            trackingIds.add(getString(R.string.cloud_storage_enid_preview_1));
            trackingIds.add(getString(R.string.cloud_storage_enid_preview_2));
            trackingIds.add(getString(R.string.cloud_storage_enid_event_list));
            trackingIds.add(getString(R.string.cloud_storage_enid_service_msg));
            trackingIds.add(getString(R.string.cloud_storage_enid_device_msg_list));
            trackingIds.add(getString(R.string.cloud_storage_enid_device_msg_detail));
            trackingIds.add(getString(R.string.service_state) + "." + getString(R.string.operands_pay) + "." + getString(R.string.action_click));
            trackingIds.add(getString(R.string.service_state) + "." + getString(R.string.operands_probation) + "." + getString(R.string.action_click));
            trackingIds.add(getString(R.string.service_selection) + "." + getString(R.string.operands_wechat_pay) + "." + getString(R.string.action_click));
            trackingIds.add(getString(R.string.service_selection) + "." + getString(R.string.operands_alipay) + "." + getString(R.string.action_click));
            trackingIds.add(getString(R.string.service_pay_success) + "." + getString(R.string.action_show));
            trackingIds.add(getString(R.string.service_state) + "." + getString(R.string.action_show));

            trackingIds.add(getString(R.string.share_detail));
            trackingIds.add(getString(R.string.online_share_friends_upgrade));
            trackingIds.add(getString(R.string.preview_share_friends_upgrade));
            trackingIds.add(getString(R.string.create_share_devices_upgrade));
            trackingIds.add(getString(R.string.detail_share_friends_upgrade));
            trackingIds.add(getString(R.string.friend_share_devices_upgrade));
            trackingIds.add(getString(R.string.share_enid_service_msg));
            trackingIds.add(getString(R.string.share_service_page) + "." + getString(R.string.operands_pay) + "." + getString(R.string.action_click));
            trackingIds.add(getString(R.string.share_meal_select_page) + "." + getString(R.string.operands_wechat_pay) + "." + getString(R.string.action_click));
            trackingIds.add(getString(R.string.share_meal_select_page) + "." + getString(R.string.operands_alipay) + "." + getString(R.string.action_click));
            trackingIds.add(getString(R.string.share_pay_success) + "." + getString(R.string.action_show));
            trackingIds.add(getString(R.string.share_service_page) + "." + getString(R.string.action_show));
        }
        return trackingIds;
    }

    /**
     * Collects seven kinds of diagnostic data per crash and installs two callbacks, one for Java
     * crashes and one for native crashes.
     */
    private void initCrashReport() {
        ArrayList<CollectType> crashInfos = new ArrayList<>();
        crashInfos.add(CollectType.STACK_TRACE);
        crashInfos.add(CollectType.LOGCAT);
        crashInfos.add(CollectType.SYSTEM_MEMINFO);
        crashInfos.add(CollectType.APP_MEMINFO);
        crashInfos.add(CollectType.VIRTUAL_MEMINFO);
        crashInfos.add(CollectType.LIMITS);
        crashInfos.add(CollectType.FILE_DISCRIPTION);
        CollectTypeFilter crashSetting = new CollectTypeFilter(crashInfos);

        TPCrashReport.install(this, crashSetting, new CrashFileCallback() {
            @Override
            public void onCrashReport(final File crashFile) {
                // Recording runs on its own thread and the callback waits with join. This way the
                // event is written and the cache flushed before activities are finished and the
                // process exits. If the wait is interrupted, the exception is ignored and shutdown
                // continues.
                Thread dataRecordThread = new Thread() {
                    @Override
                    public void run() {
                        Map<String, String> extMesList = new HashMap<>();
                        extMesList.put("exty", "uncaught exception");
                        // A null crash file is reported with an empty detail string instead of a
                        // path.
                        DataRecordUtils.commonTrackEventByType("Expection.Java", "", crashFile == null ? "" : crashFile.getPath(), extMesList);
                        DataRecordUtils.flushCache();
                    }
                };
                dataRecordThread.start();
                try {
                    dataRecordThread.join();
                } catch (Exception e) {

                }
                // Only the Java crash path finishes activities and calls System.exit(0); the
                // native callback below returns after recording.
                IpcApplication.instance.finishAllActivities();
                System.exit(0);
            }
        }, new NativeCrashCallback() {
            @Override
            public void onCrashReport(final File crashFile, final String tombstone) {
                Thread dataRecordThread = new Thread() {
                    @Override
                    public void run() {
                        Map<String, String> extMesList = new HashMap<>();
                        extMesList.put("exty", "native crash");
                        // Concatenation binds tighter than the conditional. A null crash file
                        // therefore gives an empty detail without the tombstone, while a present
                        // file gives "path;tombstone".
                        DataRecordUtils.commonTrackEventByType("Exception.Native", "", crashFile == null ? "" : crashFile.getPath() + ";" + tombstone, extMesList);
                        DataRecordUtils.flushCache();
                    }
                };
                dataRecordThread.start();
                try {
                    dataRecordThread.join();
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Notification channels exist only from API 26, so older versions skip creation. The channel's
     * id and visible name are both "message", with high importance.
     */
    private void initNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel("message", "message", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * finish only asks each activity to close. The tracker removes it from activityStack later, in
     * onActivityDestroyed, so the list does not shrink while this loop walks it.
     */
    public void finishAllActivities() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
    }

    public LinkedList<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * LinkedList.getLast throws NoSuchElementException when no activity is tracked, so callers
     * need at least one live activity.
     */
    public Activity getTopActivity() {
        return activityStack.getLast();
    }

    /**
     * Built in onCreate, so this is null only if called before onCreate.
     */
    public DownloadController getDeviceService() {
        return deviceService;
    }

    /**
     * Creates the context lazily through createAppContext on first use. It does so again after the
     * tracker has released the context and set this field to null.
     */
    public IPCAppContext getAppContext() {
        if (appContext == null) {
            appContext = createAppContext();
        }

        return appContext;
    }

    public IWXAPI getWxApi() {
        return wxApi;
    }

    /**
     * Must run after onCreate, because it uses deviceService. Each call registers both receivers
     * and installs crash reporting anew.
     */
    @SuppressLint("MissingPermission")
    public void initApp() {
        // Set first so that onTerminate knows to release what the following steps set up.
        appStarted = true;
        // init app context
        getAppContext();

        // deviceService is built in onCreate, so calling initApp before onCreate would throw a
        // NullPointerException here.
        deviceService.startDownloadService();

        //init crash report
        initCrashReport();
        //register network receiver
        IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity receiver does nothing while appContext is null. The context is created
        // a few lines above, so it is live when broadcasts start arriving.
        registerReceiver(connectivityReceiver, connectivityFilter);

        IntentFilter wifiFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, wifiFilter);

        //start data record
        String deviceId = "";
        try {
            // Below API 29 with READ_PHONE_STATE granted, the telephony device id is used;
            // otherwise the secure ANDROID_ID is used. Any exception, including a
            // SecurityException, leaves the id as an empty string.
            deviceId = (Build.VERSION.SDK_INT < 29 && PermissionUtil.hasPermissions(this, Manifest.permission.READ_PHONE_STATE))
                    ? ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()
                    : Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        // The screen field joins element 0 and element 1 of getScreenSize with an asterisk, so
        // 1080 and 2340 give "1080*2340". getScreenSize is called once for each element.
        TPSourceInfo sourceInfo = new TPSourceInfo(AppUtils.getAppName(this), AppUtils.getVersionName(this), "android",
                IpcUtils.normalizeVersion(AppUtils.getOsVersion()), Build.MODEL, String.valueOf(AppUtils.getScreenSize(this)[0]).concat("*").concat(String.valueOf(AppUtils.getScreenSize(this)[1])), "", "", "", "");
        // Records go to a DataRecord folder under the app's private files directory, and the
        // tracked-event set comes from buildTrackingIds.
        DataRecordUtils.startWithParams(sourceInfo, "YOUR_DATA_RECORD_PRIVATE_KEY", getFilesDir().getPath() + File.separator + "DataRecord", 0, true, "YOUR_DATA_RECORD_APP_ID", deviceId, buildTrackingIds());
    }

    public void initImageLoader() {
        DisplayImageOptions localOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        // These three numbers become the loader's thread pool size (10), thread priority (3) and
        // disk cache size in megabytes (200).
        final int MEM_CACHE_SIZE = 10;
        final int MEM_WEAK_REF_CACHE_SIZE = 3;
        final int DISK_CACHE_SIZE = 200;
        // maxMemory returns a long that is cast to int. A 256 MB limit is 268435456 bytes, so the
        // memory cache gets 268435456 / 6 = 44739242 bytes, about 42.7 MB.
        final int MEM_MAX = (int) Runtime.getRuntime().maxMemory();
        // Uses the static instance, which onCreate sets before calling this method.
        File cacheDir = StorageUtils.getCacheDirectory(instance);
        try {
            // The disk cache holds 200 * 1024 * 1024 = 209715200 bytes under the storage cache
            // directory, with file names hashed by MD5. LIFO order serves the most recently
            // requested images first.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(instance)
                    .threadPoolSize(MEM_CACHE_SIZE)
                    .threadPriority(MEM_WEAK_REF_CACHE_SIZE)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCache(new LruMemoryCache(MEM_MAX / 6)) // 不支持最大内存超过2g的机器
                    .diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), DISK_CACHE_SIZE * 1024 * 1024))
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(localOptions)
                    .build();

            ImageLoader.getInstance().init(config);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans the whole stack and returns true at the first BaseUpgradeFragment entry; an empty
     * stack gives false.
     */
    public boolean hasDeviceSettingActivity() {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (activity instanceof BaseUpgradeFragment)
                return true;
        }
        return false;
    }

    /**
     * Finishes every tracked activity except AppBootActivity, then starts login from the
     * application context, which requires FLAG_ACTIVITY_NEW_TASK. The index loop stays valid
     * because finish does not remove entries at once.
     */
    public void restartToLogin() {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (!(activity instanceof AppBootActivity))
                activity.finish();
        }
        Intent loginIntent = new Intent(this, AccountLoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra("account_start_from_activity", 102);
        startActivity(loginIntent);
    }

    /**
     * Same teardown as restartToLogin, but it opens AppGuideActivity with the same start value
     * 102.
     */
    public void restartToGuide() {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (!(activity instanceof AppBootActivity))
                activity.finish();
        }
        Intent loginIntent = new Intent(this, AppGuideActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra("account_start_from_activity", 102);
        startActivity(loginIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before the steps below because initImageLoader reaches the application through
        // instance.
        instance = this;
        // Logging is set up before the other steps, tagged with this process's name.
        Logger.init(IpcAppSettings.logFolder, AppUtils.getProcessName(this));

        appTypeface = Typeface.createFromAsset(getAssets(), "fonts/osdsong.ttf");

        deviceService = new DownloadController(this);

        // The list must exist before the callbacks are registered, since the tracker adds to it as
        // soon as the first activity is created.
        activityStack = new LinkedList<>();
        lifecycleTracker = new ActivityLifecycleTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);

        // From API 21 on, asks the system for an internet-capable Wi-Fi network. The empty
        // callback reacts to nothing, and a SecurityException from the request is swallowed so
        // startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            try {
                if (connectivityManager != null) {
                    connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {

                    });
                }
            } catch (SecurityException e) {

            }
        }

        initPlatformConfig();

        initImageLoader();
        initNotificationChannel();

        // Created with a null app id and handed out through getWxApi.
        wxApi = WXAPIFactory.createWXAPI(this, null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Image memory is cleared unconditionally, because the loader is configured in onCreate
        // rather than in initApp.
        clearImageMemory();
        // What initApp set up is released only when it ran: an emulated process can end before
        // the boot screen started the app.
        if (!appStarted) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which the appStarted check above avoids.
        deviceService.release();
        CloudService.shutdown();
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(wifiStateReceiver);
    }

    /**
     * Protected factory so a subclass can supply a different IPCAppContext; getAppContext calls it
     * whenever the cached context is null.
     */
    protected IPCAppContext createAppContext() {
        return new IPCAppContext();
    }

    public void clearImageMemory() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Reached only through initNotificationChannel's version check, since NotificationChannel
     * needs API 26.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    /**
     * Works like restartToLogin, but hands the account and password to the login screen as extras.
     * It also passes the caller's start type instead of the fixed value 102.
     */
    public void loginWithAccount(String acc, String pwd, int startLoginType) {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (!(activity instanceof AppBootActivity))
                activity.finish();
        }
        Intent intent = new Intent(this, AccountLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("account_id", acc);
        intent.putExtra("account_pwd", pwd);
        intent.putExtra("account_start_from_activity", startLoginType);
        startActivity(intent);
    }

    /**
     * Keeps AppBootActivity and the calling activity and finishes the rest. It then starts the
     * guide for a result from that caller, so request code 103 comes back to the caller's
     * onActivityResult. No NEW_TASK flag is set because an activity starts it.
     */
    public void openGuideWithAccount(Activity activity, String acc, String pwd) {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity1 = activityStack.get(i);
            if (!(activity1 instanceof AppBootActivity) && activity1 != activity)
                activity1.finish();
        }
        Intent intent = new Intent(activity, AppGuideActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("account_id", acc);
        intent.putExtra("account_pwd", pwd);
        activity.startActivityForResult(intent, 103);
    }

    /**
     * Finishes every tracked BaseUpgradeFragment and leaves other activities alone; it is the
     * counterpart of hasDeviceSettingActivity.
     */
    public void finishDeviceSettingActivities() {
        for (int i = 0; i < activityStack.size(); i++) {
            Activity activity = activityStack.get(i);
            if (activity instanceof BaseUpgradeFragment)
                activity.finish();
        }
    }

    /**
     * Keeps activityStack in step with the activity lifecycle; only the create and destroy
     * callbacks act, and the rest do nothing.
     */
    class ActivityLifecycleTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityStack.addLast(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityStack.remove(activity);
            // Acts only when the last tracked activity is truly finishing (not being recreated for
            // a configuration change) and a context exists. If the app started and auto login is
            // configured, records are flushed and the context is switched with
            // appReqChangeMode(true) and kept. Otherwise, unless keepAppContext is set, the
            // context is stopped, released and cleared, so the next getAppContext builds a new
            // one.
            if (activityStack.isEmpty() && activity.isFinishing() && appContext != null) {
                if (appContext.appIsStarted()
                        && appContext.AppConfigGetAutoLogin()) {
                    DataRecordUtils.flushCache();
                    appContext.appReqChangeMode(true);
                } else if (!keepAppContext) {
                    appContext.appReqStop();
                    appContext.appRelease();
                    appContext = null;
                }
            }
        }
    }

    /**
     * Refreshes the context's stored network type before notifying it of the change, so the
     * notification sees the new type; nothing happens while no context exists.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (appContext != null) {
                appContext.setCurrentNetworkType();
                appContext.appConnectivityChanged();
            }
        }
    };

    /**
     * While a context exists, a connected Wi-Fi binds the process to the Wi-Fi network. Otherwise
     * a null network is passed to bindProcessToNetwork.
     */
    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (appContext != null) {
                if (AppUtils.isWifiConnected(getApplicationContext())) {
                    AppUtils.bindToWifiNetwork(getApplicationContext());
                } else {
                    AppUtils.bindProcessToNetwork(getApplicationContext(), (Network) null);
                }
            }
        }
    };
}
