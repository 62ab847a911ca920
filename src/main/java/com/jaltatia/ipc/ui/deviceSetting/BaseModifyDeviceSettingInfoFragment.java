/*
 * Base class for the fragments shown inside DeviceSettingModifyActivity, plus a factory that maps
 * an integer modify tag to a concrete fragment. On creation each fragment casts its host to
 * DeviceSettingModifyActivity and copies from it the title bar, the device beans, the list type
 * and the application context. Subclasses then read that shared state through these protected
 * fields instead of querying the host. The factory builds only the firmware-upgrade and
 * upgrade-time fragments; any other tag yields null.
 */
package com.jaltatia.ipc.ui.deviceSetting;

import android.os.Bundle;
import android.view.View;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseFragment;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.entity.SHDevBean;

public abstract class BaseModifyDeviceSettingInfoFragment extends BaseFragment {
    /**
     * Resolved from the runtime class, so each subclass logs under its own simple name.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Integer codes carried in the setting_device_modify_tag intent extra; the host activity uses
     * them to pick the fragment and to decide whether to finish after a change succeeds.
     */
    public static final int MODIFY_TAG_10 = 10;
    public static final int MODIFY_TAG_11 = 11;
    public static final int MODIFY_TAG_12 = 12;
    public static final int MODIFY_TAG_13 = 13;
    public static final int MODIFY_TAG_1301 = 1301;
    public static final int FIRMWARE_UPGRADE_TAG = 14;
    public static final int FIRMWARE_UPGRADE_TIME_TAG = 1401;
    public static final int MODIFY_TAG_15 = 15;
    public static final int MODIFY_TAG_1501 = 1501;
    public static final int MODIFY_TAG_16 = 16;
    public static final int MODIFY_TAG_17 = 17;
    public static final int MODIFY_TAG_18 = 18;
    public static final int MODIFY_TAG_19 = 19;
    public static final int MODIFY_TAG_20 = 20;
    public static final int MODIFY_TAG_2101 = 2101;
    public static final int MODIFY_TAG_2102 = 2102;
    public static final int MODIFY_TAG_22 = 22;

    public static final int MODIFY_TAG_23 = 23;
    public static final int MODIFY_TAG_24 = 24;
    public static final int MODIFY_TAG_2401 = 2401;
    public static final int MODIFY_TAG_2402 = 2402;
    public static final int MODIFY_TAG_25 = 25;
    public static final int MODIFY_TAG_26 = 26;
    public static final int MODIFY_TAG_27 = 27;

    public static final int MODIFY_TAG_28 = 28;
    public static final int MODIFY_TAG_901 = 901;

    public static final int MODIFY_TAG_0 = 0;
    public static final int MODIFY_TAG_1 = 1;
    public static final int MODIFY_TAG_2 = 2;
    public static final int MODIFY_TAG_201 = 201;
    public static final int MODIFY_TAG_202 = 202;
    public static final int MODIFY_TAG_203 = 203;
    public static final int MODIFY_TAG_204 = 204;
    public static final int MODIFY_TAG_205 = 205;
    public static final int MODIFY_TAG_3 = 3;
    public static final int MODIFY_TAG_4 = 4;
    public static final int MODIFY_TAG_401 = 401;
    public static final int MODIFY_TAG_402 = 402;
    public static final int MODIFY_TAG_5 = 5;
    public static final int MODIFY_TAG_6 = 6;
    public static final int MODIFY_TAG_7 = 7;
    public static final int MODIFY_TAG_8 = 8;
    public static final int MODIFY_TAG_9 = 9;

    protected DeviceSettingModifyActivity activity;
    protected TitleBar titleBar;
    protected SHAppContext appContext;
    protected int listType;
    protected DeviceBean deviceBean;
    protected SHDevBean shDevBean;

    /**
     * Re-queries the beans through the host instead of reusing the references copied in onCreate.
     * loadDeviceBean must run before getShDevBean, because loadDeviceBean is what updates the
     * host's shDevBean.
     */
    protected final void refreshDevices(){
        deviceBean = activity.loadDeviceBean();
        shDevBean = activity.getShDevBean();
    }

    /**
     * Requires the host to be a DeviceSettingModifyActivity; any other host fails the cast with a
     * ClassCastException. The bean references are copied once here, so a fragment sees later
     * reloads on the host only after calling refreshDevices.
     */
    private void initFromActivity(Bundle savedInstanceState){
        activity = ((DeviceSettingModifyActivity)getActivity());
        titleBar = activity.getTitleBar();
        deviceBean = activity.getDeviceBean();
        shDevBean = activity.getShDevBean();
        listType = activity.getListType();
        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFromActivity(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns null for every tag other than FIRMWARE_UPGRADE_TAG (14) and
     * FIRMWARE_UPGRADE_TIME_TAG (1401), and args is then ignored. For example, tag 14 with a
     * non-null bundle yields a SettingFirmwareUpgradeFragment that carries that bundle as its
     * arguments.
     */
    public static BaseModifyDeviceSettingInfoFragment createFragment(int tag, Bundle args) {
        BaseModifyDeviceSettingInfoFragment fragment = null;
        switch (tag) {
            case FIRMWARE_UPGRADE_TAG:
                fragment = new SettingFirmwareUpgradeFragment();
                break;
            case FIRMWARE_UPGRADE_TIME_TAG:
                fragment = new SettingFirmwareUpgradeTimeFragment();
                break;
            default:
                return null;
        }
        // A null bundle leaves the fragment with no arguments at all, not with an empty Bundle.
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }
}
