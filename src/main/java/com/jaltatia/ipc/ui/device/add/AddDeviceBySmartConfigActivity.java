/*
 * Hosts the smart-config add-device flow as one container activity that swaps step fragments into
 * a single frame layout and holds the state those fragments read back through its getters. A
 * launch helper packs extras into the Intent. onCreate stores the instance in INSTANCE, then
 * initData reads those extras, takes the LED type and gateway flag from the app context, and picks
 * the first fragment. Fragments move the flow on by calling the show methods and setters such as
 * setWifiInfo. onActivityResult routes child-screen results by request and result code to more
 * show calls. onPause releases any playing sound.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import base.common.util.Logger;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.tphome.R;

public class AddDeviceBySmartConfigActivity extends DeviceAddBaseActivity {

    public static final String TAG = AddDeviceBySmartConfigActivity.class.getSimpleName();

    /**
     * Named values of onboardingState that initData and the back-stack checks compare against; the
     * other states (3 to 9) are used as bare numbers.
     */
    public final static int STATE_INIT = 0;
    public final static int STATE_ONE = 1;
    public final static int STATE_TWO = 2;

    /**
     * Set to the most recently created instance in onCreate, before initData runs, so the instance
     * is in place before the first fragment is committed.
     */
    public static AddDeviceBySmartConfigActivity INSTANCE = null;
    private int deviceType;
    private int ledStatus;  //配网状态
    /**
     * Read once from the extras; it picks the first fragment in initData and decides whether
     * showStepOne and showWiredStepOne push a back-stack entry.
     */
    private int onboardingState;
    private int listType;
    /**
     * Starts as an empty string. onActivityResult replaces it from the "onboard_mode" extra on
     * request 502 with result 1, and sets it to null on result 0.
     */
    private String onboardMode = "";
    private boolean pwdInputted;
    private MediaPlayer player;
    /**
     * ssid, password, bssid and securityType are filled only by setWifiInfo; ssid and password are
     * later passed to showStepThree from onActivityResult.
     */
    private String ssid;
    private String password;
    private String bssid;
    private int securityType;
    /**
     * Stays 0 unless setTrackId or a 507 result sets it; onDestroy cancels track events only when
     * it is positive.
     */
    private int trackId;
    private int fragmentType;
    private boolean connectionChanged;
    private int offlineReason;
    /**
     * Moved up or down by one on each updatePendingCount call, with no clamping.
     */
    private int pendingCount = 0;
    private boolean fromSetting;
    private String inputId;
    /**
     * -1 means no device id was passed, which is the case for every launcher except
     * launchForReboot; the step-one fragment checks this value for -1.
     */
    private long deviceId;
    private boolean isGateway;

    /**
     * Step one compares this with -1 to decide whether to play the LED sound and show the tips
     * icon.
     */
    public long getAddDeviceId() {
        return deviceId;
    }

    public boolean isFromSetting() {
        return fromSetting;
    }

    public String getInputId() {
        return inputId;
    }

    public int getListType() {
        return listType;
    }

    public int getOfflineReason() {
        return offlineReason;
    }

    public String getPassword() {
        return password;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    public String getSsid() {
        return ssid;
    }

    public boolean isConnectionChanged() {
        return connectionChanged;
    }

    public String getOnboardMode() {
        return onboardMode;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public int getLedStatus() {
        return ledStatus;
    }

    /**
     * Returns the same field as getListType.
     */
    public int getDeviceListType() {
        return listType;
    }

    public int getOnboardingState() {
        return onboardingState;
    }

    public boolean isPwdInputted() {
        return pwdInputted;
    }

    public int getTrackId() {
        return trackId;
    }

    public int getSecurityType() {
        return securityType;
    }

    public String getBssid() {
        return bssid;
    }

    /**
     * Called from onCreate before initView. It must run after setContentView, because the show
     * methods replace into the frame layout declared there.
     */
    protected void initData() {
        listType = getIntent().getIntExtra("list_type", 1);  //添加设备、重新配置、绑定区分
        ledStatus = getIntent().getIntExtra("led_status", 0);
        onboardingState = getIntent().getIntExtra("onboarding_state", 0);
        // Defaults to -1 when the launcher does not pass a device type, as with launchForOffline
        // and the three-argument launchForReboot.
        deviceType = getIntent().getIntExtra("device_type", -1);
        offlineReason = getIntent().getIntExtra("offline_reason", 0);
        fromSetting = getIntent().getBooleanExtra("device_add_from_setting", false);
        inputId = getIntent().getStringExtra("input_id");
        deviceId = getIntent().getLongExtra("device_add_device_id", -1);

        // Resets per-launch state. completeListener and addType are fields of
        // DeviceAddBaseActivity, and addType falls back to 0 when no entrance activity instance
        // exists.
        pwdInputted = false;
        player = null;
        completeListener = null;
        addType = DeviceAddEntranceActivity.sInstance != null ? DeviceAddEntranceActivity.sInstance.getAddType() : 0;
        trackId = 0;
        // The start is recorded only for list type 0, and only when the entrance activity instance
        // is still alive.
        if (listType == 0 && DeviceAddEntranceActivity.sInstance != null) {
            DeviceAddEntranceActivity.sInstance.recordSmartConfigStart();
        }

        // launchForReboot passes a device id but no led_status, so without this override ledStatus
        // would stay at its default of 0.
        if (deviceId != -1) {
            ledStatus = appContext.onboardGetLedTypeByQRCode();
        }
        isGateway = ((SHAppContext)appContext).OnboardGetIsGatewayByQRCode();

        // Priority is offlineReason, then fromSetting, then onboardingState. A nonzero offline
        // reason other than 1 or 2 commits no fragment, so the frame stays empty.
        if (offlineReason != 0) {
            if (offlineReason == 1 || offlineReason == 2) {
                showReset();
            }
        } else if (fromSetting) {
            showStepTwo();
        } else {
            // Example: launchForReboot sends state 9, which lands on showStepOne. Because 9 is one
            // of that method's exempt states, no back-stack entry is added.
            switch (onboardingState) {
                case STATE_INIT:
                case 3:
                case 5: {
                    Logger.debug(TAG, "mListType" + listType);
                    showChooseNetwork();
                    break;
                }
                case STATE_ONE:
                case 4:
                case 9: {
                    showStepOne();
                    break;
                }
                case STATE_TWO:
                case 7:
                    showWiredStepOne();
                    break;
                case 6:
                case 8:
                    showWiredStepThree();
                    break;
                default:
                    showChooseNetwork();
            }
        }
    }

    /**
     * onCreate runs this after initData has committed the first fragment. Since commit only
     * schedules the transaction, the title bar is set before the fragment's initView calls
     * getTitleBar.
     */
    public void initView() {
        setTitleBar((TitleBar) findViewById(R.id.device_add_smartconfig_titlebar));
        getTitleBar().setDividerVisible(View.INVISIBLE);
    }

    public boolean isGatewayDevice() {
        return isGateway;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_smart_config);
        INSTANCE = this;
        initData();
        initView();
    }

    /**
     * MediaPlayer.create returns null when the sound cannot be prepared, so start is skipped then;
     * onPause stops and releases the player.
     */
    public void playBindSuccessSound() {
        player = MediaPlayer.create(this, R.raw.bind_success);
        if (player != null) {
            player.start();
        }
    }

    /**
     * No back-stack entry is added, so this screen is a root and pressing back from it leaves the
     * activity.
     */
    public void showChooseNetwork() {
        DeviceAddChooseNetworkFragment fragment = DeviceAddChooseNetworkFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.device_add_smartconfig_framelayout, fragment).commit();
    }

    /**
     * commitAllowingStateLoss lets this run even after the activity state has been saved, at the
     * cost of the transaction possibly being lost on restore.
     */
    public void showConnectWifiFailure() {
        DeviceConnectWifiFailureFragment fragment = DeviceConnectWifiFailureFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.device_add_smartconfig_framelayout, fragment, DeviceConnectWifiFailureFragment.logTag)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * The back-stack entry is named with the fragment tag.
     */
    public void showReset() {
        DeviceResetFragment fragment = DeviceResetFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.device_add_smartconfig_framelayout, fragment, DeviceResetFragment.TAG)
                .addToBackStack(DeviceResetFragment.TAG)
                .commit();
    }

    /**
     * When step one is the entry screen (state 1, 4 or 9), it is not pushed, so back closes the
     * activity instead of leaving an empty frame.
     */
    public void showStepOne() {
        AddDeviceBySmartConfigStepOneFragment fragment = AddDeviceBySmartConfigStepOneFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction()
                .replace(R.id.device_add_smartconfig_framelayout, fragment, AddDeviceBySmartConfigStepOneFragment.TAG);
        if (onboardingState != STATE_ONE && onboardingState != 4 && onboardingState != 9) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * An existing step-two fragment found by tag is reused rather than recreated, so its instance
     * state carries over when it is shown again.
     */
    public void showStepTwo() {
        AddDeviceBySmartConfigStepTwoFragment fragment =
                (AddDeviceBySmartConfigStepTwoFragment) getFragmentManager().findFragmentByTag(AddDeviceBySmartConfigStepTwoFragment.TAG);
        if (fragment == null) {
            fragment = AddDeviceBySmartConfigStepTwoFragment.newInstance();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.device_add_smartconfig_framelayout, fragment, AddDeviceBySmartConfigStepTwoFragment.TAG)
                .addToBackStack(AddDeviceBySmartConfigStepTwoFragment.TAG)
                .commit();
    }

    public void showWiredNetFailure() {
        DeviceAddWiredNetFailureFragment fragment = DeviceAddWiredNetFailureFragment.newInstance();
        getFragmentManager().beginTransaction().replace(R.id.device_add_smartconfig_framelayout, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Passes the LED state, Wi-Fi credentials and a mode into the step-three fragment; callers in
     * this class pass ledStatus, ssid, password and listType.
     */
    public void showStepThree(int state, String ssid, String pwd, int mode) {
        AddDeviceBySmartConfigStepThreeFragment fragment = AddDeviceBySmartConfigStepThreeFragment.newInstance(state, ssid, pwd, mode);
        getFragmentManager().beginTransaction().replace(R.id.device_add_smartconfig_framelayout, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void setWifiInfo(String ssid, String password, String bssid, int securityType) {
        this.ssid = ssid;
        this.password = password;
        this.bssid = bssid;
        this.securityType = securityType;
    }

    /**
     * Same rule as showStepOne: for the wired entry states 2 and 7, this screen becomes the root
     * without a back-stack entry.
     */
    public void showWiredStepOne() {
        DeviceAddWiredStepOneFragment fragment = DeviceAddWiredStepOneFragment.newInstance();
        FragmentTransaction ft = getFragmentManager().beginTransaction()
                .replace(R.id.device_add_smartconfig_framelayout, fragment);
        if (onboardingState != STATE_TWO && onboardingState != 7) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Reuses a tagged instance if one exists; unlike showStepTwo, the back-stack entry is left
     * unnamed.
     */
    public void showWiredStepThree() {
        DeviceAddWiredStepThreeFragment fragment =
                (DeviceAddWiredStepThreeFragment) getFragmentManager().findFragmentByTag(DeviceAddWiredStepThreeFragment.TAG);
        if (fragment == null) {
            fragment = DeviceAddWiredStepThreeFragment.newInstance();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.device_add_smartconfig_framelayout, fragment, DeviceAddWiredStepThreeFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    public void showWiredStepTwo() {
        DeviceAddWiredStepTwoFragment fragment = DeviceAddWiredStepTwoFragment.newInstance();
        getFragmentManager().beginTransaction()
                .replace(R.id.device_add_smartconfig_framelayout, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * true adds one and false subtracts one; the count is read back through getPendingCount.
     */
    public void updatePendingCount(boolean plus) {
        if (plus) {
            pendingCount++;
        } else {
            pendingCount--;
        }

    }

    public void setConnectionChanged(boolean connectionChanged) {
        this.connectionChanged = connectionChanged;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public void setFragmentType(int type) {
        this.fragmentType = type;
    }

    /**
     * setCustomAnimations takes enter, exit, popEnter and popExit, so the tip slides in from the
     * bottom when pushed and slides out to the bottom when popped.
     */
    public void showTip(int ledStatus) {
        DeviceAddTipFragment fragment = DeviceAddTipFragment.newInstance(ledStatus);
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_bottom_in, 0, 0, R.animator.fragment_bottom_out)
                .replace(R.id.device_add_smartconfig_framelayout, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The ledStatus argument is used only when a new fragment is created; a reused tagged instance
     * keeps its original value.
     */
    public void showWifiConnectionChange(int ledStatus) {
        DeviceAddWifiConnectionChangeFragment fragment = (DeviceAddWifiConnectionChangeFragment) getFragmentManager().findFragmentByTag(DeviceAddWifiConnectionChangeFragment.TAG);
        if (fragment == null) {
            fragment = DeviceAddWifiConnectionChangeFragment.newInstance(ledStatus);
        }
        getFragmentManager().beginTransaction().replace(R.id.device_add_smartconfig_framelayout, fragment, DeviceAddWifiConnectionChangeFragment.TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Routes results from child screens by request code and then by result code. Codes not listed
     * here leave the state and the shown fragment unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "ActivityResult");
        switch (requestCode) {
            // Both listed result codes mark the password as entered; only result 1 reads an
            // onboard mode from the returned Intent.
            case 502:
                if (resultCode == 1) {
                    pwdInputted = true;
                    onboardMode = data.getStringExtra("onboard_mode");
                    Logger.debug(TAG, "mAddPwd" + onboardMode);
                }

                if (resultCode == 0) {
                    pwdInputted = true;
                    onboardMode = null;
                }
                break;
            case 505:
                switch (resultCode) {
                    case 50501:
                        showStepThree(ledStatus, ssid, password, listType);
                        break;
                    case 50502:
                        showWiredStepThree();
                        break;
                }
                break;
            // Results 1 and 50505 store the returned track id, defaulting to 0, before moving to
            // the wireless or wired step three.
            case 507:
                switch (resultCode) {
                    case 1:
                        trackId = data.getIntExtra("device_add_request_track_id", 0);
                        showStepThree(ledStatus, ssid, password, listType);
                        break;
                    case 50503:
                        connectionChanged = true;
                        // The tag check keeps a second connection-change screen from being stacked
                        // on top of the first.
                        if (getFragmentManager().findFragmentByTag(DeviceAddWifiConnectionChangeFragment.TAG) == null) {
                            showWifiConnectionChange(ledStatus);
                        }
                        break;
                    case 50505:
                        trackId = data.getIntExtra("device_add_request_track_id", 0);
                        connectionChanged = true;
                        showWiredStepThree();
                        break;
                    case 50504:
                        // This pops the top back-stack entry, but only while the connection-change
                        // fragment is still attached.
                        if (getFragmentManager().findFragmentByTag(DeviceAddWifiConnectionChangeFragment.TAG) != null) {
                            getFragmentManager().popBackStack();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When the base class holds a completeListener, back is handed to it instead of popping
        // the back stack or finishing.
        if (completeListener == null) {
            super.onBackPressed();
        } else {
            completeListener.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Track events are cancelled only for list type 0 and only when a track id was ever set.
        if (listType == 0 && trackId > 0) {
            DataRecordUtils.cancelTrackEvents(trackId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping and releasing here means the bind-success sound does not keep playing in the
        // background; the null assignment keeps a second pause from releasing it again.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Starts the activity with request code 509 so the caller gets a result. The overload below
     * adds an input id.
     */
    public static void launchForAdd(Activity activity, int mListType, int ledStatus, int onBoardingState, int deviceType) {
        Intent intent = new Intent(activity, AddDeviceBySmartConfigActivity.class);
        intent.putExtra("list_type", mListType);
        intent.putExtra("led_status", ledStatus);
        intent.putExtra("onboarding_state", onBoardingState);
        intent.putExtra("device_type", deviceType);
        activity.startActivityForResult(intent, 509);
    }

    public static void launchForAdd(Activity activity, int mListType, int ledStatus, int onBoardingState, int deviceType, String inputId) {
        Intent intent = new Intent(activity, AddDeviceBySmartConfigActivity.class);
        intent.putExtra("list_type", mListType);
        intent.putExtra("led_status", ledStatus);
        intent.putExtra("onboarding_state", onBoardingState);
        intent.putExtra("device_type", deviceType);
        intent.putExtra("input_id", inputId);
        activity.startActivityForResult(intent, 509);
    }

    /**
     * Uses startActivity, so no result comes back. Only list type and offline reason are passed,
     * which makes initData take the offline branch first.
     */
    public static void launchForOffline(Activity activity, int listType, int offlineReason) {
        Intent intent = new Intent(activity, AddDeviceBySmartConfigActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("offline_reason", offlineReason);
        activity.startActivity(intent);
    }

    public static void launchFromSetting(Activity activity, int mListType, int ledStatus, int onBoardingState, boolean fromSetting) {
        Intent intent = new Intent(activity, AddDeviceBySmartConfigActivity.class);
        intent.putExtra("list_type", mListType);
        intent.putExtra("led_status", ledStatus);
        intent.putExtra("onboarding_state", onBoardingState);
        intent.putExtra("device_add_from_setting", fromSetting);
        activity.startActivity(intent);
    }

    /**
     * Fixes the onboarding state at 9 and passes the device id, so initData reads the LED type
     * from the QR code and opens step one as the root.
     */
    public static void launchForReboot(Activity activity, int listType, long deviceId) {
        Intent intent = new Intent(activity, AddDeviceBySmartConfigActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("onboarding_state", 9);
        intent.putExtra("device_add_device_id", deviceId);
        activity.startActivityForResult(intent, 509);
    }

    public static void launchForReboot(Activity activity, int listType, long deviceId, int deviceType) {
        Intent intent = new Intent(activity, AddDeviceBySmartConfigActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("onboarding_state", 9);
        intent.putExtra("device_add_device_id", deviceId);
        intent.putExtra("device_type", deviceType);
        activity.startActivityForResult(intent, 509);
    }
}
