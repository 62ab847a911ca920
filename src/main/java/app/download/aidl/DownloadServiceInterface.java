package app.download.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the download service, in the form the AIDL tool gives. Only calls within
 * this process are served: asInterface hands back the service's own binder object.
 */
public interface DownloadServiceInterface extends IInterface {

    abstract class DownloadServiceStub extends Binder implements DownloadServiceInterface {
        private static final String DESCRIPTOR = "app.download.aidl.DownloadServiceInterface";

        public DownloadServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and for a binder of another process.
         */
        public static DownloadServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof DownloadServiceInterface) {
                return (DownloadServiceInterface) iin;
            }
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    long addTask(String taskName, String taskUrl) throws RemoteException;

    int getProgress(long taskID) throws RemoteException;

    int getErrorCode(long taskID) throws RemoteException;

    boolean isPaused(long taskID) throws RemoteException;

    boolean isRunning(long taskID) throws RemoteException;

    boolean isCompleted(long taskID) throws RemoteException;

    void resume(long taskID) throws RemoteException;

    void start(long taskID) throws RemoteException;

    void cancel(long taskID) throws RemoteException;

    void registerCallback(DownloadClientInterface callback) throws RemoteException;
}
