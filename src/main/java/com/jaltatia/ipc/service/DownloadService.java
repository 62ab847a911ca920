/*
 * Runs a DownloadManager inside a service and exposes it to clients through the
 * DownloadServiceInterface binder. Each binder method forwards to the manager. taskListener relays
 * the manager's events to the one registered DownloadClientInterface callback, when one is set. A
 * connectivity receiver registered in onCreate makes the manager update all tasks when the network
 * is lost or Wi-Fi disconnects. onDestroy unregisters that receiver and stops the manager.
 */
package com.jaltatia.ipc.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.download.aidl.DownloadClientInterface;
import app.download.aidl.DownloadServiceInterface;
import app.download.DownloadManager;
import app.download.DownloadTask;
import base.common.util.Logger;

public class DownloadService extends Service {

    protected static final String logTag = DownloadService.class.getSimpleName();

    private Context context;

    private DownloadManager downloadManager;

    /**
     * Holds only one client: registerCallback replaces it, and a null value turns forwarding off.
     */
    private DownloadClientInterface callback;

    /**
     * Maps manager events to client calls: progress to onProgress, pause to onPause, completion to
     * onComplete, removal to onStart, status change to onStatusChange and failure to onError. A
     * task being added is only logged. Each call is skipped when no callback is registered, and a
     * RemoteException from a dead client is only logged.
     */
    DownloadManager.DownloadCallback taskListener = new DownloadManager.DownloadCallback() {

        @Override
        public void onTaskProgress(long taskID, int progress) {
            Logger.log(logTag, "---taskStart : " + progress);
            try {
                if (callback != null) {
                    callback.onProgress(taskID, progress);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskPaused(long taskID) {
            Logger.log(logTag, "---taskPause");
            try {
                if (callback != null) {
                    callback.onPause(taskID);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskCompleted(long taskID) {
            Logger.log(logTag, "---taskStopping");
            try {
                if (callback != null) {
                    callback.onComplete(taskID);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskAdded(long taskID) {
            Logger.log(logTag, "---taskWait" + downloadManager.getTask(taskID).getState());
        }

        @Override
        public void onTaskRemoved(long taskID) {
            Logger.log(logTag, "---taskFinish");
            try {
                if (callback != null) {
                    callback.onStart(taskID);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskStatusChanged(long taskID, int currentDownloadProgress) {
            Logger.log(logTag, "----taskProgress: " + taskID + " " + currentDownloadProgress);
            try {
                if (callback != null) {
                    callback.onStatusChange(taskID, currentDownloadProgress);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTaskFailed(long taskID, int errorCode) {
            Logger.log(logTag, "---taskError: " + taskID + " " + errorCode);
            try {
                if (callback != null) {
                    callback.onError(taskID, errorCode);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // When EXTRA_NO_CONNECTIVITY is true there is no network at all, so every task is
            // updated. Otherwise the "networkInfo" extra describes the network that changed. Tasks
            // are then updated only if it is Wi-Fi and is not connected, so a mobile network
            // dropping while another network stays up does nothing.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                Logger.log(logTag, "network has lost");
                downloadManager.updateAllTasks();
            } else {
                NetworkInfo info = (NetworkInfo) bundle.get("networkInfo");
                Logger.log(logTag, info.getType() + " isConnected = " + info.isConnected());
                if (info.getType() == ConnectivityManager.TYPE_WIFI && !info.isConnected()) {
                    downloadManager.updateAllTasks();
                }
            }

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind creates a new binder, but every binder works on this service's manager and
        // callback field.
        return new DownloadBinder();
    }

    @Override
    public void onCreate() {
        Logger.log(logTag, "onCreate");

        context = this;

        downloadManager = DownloadManager.getInstance(this);
        // The listener is attached before start, so events the manager raises once started reach
        // taskListener.
        downloadManager.setListener(taskListener);
        downloadManager.start();

        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, intentFilter);

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in onCreate is removed here so that it does not outlive the
        // service.
        unregisterReceiver(networkReceiver);
        DownloadManager.getInstance(this).stop();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Null check used by the binder's queries. An unknown task id gives 0 or false instead of an
     * exception.
     */
    private boolean isTaskValid(DownloadTask task) {
        return task != null;
    }

    public class DownloadBinder extends DownloadServiceInterface.DownloadServiceStub {

        @Override
        public long addTask(String taskName, String taskUrl) throws RemoteException {

            Logger.log(logTag, "---download: " + taskName);
            // Returns the id assigned by the manager. DownloadController does not use this value;
            // it learns the id from onProgress instead.
            long taskID = downloadManager.addTask(taskName, taskUrl);

            return taskID;
        }

        /**
         * An unknown task id reports a progress of 0, an error code of 0, and false for the
         * boolean queries below.
         */
        @Override
        public int getProgress(long taskID) throws RemoteException {
            DownloadTask task = downloadManager.getTask(taskID);
            return isTaskValid(task) ? task.getProgress() : 0;
        }

        @Override
        public int getErrorCode(long taskID) throws RemoteException {
            DownloadTask task = downloadManager.getTask(taskID);
            return isTaskValid(task) ? task.getErrorCode() : 0;
        }

        @Override
        public boolean isPaused(long taskID) throws RemoteException {
            DownloadTask task = downloadManager.getTask(taskID);
            return isTaskValid(task) && task.isPaused();
        }

        @Override
        public boolean isRunning(long taskID) throws RemoteException {
            DownloadTask task = downloadManager.getTask(taskID);
            return isTaskValid(task) && task.isPaused();
        }

        @Override
        public boolean isCompleted(long taskID) throws RemoteException {
            DownloadTask task = downloadManager.getTask(taskID);
            return isTaskValid(task) && task.isFinished();
        }

        /**
         * Called by DownloadController.pauseTask and forwards to the manager's pauseTask.
         */
        @Override
        public void resume(long taskID) throws RemoteException {
            DownloadService.this.downloadManager.pauseTask(taskID);
        }

        @Override
        public void start(long taskID) throws RemoteException {
            DownloadService.this.downloadManager.startTask(taskID);
        }

        @Override
        public void cancel(long taskID) throws RemoteException {
            DownloadService.this.downloadManager.deleteTask(taskID);
        }

        /**
         * Replaces any earlier client. DownloadController passes null here in release to stop
         * events from being forwarded.
         */
        @Override
        public void registerCallback(DownloadClientInterface callback) throws RemoteException {
            DownloadService.this.callback = callback;
        }
    }
}
