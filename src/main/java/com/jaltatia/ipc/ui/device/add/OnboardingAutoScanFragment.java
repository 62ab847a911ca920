/*
 * Setup runs in initData from onCreate, which registers the WifiHelper listener and starts a first
 * scan, then in initView from onCreateView, which posts a second scan through startDiscover;
 * onDestroy unregisters the listener. Shared flags keep things in step: scanning blocks
 * overlapping scans, loadingShown keeps the loading dialog from being shown or dismissed twice,
 * and connectRetryCount bounds re-connects after a connect reports success but the phone is not on
 * the network. A tap moves straight on, connects, or asks for a password, and a wrong-password
 * result brings the dialog back.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.common.util.AppUtils;
import base.common.util.Logger;
import common.foundation.util.WifiHelper;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.CommonWithPicEditTextDialog;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

/**
 * Lists nearby device Wi-Fi networks from WifiHelper, joins the one tapped and hands over
 * to OnBoardingActivity once the phone is on it. Scan results and connect outcomes arrive through
 * one listener and are told apart by task id.
 */
public class OnboardingAutoScanFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceListAdapter.OnDeviceItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = OnboardingAutoScanFragment.class.getSimpleName();

    private TitleBar titleBar;
    private TextView guideTitleTv;

    private ArrayList<TPWifiScanResult> scanResults;
    private RecyclerView recyclerView;
    private TextView errorTv;
    private SwipeRefreshLayout refreshLayout;
    private DeviceListAdapter scanAdapter;

    private LinearLayout emptyView;
    private TextView helpBtn;
    private TextView permissionBtn;
    private TextView gpsCheckBtn;
    private TextView deviceNotFoundTv;
    private ScrollView scrollView;

    /**
     * Id of the latest scan task; each startScan overwrites it, so results tagged with an older id
     * no longer match and are ignored by the listener.
     */
    private int discoverId;
    /**
     * Id of the latest connect task, replaced on every connect call including retries, so only the
     * newest attempt's outcome is handled.
     */
    private int connectId;
    /**
     * Counts re-connect attempts for the current network; reset to 0 on giving up, on a wrong
     * password, on other errors and in onStop.
     */
    private int connectRetryCount;
    private WifiHelper.WifiEventListener connectListener;

    /**
     * True while a scan started by startDiscover is pending; cleared when the matching scan event
     * arrives or the scan fails to start.
     */
    private boolean scanning;
    /**
     * Records whether this fragment's loading dialog is up, so repeated calls to showLoadingOnce
     * and hideLoading each act at most once per show.
     */
    private boolean loadingShown;

    protected IPCAppContext appContext;

    /**
     * Network the user last tapped; the delayed retry and the password dialog both read and update
     * it, so it is set before either can run.
     */
    TPWifiScanResult selectedWifi;

    public static OnboardingAutoScanFragment newInstance() {
        Bundle args = new Bundle();
        OnboardingAutoScanFragment fragment = new OnboardingAutoScanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /*
        just initialize premise data here not initializing views and binding components
        initial order: onCreate --> initData() --> onCreateView --> initView(view)
     */
    @Override
    public void initData() {

        appContext = IpcApplication.instance.getAppContext();

        // init connect listener
        connectListener = new WifiHelper.WifiEventListener(){

            @Override
            public void onEventMainThread(WifiHelper.WifiEvent event) {
                Logger.debug(TAG, event.toString());
                Logger.debug(TAG, "here");
                switch (event.type) {
                    // Type 0 events carry scan results in event.data; the list is cleared and
                    // refilled in place because the adapter holds this same list object.
                    case 0:
                        if (event.taskId == discoverId) {
                            scanning = false;
                            refreshLayout.setRefreshing(false);
                            if (!scanResults.isEmpty()) {
                                scanResults.clear();
                            }
                            // A non-zero error code leaves the list empty and swaps in the empty
                            // view with its permission, GPS and help buttons.
                            if (event.errorCode == 0) {
                                scanResults.addAll((ArrayList) event.data);
                                setEmptyViewVisible(false);
                            } else {
                                setEmptyViewVisible(true);
                            }
                            scanAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 1:
                        Logger.debug(TAG, "wifi connect finish");
                        if (event.taskId == connectId) {
                            switch (event.errorCode) {
                                case 0:
                                    // A reported success is followed 500 ms later by an SSID
                                    // check, so the event alone never moves the flow on.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fragment may have been detached during the
                                            // delay; without this check the getActivity calls
                                            // below would get null.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            if (WifiHelper.getInstance(OnboardingAutoScanFragment.this.getActivity().getApplicationContext()).
                                                    isConnected(selectedWifi.getSsid())) {
                                                proceedAfterConnect();
                                            } else {
                                                // Worked case: if the phone never joins, the count
                                                // goes 0, 1, 2, 3 over three extra connect calls,
                                                // and the fourth failed check resets it, hides
                                                // loading and shows the disconnect dialog; each
                                                // retry's event comes back here under its new
                                                // connectId.
                                                if (connectRetryCount < 3) {
                                                    connectRetryCount++;
                                                    connectId = WifiHelper.getInstance(getActivity().getApplicationContext()).
                                                            connect(selectedWifi, true);
                                                } else {
                                                    connectRetryCount = 0;
                                                    hideLoading();
                                                    IpcUtils.showWifiDisconnectDialog(getActivity(), TAG);
                                                }

                                            }
                                        }
                                    }, 500);

                                    break;
                                case -3:
                                    // wrong password: ask for it again
                                    connectRetryCount = 0;
                                    hideLoading();
                                    showPasswordDialog();
                                    break;
                                // Any other error code ends the attempt the same way as running
                                // out of retries.
                                default:
                                    connectRetryCount = 0;
                                    hideLoading();
                                    IpcUtils.showWifiDisconnectDialog(getActivity(), TAG);
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        };

        // Paired with unregisterListener in onDestroy.
        WifiHelper.getInstance(getActivity().getApplicationContext()).registerListener(connectListener);
        // This first scan does not set scanning, and the scan posted from initView replaces
        // discoverId, so when the two ids differ only the later scan's result is applied.
        discoverId = WifiHelper.getInstance(getActivity().getApplicationContext()).startScan(new IotWifiFilter(), null);

        scanResults = new ArrayList<>();

        scanning = false;
        loadingShown = false;

        selectedWifi = null;

        connectRetryCount = 0;
    }

    @Override
    public void initView(View view) {

        // Requires the host to be OnBoardingActivity; the shared title bar is reset and its back
        // arrow routed to this fragment's onClick.
        titleBar = ((OnBoardingActivity) getActivity()).getTitleBar();
        ((OnBoardingActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        guideTitleTv = (TextView) view.findViewById(R.id.onboarding_device_add_auto_scan_guide_title_tv);
        guideTitleTv.setText(getString(BaseAddDeviceProducer.getInstance().getAutoScanTitle()));
        errorTv = (TextView) view.findViewById(R.id.fragment_onboarding_auto_scan_error_tv);
        recyclerView = (RecyclerView) view.findViewById(
                R.id.fragment_onboarding_auto_scan_recyclerview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(
                R.id.fragment_onboarding_auto_scan_swiperefreshlayout);
        refreshLayout.setColorSchemeResources(R.color.theme_highlight_on_bright_bg);
        errorTv.setOnClickListener(this);
        // The adapter gets the same scanResults list that the listener clears and refills, so
        // notifyDataSetChanged is enough to refresh it.
        scanAdapter = new DeviceListAdapter(getActivity(), scanResults, this);
        recyclerView.setAdapter(scanAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        refreshLayout.setOnRefreshListener(this);
        // Posted so the spinner and scan start once the layout is attached; setRefreshing(true) is
        // called by hand because SwipeRefreshLayout calls onRefresh only for user pulls.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                startDiscover();
            }
        });

        scrollView = (ScrollView) view.findViewById(R.id.scan_empty_scrollView);
        emptyView = (LinearLayout) view.findViewById(R.id.device_add_empty_view);
        permissionBtn = (TextView) view.findViewById(R.id.scan_empty_check_system_permission_btn);
        permissionBtn.setOnClickListener(this);
        helpBtn = (TextView) view.findViewById(R.id.scan_empty_view_help_btn);
        helpBtn.setOnClickListener(this);
        gpsCheckBtn = (TextView) view.findViewById(R.id.scan_empty_GPS_check_btn);
        gpsCheckBtn.setOnClickListener(this);
        deviceNotFoundTv = (TextView) view.findViewById(R.id.scan_empty_device_not_found_tv);

        // Inside the empty view's scroll view, pull-to-refresh is enabled only at scroll position
        // 0, so a downward drag first scrolls the content back to the top.
        if (scrollView != null) {
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (refreshLayout != null && scrollView.getVisibility() == View.VISIBLE) {
                        refreshLayout.setEnabled(scrollView.getScrollY() == 0);
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout
                .fragment_onboarding_auto_scan, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                getActivity().finish();
                break;
            case R.id.fragment_onboarding_auto_scan_error_tv:
            case R.id.scan_empty_view_help_btn:
                int type = BaseAddDeviceProducer.getInstance().getDeviceType();
                // Device types 0 and 1 go to the re-prepare screen; every other type goes to the
                // SoftapHelp fragment.
                if (type == 0 || type == 1) {
                    ((OnBoardingActivity) getActivity()).showReprepareFragment();
                } else {
                    ((OnBoardingActivity) getActivity()).showSoftapHelpFragment();
                }
                break;
            case R.id.scan_empty_check_system_permission_btn:
                AppUtils.showPermissionSettings((Context) getActivity());
                break;
            case R.id.scan_empty_GPS_check_btn:
                AppUtils.showGpsSettings(getActivity());
                break;
            default:
                break;
        }
    }

    // on pull down start to discover
    @Override
    public void onRefresh() {
        Logger.debug(TAG, "onRefresh");
        startDiscover();
    }

    /**
     * Filter passed to every scan; it hands a fixed name string to WifiHelper.ScanFilter, and its
     * accept adds nothing to the parent's check.
     */
    public class IotWifiFilter extends WifiHelper.ScanFilter {

        public IotWifiFilter() {
            super("TP-LINK_IOT");
        }

        @Override
        public boolean accept(TPWifiScanResult result) {
            return super.accept(result);
        }
    }

    private void startDiscover() {
        Logger.debug(TAG, "startDiscover");
        // A call while a scan is pending, such as a pull during the initial scan, does nothing;
        // that scan's event is what ends the refresh spinner.
        if (!scanning) {
            setEmptyViewVisible(false);
            scanning = true;
            discoverId = WifiHelper.getInstance(getActivity().getApplicationContext()).startScan(new IotWifiFilter(), null);
            // A negative id is treated as a failed start: nothing is waited for, and the flag,
            // spinner and empty view are reset here.
            if (discoverId < 0) {
                scanning = false;
                refreshLayout.setRefreshing(false);
                setEmptyViewVisible(true);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen drops the retry count, so a delayed retry that runs later counts from
        // zero.
        connectRetryCount = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WifiHelper.getInstance(getActivity().getApplicationContext()).unregisterListener(connectListener);
    }

    /**
     * Guarded so a second connect while loading is already up does not stack another dialog; each
     * show is paired with one hideLoading.
     */
    private void showLoadingOnce() {
        if (!loadingShown) {
            showLoading(null);
            loadingShown = true;
        }
    }

    private void hideLoading() {
        if (loadingShown) {
            dismissLoading();
            loadingShown = false;
        }
    }

    /**
     * Stores the tapped network both here and on the activity, then branches: already connected
     * moves straight on, auth 0 connects without a password, and any other auth value asks for one
     * first.
     */
    @Override
    public void onItemClick(int position) {
        selectedWifi = scanResults.get(position);
        ((OnBoardingActivity) getActivity()).setSelectedWifi(scanResults.get(position));
        if (WifiHelper.getInstance(getActivity().getApplicationContext()).isConnected(scanResults.get(position).getSsid())) {
            proceedAfterConnect();
        } else {
            if (selectedWifi.getAuth() == 0) {
                connectId = WifiHelper.getInstance(getActivity().getApplicationContext()).connect(scanResults.get(position), true);
                showLoadingOnce();
            } else {
                showPasswordDialog();
            }

        }
    }

    /**
     * Hides any loading dialog before the activity switches to the next step.
     */
    private void proceedAfterConnect() {
        hideLoading();
        ((OnBoardingActivity) getActivity()).showSelectWifiFragment();
    }

    /**
     * Also reached after a wrong-password result; confirming writes the typed text into
     * selectedWifi, pushes it to the activity again and starts a new connect whose result returns
     * to the listener under the new connectId.
     */
    private void showPasswordDialog() {
        CommonWithPicEditTextDialog dialog = CommonWithPicEditTextDialog.newInstance(getString(
                R.string.onboarding_device_enter_password_dialog), true, false, 2);
        Logger.debug(TAG, "null? "+Boolean.toString(dialog.getEditTextCombine() == null));
        dialog.setListener(new CommonWithPicEditTextDialog.ConfirmListener() {
            @Override
            public void onDialogConfirmed(CommonWithPicEditTextDialog dialog) {
                dialog.dismiss();
                selectedWifi.setPassword(dialog.getEditTextCombine().getClearEditText().getText().toString());
                ((OnBoardingActivity) getActivity()).setSelectedWifi(selectedWifi);

                connectId = WifiHelper.getInstance(getActivity().getApplicationContext()).connect(selectedWifi, true);
                showLoadingOnce();
            }
        }).show(getFragmentManager(), TAG);
    }

    /**
     * Shows either the empty view or the list; errorTv follows the list and is hidden while the
     * empty view is up.
     */
    private void setEmptyViewVisible(boolean visible) {
        emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(visible ? View.GONE : View.VISIBLE);
        errorTv.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

}
