/*
 * Runs the entry screen of the device-add flow. It reads the list type from the launching intent
 * and shows one of several fragments in a single frame layout. It records which step is showing so
 * that results from child screens and back presses are routed by step. The static sInstance lets
 * later screens read or set its flags (result, password, config done, uuid) and finish it. For
 * list type 0 it opens a tracking event in initData and fills trackingData through
 * recordSmartConfigStart, recordSmartConfigConnected and finishEntranceActivity.
 * commitTrackingData ends that event, and onDestroy cancels it if it is still open.
 */
package com.jaltatia.ipc.ui.device.add;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import base.common.util.Logger;
import base.common.util.AppUtils;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.util.DataRecordUtils;
import com.jaltatia.tphome.R;

import java.util.HashMap;

public class DeviceAddEntranceActivity extends DeviceAddBaseActivity implements View.OnClickListener {

    /**
     * Values for step. The show methods set 5, 3 and 4, setStep lets other screens set any value,
     * and onActivityResult and onBackPressed branch on it.
     */
    public static final int STEP_NONE = 0;
    public static final int STEP_WIFI = 1;
    public static final int STEP_RESULT = 2;
    public static final int STEP_QR_CODE = 3;
    public static final int STEP_ID_INPUT = 4;
    public static final int STEP_DEVICE_TYPE = 5;
    public static final int STEP_OTHER = 6;

    private static final String TAG = DeviceAddEntranceActivity.class.getSimpleName();
    public static DeviceAddEntranceActivity sInstance = null;

    private int step;
    private String onboardMode;
    private int listType;
    private boolean resultOk;
    private boolean configDone;
    private boolean hasResult;
    private boolean hasPassword;
    /**
     * 80 is what getStatusBarHeight returns until onPortInput or setStatusBarHeight overwrites it.
     */
    private int statusBarHeight = 80;
    private DeviceAddByQRCodeFragment qrCodeFragment;
    private DeviceAddByIDInputFragment idInputFragment;
    private DeviceAddByTypeFragment typeFragment;
    private DeviceAlreadyAddedFragment alreadyAddedFragment;
    private OnStatusChangeListener statusListener;
    private OnCompleteListener onCompleteListener;
    private View statusBarView;
    private String deviceUuid;
    /**
     * Holds flag names mapped to "true"/"false" and timings mapped to millisecond strings; the
     * whole map is handed to endTrackEvent.
     */
    public HashMap<String, String> trackingData;
    /**
     * Epoch milliseconds at the start of the current timed phase; recordSmartConfigStart sets it
     * and recordSmartConfigConnected restarts it.
     */
    private long startTime;

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    public boolean isConfigDone() {
        return configDone;
    }

    public boolean isResultOk() {
        return resultOk;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    public View getStatusBarView() {
        return statusBarView;
    }

    public boolean hasResult() {
        return hasResult;
    }

    /**
     * Resets every flow flag so each created entrance starts at STEP_NONE with no result;
     * extra_list_type defaults to 1 when absent.
     */
    protected void initData() {
        listType = getIntent().getIntExtra("extra_list_type", 1);
        step = STEP_NONE;
        onboardMode = "";
        hasResult = false;
        hasPassword = false;
        deviceUuid = "";
        configDone = false;

        // Tracking runs only for list type 0; addType keeps the value beginTrackEvent returns so
        // commitTrackingData and onDestroy can close that same event.
        if (listType == 0) {
            addType = DataRecordUtils.beginTrackEvent("Kernel.DeviceAdd", appContext.getUsername());
        }
        // Every key starts as "false" or "0", so a commit made before any progress still reports
        // all five keys.
        trackingData = new HashMap<>();
        trackingData.put("isEnterSmartConfig", "false");
        trackingData.put("isNetConnected", "false");
        trackingData.put("isDeviceAdded", "false");
        trackingData.put("netConnectTime", String.valueOf(0));
        trackingData.put("deviceAddTime", String.valueOf(0));
        startTime = 0;
    }

    protected void initView() {
        setTitleBar((TitleBar) findViewById(R.id.device_add_entrance_titlebar));
        getTitleBar().setDividerVisible(View.INVISIBLE);

        statusBarView = findViewById(R.id.device_add_status_bar);
        // Sizes the placeholder view to the real system status bar height; the statusBarHeight
        // field is left unchanged here.
        statusBarView.getLayoutParams().height = AppUtils.getSystemStatusBarHeight(this);
        Logger.d(TAG, "status bar height" + AppUtils.getSystemStatusBarHeight(this));
    }

    public void showTypeFragment() {
        step = STEP_DEVICE_TYPE;
        typeFragment = DeviceAddByTypeBaseFragment.newInstance();
        // Goes on the back stack so the earlier fragment can be restored later.
        getFragmentManager().beginTransaction().replace(R.id.device_add_entrance_framelayout, typeFragment).addToBackStack(null).commit();
    }

    /**
     * Stores the milliseconds since recordSmartConfigStart as netConnectTime, then restarts the
     * clock so deviceAddTime counts from the connection. Example: start at 10000, call at 13500
     * gives "3500".
     */
    public void recordSmartConfigConnected() {
        trackingData.put("isEnterSmartConfig", "true");
        trackingData.put("isNetConnected", "true");

        trackingData.put("netConnectTime", String.valueOf(System.currentTimeMillis() - startTime));
        startTime = System.currentTimeMillis();
    }

    public void setStatusListener(OnStatusChangeListener listener) {
        statusListener = listener;
    }

    public void showAlreadyAddedFragment(int deviceType, int resourceId){
        alreadyAddedFragment= DeviceAlreadyAddedFragment.newInstance(deviceType, resourceId);
        // commitAllowingStateLoss lets this run when called from onActivityResult, which can
        // arrive after the state was saved.
        getFragmentManager().beginTransaction().replace(R.id.device_add_entrance_framelayout, alreadyAddedFragment).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public void onPortInput(int portHeight) {
        super.onPortInput(portHeight);
        // The listener is notified before the field is updated; setStatusListener has to be called
        // before the first port input arrives.
        statusListener.onStatusChanged(portHeight);
        statusBarHeight = portHeight;
    }

    public void setConfigDone(boolean configDone) {
        this.configDone = configDone;
    }

    public void setHasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    public void setHasResult(boolean hasResult) {
        this.hasResult = hasResult;
    }

    public void showQrCodeFragment(int list_type) {
        step = STEP_QR_CODE;
        qrCodeFragment = DeviceAddByQRCodeFragment.newInstance(list_type);
        FragmentTransaction fmTransaction = getFragmentManager().beginTransaction().replace(R.id.device_add_entrance_framelayout, qrCodeFragment);
        // List type 0 shows this as the first screen from onCreate, so nothing is put on the back
        // stack; other list types add it on top of the previous fragment.
        if (list_type == 0) {
            fmTransaction.commit();
        } else {
            fmTransaction.addToBackStack(null).commit();
        }
    }

    public void showIdInputFragment(int listType) {
        step = STEP_ID_INPUT;

        // Reuses a fragment already registered under DeviceAddByIDInputFragment.TAG and creates
        // one only when none is found.
        idInputFragment = (DeviceAddByIDInputFragment) getFragmentManager().findFragmentByTag(DeviceAddByIDInputFragment.TAG);
        if (idInputFragment == null) {
            idInputFragment = DeviceAddByIDInputFragment.newInstance(listType);
        }

        getFragmentManager().beginTransaction().replace(R.id.device_add_entrance_framelayout, idInputFragment).addToBackStack(null).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 502 is handled by step: at STEP_RESULT it only flags a result, at STEP_QR_CODE
        // it reads onboard_mode and reshows the QR fragment unless a password is set, and at
        // STEP_ID_INPUT it reads onboard_mode and reshows ID input.
        switch (requestCode) {
            case 502:
                if (resultCode == 1) {
                    switch (step) {
                        case STEP_RESULT:
                            hasResult = true;
                            break;
                        case STEP_QR_CODE:
                            if (!hasPassword) {
                                onboardMode = data.getStringExtra("onboard_mode");
                                Logger.d(TAG, "mAddPwd" + onboardMode);
                                showQrCodeFragment(listType);
                            }
                            break;
                        case STEP_ID_INPUT:
                            onboardMode = data.getStringExtra("onboard_mode");
                            showIdInputFragment(listType);
                            break;
                    }
                }
                break;
            case 506:
                // The first three request codes accept only resultCode 1, while 509 checks
                // RESULT_OK.
                if (resultCode == 1) {
                    configDone = true;
                }
                break;
            case 508:
                if (resultCode == 1) {
                    resultOk = true;
                }
                break;
            case 509:
                if (resultCode == RESULT_OK) {
                    showAlreadyAddedFragment(-1, 1);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Result 1 is set before any finish, so the caller of request 501 learns that a result was
        // produced.
        if (hasResult) {
            setResult(1);
        }
        // In list type 1 at the result step, back always closes the activity and skips the
        // complete listener.
        if ((step == STEP_RESULT) && (listType == 1)) {
            finish();
            return;
        }
        // Otherwise a registered completeListener takes over back handling; when none is set, the
        // activity closes.
        if (completeListener != null) {
            completeListener.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                // The title back arrow sets the same result as the back key but always finishes.
                if (hasResult) {
                    setResult(1);
                }
                finish();
                break;
        }
    }

    public void setResultOk(boolean resultOk) {
        this.resultOk = resultOk;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published for later screens in the flow; onDestroy clears it only when this activity is
        // finishing.
        sInstance = this;
        setContentView(R.layout.activity_device_add_entrance);

        initData();
        initView();

        // Other list types leave the frame empty until a show method is called.
        if (listType == 0) {
            showQrCodeFragment(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when the flow is left: the wired steps still read this instance while a
        // destroyed-but-not-finished entrance waits below them.
        if (sInstance == this && isFinishing()) {
            sInstance = null;
        }

        // commitTrackingData sets addType to 0, so an event that was already ended is not
        // cancelled here.
        if ((addType > 0) && (listType == 0)) {
            DataRecordUtils.cancelTrackEvents(addType);
        }
    }

    @Override
    public void onStepDone() {
        super.onStepDone();
        // setCompleteListener has to be called before a step can finish.
        onCompleteListener.onComplete();
    }

    /**
     * Records the device as added and stores deviceAddTime as the milliseconds since the last
     * clock reset; the activity itself stays open.
     */
    public void finishEntranceActivity() {
        trackingData.put("isEnterSmartConfig", "true");
        trackingData.put("isNetConnected", "true");
        trackingData.put("isDeviceAdded", "true");

        trackingData.put("deviceAddTime", String.valueOf(System.currentTimeMillis() - startTime));
    }

    public void recordSmartConfigStart() {
        trackingData.put("isEnterSmartConfig", "true");
        startTime = System.currentTimeMillis();
    }

    public interface OnStatusChangeListener {
        void onStatusChanged(int portHeight);
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public void setCompleteListener(OnCompleteListener listener) {
        onCompleteListener = listener;
    }

    /**
     * Ends the event with the given code and all collected data, then zeroes addType so onDestroy
     * skips the cancel; for other list types it does nothing.
     */
    public void commitTrackingData(int resultCode) {
        if (listType == 0) {
            DataRecordUtils.endTrackEvent(addType, resultCode, trackingData);
            addType = 0;
        }
    }

    public void setDeviceUuid(String uuid) {
        deviceUuid = uuid;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public static void launchFromFragment(Fragment f, int listType) {
        Intent intent = new Intent(f.getActivity(), DeviceAddEntranceActivity.class);
        intent.putExtra("extra_list_type", listType);
        // Request code 501, with the transition animation turned off by
        // overridePendingTransition(0, 0).
        f.startActivityForResult(intent, 501);
        f.getActivity().overridePendingTransition(0, 0);
    }

    public void setStatusBarHeight(int statusBarHeight){
        this.statusBarHeight=statusBarHeight;
    }

    public static void launchClearTop(Activity activity,int list_Type){
        Intent intent=new Intent(activity,DeviceAddEntranceActivity.class);
        intent.putExtra("extra_list_type",list_Type);
        // With CLEAR_TOP and SINGLE_TOP, an entrance already in the task is reused and the
        // activities above it are closed, instead of a second instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, 501);
    }

    public static void launch(Activity activity, int listType) {
        Intent intent = new Intent(activity, DeviceAddEntranceActivity.class);
        intent.putExtra("extra_list_type", listType);
        activity.startActivityForResult(intent, 501);
    }
}
