package common.foundation.base;

import com.jaltatia.ipc.app.IpcApplication;

/**
 * The app's cloud session, held by the native context: whose account it is, and its stop.
 */
public class CloudService {

    public static String getUsername() {
        return IpcApplication.instance.getAppContext().getUsername();
    }

    public static void shutdown() {
        IpcApplication.instance.getAppContext().appReqStop();
    }
}
