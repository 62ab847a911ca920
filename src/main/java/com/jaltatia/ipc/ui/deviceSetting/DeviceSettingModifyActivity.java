/*
 * Hosts a single device-setting fragment chosen by the modify tag in the launch intent, and after
 * a change succeeds it either finishes or stays open. onCreate reads the intent extras and loads
 * the device beans, sets up the title bar and adds the fragment, then registers an event handler
 * with the application context; onDestroy unregisters it. The handler reacts only to events whose
 * id matches requestId, and on success calls finishAfterModify, which sets a refresh result and
 * closes the screen for most tags. Fragments reach the beans, the title bar and the list type
 * through the public getters.
 */
package com.jaltatia.ipc.ui.deviceSetting;

import static com.jaltatia.ipc.ui.deviceSetting.BaseModifyDeviceSettingInfoFragment.FIRMWARE_UPGRADE_TAG;
import static com.jaltatia.ipc.ui.deviceSetting.BaseModifyDeviceSettingInfoFragment.MODIFY_TAG_0;
import static com.jaltatia.ipc.ui.deviceSetting.BaseModifyDeviceSettingInfoFragment.MODIFY_TAG_12;
import static com.jaltatia.ipc.ui.deviceSetting.BaseModifyDeviceSettingInfoFragment.MODIFY_TAG_5;
import static com.jaltatia.ipc.ui.deviceSetting.BaseModifyDeviceSettingInfoFragment.MODIFY_TAG_7;
import static com.jaltatia.ipc.ui.deviceSetting.BaseModifyDeviceSettingInfoFragment.MODIFY_TAG_901;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import base.common.util.Logger;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.app.SHApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.ModifyPasswordAndPortDialog;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.tphome.R;
import com.umeng.socialize.UMShareAPI;

public class DeviceSettingModifyActivity  extends BaseUpgradeFragment implements View.OnClickListener {

    /**
     * Holds whichever instance ran onCreate most recently, until that instance is destroyed.
     */
    public static DeviceSettingModifyActivity instance;

    /**
     * Also used as the fragment transaction tag, which is how getCurrentFragment finds the hosted
     * fragment.
     */
    private final String tag = DeviceSettingModifyActivity.class.getSimpleName();

    private TitleBar titleBar;
    private int channelId;
    private DeviceBean deviceBean;
    private ModifyPasswordAndPortDialog passwordDialog;

    private SHAppContext shAppContext;
    private int requestId;
    private IPCAppEvent.AppEventHandler eventHandler;

    private int listType;
    private String snapshotUri = null;
    private SHDevBean shDevBean;

    /**
     * Set in showModifyFragment; both the event handler and finishAfterModify branch on it.
     */
    private int modifyTag;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //--- umeng-share ---
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The modify tag doubles as the request code, so the caller gets it back as requestCode in its
     * result callback. Only the uuid is passed, so deviceId reads its default of -1 and
     * loadDeviceBean performs only the uuid lookup.
     */
    public  static void start17(Activity context, String deviceUUid, int listType, int tag){
        Intent intent = new Intent(context,DeviceSettingModifyActivity.class);
        intent.putExtra("extra_device_uuid", deviceUUid);
        intent.putExtra("extra_list_type", listType);
        intent.putExtra("setting_device_modify_tag",tag);
        context.startActivityForResult(intent,tag);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        setContentView(R.layout.activity_modify_device_setting);

        // initIntentData must run first. It assigns shAppContext and eventHandler, which the
        // registration below uses. It also loads the beans that the fragment copies in its own
        // onCreate.
        initIntentData();
        initViews();

        shAppContext.registerEventListener(eventHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shAppContext.unregisterEventListener(eventHandler);
        // Cleared only while it still points here, so a newer instance created before this one is
        // destroyed keeps the static reference.
        if (instance == this) {
            instance = null;
        }
        // Sends an upgradeSetting message to the JavaScript side through the application's react
        // package on every destroy.
        SHApplication.getReactPackage().sendDataToJS("upgradeSetting", "msg");
    }

    private void initIntentData() {
        shAppContext = (SHAppContext) IpcApplication.instance.getAppContext();
        listType = getIntent().getIntExtra("extra_list_type", -1);
        deviceId = getIntent().getLongExtra("extra_device_id", -1);
        deviceName = getIntent().getStringExtra("extra_device_uuid");
        channelId = getIntent().getIntExtra("extra_channel_id", -1);
        eventHandler = new IPCAppEvent.AppEventHandler() {
            @Override
            public void onEventMainThread(IPCAppEvent.AppEvent event) {
                // The listener also receives events for other requests; those are dropped without
                // hiding the loading indicator.
                if (requestId != event.id)
                    return;
                hideLoading();
                Logger.log(tag, event.toString());
                // param0 of 0 takes the success path, and getErrorMessage turns param1 into text.
                // For tag 12 that text is shown even on success, before finishAfterModify runs.
                if (event.param0 == 0) {
                    if (modifyTag == MODIFY_TAG_12){
                        showMessage(shAppContext.getErrorMessage(event.param1));
                    }
                    finishAfterModify();
                } else {
                    showMessage(shAppContext.getErrorMessage(event.param1));
                }
            }
        };
        // Must follow the deviceId and deviceName reads above, since both lookups are keyed on
        // those values.
        loadDeviceBean();

        snapshotUri = getIntent().getStringExtra("setting_snapshot_uri");
        // Falls back to the same key inside the setting_device_bundle extra when the top-level
        // extra is missing or empty; if both are absent, snapshotUri stays null.
        if (snapshotUri == null || snapshotUri.isEmpty()) {
            Bundle deviceBundle = getIntent().getBundleExtra("setting_device_bundle");
            if (deviceBundle != null) {
                snapshotUri = deviceBundle.getString("setting_snapshot_uri");
            }
        }
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.setting_modify_title_bar);
        titleBar.getLeftIv().setTag(getString(R.string.operands_back));
        titleBar.setLeftImage(0, null);
        showModifyFragment();
    }

    private void showModifyFragment() {
        FragmentManager fm = getFragmentManager();
        BaseModifyDeviceSettingInfoFragment fragment = getCurrentFragment();
        // Read before the early return, so that when the fragment manager has already restored the
        // fragment after recreation, modifyTag is still set for the event handler and for
        // finishAfterModify.
        modifyTag = getIntent().getIntExtra("setting_device_modify_tag", -1);
        if (fragment != null) {
            return;
        }
        Bundle args = (Bundle) getIntent().getParcelableExtra("setting_device_bundle");
        // Tag 0, tag 21 and any other unlisted value reach the default branch, which only logs, so
        // no fragment is added.
        switch (modifyTag) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 401:
            case 402:
            case 901:
            case 1301:
            case 1401:
            case 1501:
            case 201:
            case 202:
            case 203:
            case 204:
            case 205:
            case 2101:
            case 2102:
            case 2401:
            case 2402:
                // replace clears anything already in the container before adding the new fragment.
                fm.beginTransaction().replace(R.id.modify_device_setting_container, BaseModifyDeviceSettingInfoFragment.createFragment(modifyTag, args), tag).commit();
                break;

            default:
                Logger.log(tag, "I'm afraid this is a bug");
        }
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public int getChannelId() {
        return channelId;
    }

    /**
     * Each lookup runs only when its key was supplied. A deviceId of -1 skips the id lookup and
     * keeps the previous deviceBean, and a null uuid skips the uuid lookup. Only deviceBean is
     * returned; callers read the refreshed shDevBean with getShDevBean.
     */
    public DeviceBean loadDeviceBean() {
        if (deviceId != -1) {
            deviceBean = shAppContext.devGetDeviceBeanById(deviceId, listType);
        }
        if (deviceName != null){
            shDevBean = shAppContext.getDeviceByUuid(deviceName);
        }
        return deviceBean;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public BaseModifyDeviceSettingInfoFragment getCurrentFragment() {
        return (BaseModifyDeviceSettingInfoFragment) getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Every tag except 0 reports result code 1 with setting_need_refresh set to true. The screen
     * then finishes unless the tag is 7, 901, 14, 12 or 5. For example, tag 14 sets the result but
     * stays open, while tag 3 sets it and closes.
     */
    public void finishAfterModify() {
        if (modifyTag != MODIFY_TAG_0) {
            setResult(1, new Intent().putExtra("setting_need_refresh", true));
        }
        if (modifyTag != MODIFY_TAG_7 && modifyTag != MODIFY_TAG_901 && modifyTag != FIRMWARE_UPGRADE_TAG && modifyTag !=MODIFY_TAG_12 && modifyTag != MODIFY_TAG_5) {
            finish();
        }
    }

    public int getListType() {
        return listType;
    }

    public SHDevBean getShDevBean() {
        return shDevBean;
    }

    public String getSnapshotUri() {
        return snapshotUri;
    }
}
