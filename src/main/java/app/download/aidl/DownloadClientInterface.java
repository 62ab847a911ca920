package app.download.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface through which the download service reports task events to its client, in the
 * form the AIDL tool gives. Only calls within this process are served.
 */
public interface DownloadClientInterface extends IInterface {

    abstract class DownloadClientStub extends Binder implements DownloadClientInterface {
        private static final String DESCRIPTOR = "app.download.aidl.DownloadClientInterface";

        public DownloadClientStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void onProgress(long taskID, int progress) throws RemoteException;

    void onStart(long taskID) throws RemoteException;

    void onPause(long taskID) throws RemoteException;

    void onStatusChange(long taskID, int progress) throws RemoteException;

    void onComplete(long taskID) throws RemoteException;

    void onError(long taskID, int errorCode) throws RemoteException;
}
