/*
 * Shows the device reset guide during smart-config device addition and, once the user confirms the
 * reset, moves the hosting AddDeviceBySmartConfigActivity to its second step. onCreate runs
 * initData first, which copies the LED status, offline reason, list type and add type from the
 * activity. onCreateView then builds the view, picking the guide image, the guide text and the
 * button label from the LED status. The confirm button goes through a location permission flow
 * that ends in showStepTwo. Back either closes the activity or pops the back stack, depending on
 * the offline reason.
 */
package com.jaltatia.ipc.ui.device.add;

import android.Manifest;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.ActionCallback;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;

import java.util.List;

public class DeviceResetFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener, PermissionUtil.PermissionCallback {

    public static final String TAG = DeviceResetFragment.class.getSimpleName();

    private TitleBar mTitleBar;

    private TextView mGuideContentTv;
    private Button mResetAlreadyBtn;
    private ImageView mResetIv;

    private int mLedStatus;
    private int mOfflineReason;
    private int mListType;

    private AddDeviceBySmartConfigActivity mActivity;

    /**
     * Set only in onDenied and reset in initData. Once true, later button presses skip the system
     * prompt and go straight to step two.
     */
    private boolean mPermissionDenied;

    @Override
    public void onGranted(List<String> permissions) {
        // Goes on without checking which permissions were granted; the list is not inspected.
        mActivity.showStepTwo();
    }

    @Override
    public void onBackPressed() {
        // Offline reason 2 closes the whole activity. Any other value records an event with the
        // list type and pops one entry off the framework fragment back stack.
        if (mOfflineReason == 2) {
            getActivity().finish();
        } else {
            recordEvent("", 1, mListType);
            getActivity().getFragmentManager().popBackStack();
        }
    }

    private TextView mTitleTv;

    public static DeviceResetFragment newInstance() {
        Bundle args = new Bundle();
        DeviceResetFragment fragment = new DeviceResetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        mPermissionDenied = false;
        // The cast requires this fragment to be hosted by AddDeviceBySmartConfigActivity; any
        // other host throws ClassCastException. initView also relies on this field, so initData
        // must run before it.
        mActivity = (AddDeviceBySmartConfigActivity) getActivity();
        mLedStatus = mActivity.getLedStatus();
        mOfflineReason = mActivity.getOfflineReason();
        mListType = mActivity.getListType();
        // These inherited fields hold the record id, page name and start time. The start time is
        // taken at creation, not when the page becomes visible.
        dataRecordId = mActivity.getAddType();
        pageStartTime = System.currentTimeMillis();
        dataRecordPage = "SmartConfigRest";
    }

    @Override
    public void initView(View rootView) {
        mTitleBar = mActivity.getTitleBar();
        mActivity.initTitleBar(mTitleBar);
        mTitleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        mGuideContentTv = (TextView) rootView.findViewById(R.id.device_add_reset_guide_content);
        mResetAlreadyBtn = (Button) rootView.findViewById(R.id.device_reset_already_btn);
        mResetAlreadyBtn.setOnClickListener(this);
        mResetIv = (ImageView) rootView.findViewById(R.id.device_add_reset_common);
        mTitleTv = (TextView) rootView.findViewById(R.id.device_reset_guide_title);

        // When the offline reason is nonzero, the LED status copied in initData is replaced by one
        // read from the QR code. A result of -1 becomes 0, so the guide content and the button
        // switch below get the first case, for example the "already reset" label.
        if (mActivity.getOfflineReason() != 0) {
            mTitleTv.setText(R.string.device_add_smartconfig_reset_guide_offline_title);
            mLedStatus = IpcApplication.instance.getAppContext().onboardGetLedTypeByQRCode();

            if(mLedStatus == -1) {
                mLedStatus = 0;
            }
        }

        mResetIv.setImageResource(BaseAddDeviceProducer.getInstance().getDeviceResetGuideImageRes());

        SpannableString contentString = BaseAddDeviceProducer.getInstance().getDeviceResetGuideContent(getActivity(), mLedStatus);
        mGuideContentTv.setText(contentString);

        //根据灯色设置按钮文案
        switch (mLedStatus) {
            case 0:
                mResetAlreadyBtn.setText(getString(R.string.device_reset_already));
                break;
            case 1:
                mResetAlreadyBtn.setText(getString(R.string.device_add_reset_rg));
                break;
            case 2:
                mResetAlreadyBtn.setText(R.string.device_add_reset_red);
                break;
        }
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();

        // Registers on every resume, so this fragment becomes the activity's completion listener
        // again after returning from another screen.
        mActivity.setCompleteListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_reset_already_btn:
                requestLocationPermission();
                break;
            // Title bar back clicks arrive here because initView registered this fragment as the
            // left image listener.
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called here rather than in onCreateView so the activity values are ready before initView
        // reads them.
        initData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_reset, container, false);
        initView(rootView);
        return rootView;
    }

    private void requestLocationPermission() {
        // With both location permissions already held, no dialog is shown at all.
        if (PermissionUtil.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            mActivity.showStepTwo();
            return;
        }
        // The preference flag records that the tip was acknowledged. Only the first request passes
        // the activity as the request host; later requests pass this fragment.
        if (!AppPreferences.getBoolean(getActivity(), "permission_tips_known_device_reset_location", false)) {
            showPermissionRequestTipDialog(getString(R.string.permission_request_location_tip), new ActionCallback() {
                @Override
                public void onFinished() {
                    AppPreferences.putBoolean(getActivity(), "permission_tips_known_device_reset_location", true);
                    PermissionUtil.requestPermissions(getActivity(), DeviceResetFragment.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                }
            });
        } else {
            //如果已经显示过权限申请提示框，且用户选择拒绝，直接进入下一步
            if (mPermissionDenied){
                mActivity.showStepTwo();
            }else {
                //用户进行权限申请
                PermissionUtil.requestPermissions(this, this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
    }

    @Override
    public void onDenied(List<String> deniedPermissions, boolean never) {
        mPermissionDenied = true;
        // Setting the flag before the dialog means the next button press proceeds without asking
        // again.
        showSettingPermissionDialog(getString(R.string.permission_go_setting_content_location));
    }

    private void setQrCode(String qrCode) {
        int ret = IpcApplication.instance.getAppContext().onboardSetQRCode(qrCode, false);

        // A nonzero return from the onboarding QR setter is shown as a toast; zero shows nothing.
        if (ret != 0) {
            showToast(getString(R.string.device_add_qrcode_error));
        }
    }
    
}
