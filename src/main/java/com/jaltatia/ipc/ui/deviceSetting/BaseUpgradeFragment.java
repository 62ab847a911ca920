package com.jaltatia.ipc.ui.deviceSetting;

import com.jaltatia.ipc.common.BaseActivity;

/**
 * Base of the device setting screens: the device they work on, and their loading and message
 * display. IpcApplication finds the open setting screens by this type.
 */
public class BaseUpgradeFragment extends BaseActivity {

    protected long deviceId;
    /**
     * The device's uuid.
     */
    protected String deviceName;

    protected void hideLoading() {
        dismissLoading();
    }

    protected void showMessage(String message) {
        showToast(message);
    }
}
