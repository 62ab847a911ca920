/*
 * Lists the Wi-Fi networks a device can see during onboarding and passes the one the user picks to
 * the add-device step. onCreate runs initData, which starts an onboarding session on the phone's
 * current SSID and registers mAppEventHandler. onCreateView builds the list and posts the first
 * startScan. The first scan asks for a QR code; when that session's event reports success, the
 * handler sends the Wi-Fi scan request, and the scan's event fills mWifiList. Each result or
 * failure path clears isScan and appends the "others" entry last, which onItemClick treats as the
 * manual-entry choice.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.common.util.Logger;
import common.foundation.util.WifiHelper;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.CommonWithPicEditTextDialog;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class OnBoardingSelectWifiFragment extends DeviceAddBaseFragment implements View.OnClickListener, WifiListAdapter.OnWifiItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = OnBoardingSelectWifiFragment.class.getSimpleName();
    private TitleBar mTitleBar;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WifiListAdapter mAdapter;
    /**
     * Shared with mAdapter, which is built on this same list, so every change is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<TPWifiScanResult> mWifiList;
    private TextView mOtherTv;
    private LinearLayout mRetryLayout;

    /**
     * Placeholder with auth 0 that is appended after the scan results; onItemClick depends on it
     * being the last adapter item.
     */
    private TPWifiScanResult mOthersWifi;

    /**
     * Session id from onboardReqScanWifi; a negative value means the request failed, and incoming
     * events are matched against it by id.
     */
    private int mScanWifiSessionID;
    /**
     * Set while a QR or scan request is in flight so that repeated pull-to-refresh gestures do not
     * start overlapping requests.
     */
    private boolean isScan = false;

    private IPCAppContext mAppContext;

    /**
     * Session id from onboardReqGetQRCode; it is used the same way as mScanWifiSessionID.
     */
    private int mQRCodeSessionID;
    /**
     * Once the QR session succeeds, later calls to startScan skip the QR request and go straight
     * to the scan.
     */
    private boolean qrcodeReady;

    private IPCAppEvent.AppEventHandler mAppEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            Logger.debug(TAG, "mAppEventHandler : " + event.id + " " + event.param0 + " " + event.param1 + " " + event.lparam);
            // Events from other sessions that share the app context are ignored.
            if (event.id == mScanWifiSessionID || event.id == mQRCodeSessionID) {
                // A successful QR event chains straight into the scan request, so the user sees a
                // single refresh for both steps.
                if (event.id == mQRCodeSessionID && event.param0 == 0) {
                    qrcodeReady = true;
                    String qrcodeforconnectsoftap = mAppContext.onboardGetQRCode().getStrParam0();
                    Logger.debug(TAG, "softap qrcode = " + qrcodeforconnectsoftap);
                    //set device type
                    BaseAddDeviceProducer.getInstance().setDeviceType(mAppContext.onboardGetDeviceTypeByQRCode());
                    mScanWifiSessionID = mAppContext.onboardReqScanWifi();
                    Logger.debug(TAG, "mScanWifiSessionID: " + mScanWifiSessionID);
                    if (mScanWifiSessionID < 0) {
                        showRetryState();
                    }
                } else {
                    // Reached by scan results and also by a failed QR event (param0 not 0), which
                    // falls into the failure branch below.
                    isScan = false;
                    mSwipeRefreshLayout.setRefreshing(false);
                    mWifiList.clear();
                    // param0 of 0 means success. Any other value is an error code, and param1 is
                    // passed to getErrorMessage.
                    if (event.param0 == 0) {
                        mWifiList.addAll(mAppContext.onboardGetScannedWifiList());
                    } else {
                        mRetryLayout.setVisibility(View.VISIBLE);
                        // If the phone is no longer on the Wi-Fi chosen in the activity, the
                        // disconnect dialog replaces the error toast, and the return skips the
                        // append below because showRetryState has already added the "others"
                        // entry.
                        if (!WifiHelper.getInstance(getActivity().getApplicationContext()).isConnectedTo(((OnBoardingActivity) getActivity()).getSelectedWifi().getSsid())) {
                            showRetryState();
                            IpcUtils.showWifiDisconnectDialog(getActivity(), TAG);
                            return;
                        } else {
                            showToast(mAppContext.getErrorMessage(event.param1));
                        }
                    }
                    // Added after the scan results so it stays the last row, for example 3
                    // networks followed by "others" at position 3.
                    mWifiList.add(mOthersWifi);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Appends the "others" entry without clearing the list, so it relies on mWifiList having
     * already been cleared by startScan or the handler.
     */
    private void showRetryState() {
        isScan = false;
        mSwipeRefreshLayout.setRefreshing(false);
        mRetryLayout.setVisibility(View.VISIBLE);
        mWifiList.add(mOthersWifi);
        mAdapter.notifyDataSetChanged();
    }

    public static OnBoardingSelectWifiFragment newInstance() {

        Bundle args = new Bundle();

        OnBoardingSelectWifiFragment fragment = new OnBoardingSelectWifiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 开始扫描
     *
     */
    private void startScan() {
        // A refresh that arrives during a scan is dropped, and the running request's event will
        // end the refresh indicator.
        if (isScan) {
            return;
        }
        // Cleared before the connectivity check so that the early return through showRetryState
        // leaves only the "others" entry.
        mWifiList.clear();
        isScan = true;
        // Scanning only makes sense while the phone is still joined to the network chosen earlier
        // in the activity.
        if (!WifiHelper.getInstance(getActivity().getApplicationContext()).isConnectedTo(((OnBoardingActivity) getActivity()).getSelectedWifi().getSsid())) {
            showRetryState();
            IpcUtils.showWifiDisconnectDialog(getActivity(), TAG);
            return;
        }
        mRetryLayout.setVisibility(View.GONE);

        // The scan request is sent directly only after a QR session has succeeded; otherwise the
        // handler sends it once the QR event arrives.
        if (qrcodeReady) {
            mScanWifiSessionID = mAppContext.onboardReqScanWifi();
            Logger.debug(TAG, "mScanWifiSessionID: " + mScanWifiSessionID);
            if (mScanWifiSessionID < 0) {
                showRetryState();
            }
        } else {
            mQRCodeSessionID = mAppContext.onboardReqGetQRCode();
            if (mQRCodeSessionID < 0) {
                showRetryState();
            }
        }
    }

    @Override
    public void initData() {
        mWifiList = new ArrayList<>();
        // The manual-entry row: its name comes from a string resource, it has an empty second
        // field, and its numeric fields are all 0.
        mOthersWifi = new TPWifiScanResult(getString(R.string.device_add_others), "", 0, 0, 0);
        ((OnBoardingActivity)getActivity()).setLocationPermissionDenied(true);
        mAppContext = IpcApplication.instance.getAppContext();
        String ssid = WifiHelper.getInstance(getActivity().getApplicationContext()).getCurrentSsid();
        // The onboarding session is bound to the SSID the phone is connected to when the fragment
        // is created, together with the port supplied by the producer.
        mAppContext.onboardInit(ssid, BaseAddDeviceProducer.getInstance().getOnboardPort(), 0);
        // Paired with unregisterEventListener in onDestroy.
        mAppContext.registerEventListener(mAppEventHandler);
        isScan = false;
        qrcodeReady = false;
        Logger.debug(TAG, "initdate" + mScanWifiSessionID);
    }

    @Override
    public void initView(View rootView) {
        mTitleBar = ((OnBoardingActivity) getActivity()).getTitleBar();
        ((OnBoardingActivity) getActivity()).initTitleBar(mTitleBar);
        mTitleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        mOtherTv = (TextView) rootView.findViewById(R.id.wifi_select_others_tv);
        mOtherTv.setOnClickListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_onboarding_select_wifi_recyclerview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_onboarding_select_wifi_swiperefreshlayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.theme_highlight_on_bright_bg);
        mAdapter = new WifiListAdapter(getActivity(), mWifiList, this);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The runnable runs after initView returns, so mRetryLayout, which is assigned below, is
        // set before startScan uses it, and the refresh spinner starts after layout.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                startScan();
            }
        });

        mRetryLayout = (LinearLayout) rootView.findViewById(R.id.device_add_wifi_retry_layout);
        mRetryLayout.setOnClickListener(this);
        mRetryLayout.setVisibility(View.GONE);

        EditText guideEt = ((EditText) rootView.findViewById(R.id.onboarding_device_add_select_wifi_guide_content_tv));
        guideEt.setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(), R.string.onboarding_device_add_select_wifi_guide_content, true));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                getActivity().getFragmentManager().popBackStack();
                break;
            // Retry hides the retry row and shows the spinner itself, because startScan is reached
            // here without a swipe gesture.
            case R.id.device_add_wifi_retry_layout:
                mRetryLayout.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(true);
                startScan();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding_select_wifi, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((OnBoardingActivity)getActivity()).setLocationPermissionDenied(false);
        IPCAppContext appContext = IpcApplication.instance.getAppContext();
        appContext.unregisterEventListener(mAppEventHandler);
    }

    @Override
    public void onRefresh() {
        startScan();
    }

    @Override
    public void onItemClick(final int position) {
        // The last position is always mOthersWifi, so choosing it opens manual SSID and security
        // entry instead of a scanned network.
        if (position == mAdapter.getItemCount() - 1) {
            ((OnBoardingActivity) getActivity()).showWifiSecurityChooseFragment();
        } else {
            // Auth 0 is treated as an open network and passed on without asking for a password.
            if (mWifiList.get(position).getAuth() == 0) {
                ((OnBoardingActivity) getActivity()).showAddDeviceFragment(mWifiList.get(position));
            } else {
                // For a secured network, a password dialog is shown first.
                CommonWithPicEditTextDialog.newInstance(getString(R.string.onboarding_device_enter_password_dialog),
                        getString(R.string.common_next_step),
                        getString(R.string.common_cancel),
                        true, false, 2)
                        .setListener(new CommonWithPicEditTextDialog.ConfirmListener() {
                            @Override
                            public void onDialogConfirmed(CommonWithPicEditTextDialog dialog) {
                                dialog.dismiss();
                                // The password is stored on the TPWifiScanResult held in
                                // mWifiList, and that same object is passed to the add-device
                                // step.
                                mWifiList.get(position).setPassword(dialog.getEditTextCombine().getClearEditText().getText().toString());
                                ((OnBoardingActivity) getActivity()).showAddDeviceFragment(mWifiList.get(position));
                            }
                        })
                        .show(getFragmentManager(), TAG);
            }
        }
    }
}
