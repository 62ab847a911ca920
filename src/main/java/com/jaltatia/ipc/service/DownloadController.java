/*
 * Connects the app to DownloadService through an AIDL binding, forwards task commands to it, and
 * reacts to its callbacks by updating a progress popup, saving the last task id in shared
 * preferences and launching the package installer. startDownloadService must run first, because
 * downloadService is only set when onServiceConnected fires and every task method uses it. The
 * inner DownloadCallback changes the controller's state, progress and updateDialog fields, which
 * the public getters and setters also expose. In this way the service's events and the UI share
 * one view of the download, and release undoes both the binding and the started service.
 */
package com.jaltatia.ipc.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import app.download.aidl.DownloadClientInterface;
import app.download.aidl.DownloadServiceInterface;
import base.common.util.AppUtils;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.common.AppDownloadPopup;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

import java.io.File;

public class DownloadController {

    /**
     * Values taken by state. A new controller starts in STATE_READY. Callbacks move it to
     * STATE_DOWNLOADING on progress and to STATE_FINISHED when the installer is launched. Pause,
     * completion and error set it back to STATE_IDLE.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_READY = 2;
    public static final int STATE_FINISHED = 3;

    /**
     * Preference file and key under which saveLong and getLong keep the id of the task last
     * reported by onProgress.
     */
    public static final String PREFS_NAME = "a";
    public static final String TASK_ID_KEY = "app_download_task_id";

    /**
     * Progress popup. It is either injected with setUpdateDialog or created lazily by onProgress,
     * and it is discarded on the first progress report made while the controller is in
     * STATE_READY.
     */
    private AppDownloadPopup updateDialog;
    private Context context;

    private SharedPreferences preferences;

    private DownloadServiceInterface downloadService;
    /**
     * Client stub handed to the service in onServiceConnected; release clears it after
     * unregistering it with the service.
     */
    private DownloadCallback callback = new DownloadCallback();

    private DownloadListener listener;

    private int state;
    private int progress;

    /**
     * No progress events can arrive before the binding completes, since the callback is only
     * registered here. A RemoteException is just logged, which leaves downloadService set but with
     * no callback registered.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = DownloadServiceInterface.DownloadServiceStub.asInterface(service);
            try {
                downloadService.registerCallback(callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Receives the service's events and updates the controller's shared fields. DownloadService
     * calls onStart when a task is removed, and this class uses that event to install the
     * downloaded APK.
     */
    public class DownloadCallback extends DownloadClientInterface.DownloadClientStub {

        @Override
        public void onProgress(long taskID, int progress) throws RemoteException {
            // Coming from STATE_READY (a new controller, or one reset through setState), any
            // earlier popup is dropped so that a new one is built for the current top activity.
            if (state == STATE_READY)
                updateDialog = null;
            DownloadController.this.progress = progress;
            // The task id is saved on every progress report, so getLong(TASK_ID_KEY) can read it
            // back later; getLong returns -1 when nothing was saved.
            saveLong(TASK_ID_KEY, taskID);
            DownloadController.this.state = STATE_DOWNLOADING;

            // The popup's second argument is true unless the newest version's upgrade level is
            // 2000, which is the same value installApk checks before exiting.
            if (updateDialog == null)
                updateDialog = new AppDownloadPopup(IpcApplication.instance.getTopActivity(),
                        IpcApplication.instance.getAppContext()
                                .cloudGetNewestAppVersionInfo()
                                .getUpgradeLevel() != 2000);

            // Progress is shown next to the total app size taken from the newest version info.
            updateDialog.showProgress(DownloadController.this.progress,
                    IpcApplication.instance.getAppContext()
                            .cloudGetNewestAppVersionInfo()
                            .getAppSize());
        }

        @Override
        public void onStart(long taskID) throws RemoteException {
            DownloadController.this.state = STATE_FINISHED;
            if (updateDialog != null)
                updateDialog.onDismiss();
            // The path is download folder + separator + apk_name + "-" + version name + ".apk".
            // For example, a version name of 2.1 gives the file "<apk_name>-2.1.apk" inside
            // downloadFolder.
            DownloadController.this.installApk(IpcAppSettings.downloadFolder + File.separator
                    + DownloadController.this.context
                    .getString(R.string.apk_name) + "-"
                    + IpcApplication.instance.getAppContext()
                    .cloudGetNewestAppVersionInfo()
                    .getVersionName() + ".apk");
        }

        @Override
        public void onPause(long taskID) throws RemoteException {
            // Pause, completion and error all fall back to STATE_IDLE. They redraw the popup with
            // the last stored progress, because these callbacks carry no progress value of their
            // own.
            DownloadController.this.state = STATE_IDLE;
            if (updateDialog != null)
                updateDialog.showProgress(DownloadController.this.progress,
                        IpcApplication.instance.getAppContext()
                                .cloudGetNewestAppVersionInfo()
                                .getAppSize());
        }

        @Override
        public void onStatusChange(long taskID, int progress) throws RemoteException {
            DownloadController.this.progress = progress;
            // Unlike the other callbacks, a status change only redraws a popup that is currently
            // showing. The progress value is stored in either case.
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.showProgress(progress,
                        IpcApplication.instance.getAppContext()
                                .cloudGetNewestAppVersionInfo()
                                .getAppSize());
            }
        }

        @Override
        public void onComplete(long taskID) throws RemoteException {
            DownloadController.this.state = STATE_IDLE;
            if (updateDialog != null)
                updateDialog.showProgress(DownloadController.this.progress,
                        IpcApplication.instance.getAppContext()
                                .cloudGetNewestAppVersionInfo()
                                .getAppSize());
        }

        @Override
        public void onError(long taskID, int errorCode) throws RemoteException {
            DownloadController.this.state = STATE_IDLE;
            if (updateDialog != null)
                updateDialog.showProgress(DownloadController.this.progress,
                        IpcApplication.instance.getAppContext()
                                .cloudGetNewestAppVersionInfo()
                                .getAppSize());
            // After the popup is redrawn, the listener, if one is set, receives the service's
            // error code unchanged.
            if (DownloadController.this.listener != null)
                DownloadController.this.listener.onTaskError(taskID, errorCode);

        }
    }

    /**
     * download controller , to control download service, install app etc .
     *
     * @param context 上下文
     */
    public DownloadController(Context context) {
        // Starting in STATE_READY means the first onProgress replaces any popup that was set
        // beforehand.
        this.context = context;
        this.state = DownloadController.STATE_READY;
    }

    //-----------------public method------------------

    /**
     * 取消任务
     *
     * @param taskID task号
     */
    public void cancelTask(long taskID) {
        // Needs a bound service. It asks the service to delete the task, and a RemoteException is
        // only logged.
        try {
            this.downloadService.cancel(taskID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 安装apk
     *
     * @param filePath 文件路径
     */
    public void installApk(String filePath) {
        Intent i_install = new Intent();
        i_install.setAction(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {////判读版本是否在7.0以上
            uri = FileProvider.getUriForFile(context, context.getString(R.string.authorities), new File(filePath));
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            i_install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(filePath));
        }
        i_install.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the activity start even when context is not an Activity.
        i_install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i_install);

        // When the newest version's upgrade level is 2000, the app exits through the boot activity
        // right after the installer is launched.
        if (IpcApplication.instance.getAppContext()
                .cloudGetNewestAppVersionInfo()
                .getUpgradeLevel() == 2000) {
            IpcUtils.startBootActivityExit(IpcApplication.instance.getTopActivity());
        }
    }

    public int getProgress() {
        return this.progress;
    }

    public int getState() {
        return state;
    }

    /**
     * 任务启动
     *
     * @param taskID   taskID
     * @param taskName taskname
     * @param taskUrl  taskUrl
     */
    public void startTask(long taskID, String taskName, String taskUrl) {
        try {
            // Without a network the listener gets error code -1 and the service is not called; if
            // no listener is set, the request is dropped. taskID is only used for that error
            // report, and the id that addTask returns is not kept here.
            if (AppUtils.isNetworkAvailable(this.context)) {
                this.downloadService.addTask(taskName, taskUrl);
            } else if (this.listener != null) {
                this.listener.onTaskError(taskID, -1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same network check and -1 error as startTask, then asks the service to start the
     * given task.
     */
    public void resumeTask(long taskID) {
        try {
            if (AppUtils.isNetworkAvailable(this.context)) {
                this.downloadService.start(taskID);
            } else if (this.listener != null) {
                this.listener.onTaskError(taskID, -1);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The binder's resume method calls DownloadManager.pauseTask, so this call pauses the task.
     */
    public void pauseTask(long taskID) {
        try {
            this.downloadService.resume(taskID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储数据
     *
     * @param key   key
     * @param value value
     */
    public void saveLong(String key, long value) {
        // The preferences handle is fetched again on every call. apply writes to disk
        // asynchronously.
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setUpdateDialog(AppDownloadPopup views) {
        this.updateDialog = views;
    }

    public AppDownloadPopup getUpdateDialog() {
        return this.updateDialog;
    }

    /**
     * 启动下载服务
     */
    public void startDownloadService() {
        Intent intent = new Intent(this.context, DownloadService.class);
        this.context.startService(intent);
        this.context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 读取数据
     *
     * @param key key
     * @return data
     */
    public long getLong(String key) {
        this.preferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // -1 means no value has been stored under the key.
        return preferences.getLong(key, -1L);
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public void release() {
        // Only a bound service is released: onTerminate, which calls this, also runs in emulated
        // processes that never started the app (IpcApplication.initApp binds the service).
        if (this.downloadService == null) {
            return;
        }
        try {
            // The callback is cleared on the service before unbinding so no more events reach this
            // controller. stopService is also needed because startDownloadService both started and
            // bound the service.
            this.downloadService.registerCallback(null);
            this.callback = null;
            this.context.unbindService(this.serviceConnection);
            this.context.stopService(new Intent(this.context, DownloadService.class));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Receives the service's error codes, plus -1 from startTask and resumeTask when there is no
     * network.
     */
    public interface DownloadListener {
        void onTaskError(long taskID, int errorCode);
    }
}
