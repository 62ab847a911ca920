/*
 * Runs the second step of smart-config device setup. It reads the phone's current Wi-Fi SSID, asks
 * the cloud for a stored password for that network, lets the user type or correct the password,
 * and then hands SSID, password, BSSID and security type to the host activity before showing step
 * three. initData runs in onCreate, before initView in onCreateView, and registers a cloud event
 * listener that onDestroy removes. Each resume calls ensureWifiConnected, which either shows a
 * connect-to-Wi-Fi dialog or refreshes the SSID; when the network has changed, it sends a cloud
 * request whose reply is matched by request id and retried on failure. A 5G network outside
 * onboarding states 4 and 5 replaces the guide text with a tappable link and disables the Wi-Fi
 * check button.
 */
package com.jaltatia.ipc.ui.device.add;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import base.common.util.AppUtils;
import common.foundation.util.NetworkUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TPCommonEditText;
import com.jaltatia.ipc.common.TPCommonEditTextCombine;
import com.jaltatia.ipc.common.TPEditTextValidator;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.util.PermissionUtil;
import com.jaltatia.tphome.R;

public class AddDeviceBySmartConfigStepTwoFragment extends DeviceAddBaseFragment
        implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener {

    public static final String TAG = AddDeviceBySmartConfigStepTwoFragment.class.getSimpleName();
    /**
     * These bound the tappable, highlighted range in the 5G error guide text, characters 18
     * through 24, because the end index is exclusive. The localized string must be at least 25
     * characters long, or setSpan throws.
     */
    private static final int SPAN_START_INDEX = 18;
    private static final int SPAN_END_INDEX = 25;

    private TitleBar titleBar;
    private TextView guideTitleText;
    private TextView guideContentText;
    private TextView nextStepButton;
    private TextView wifiCheckButton;
    private TextView tip5GText;
    private TPCommonEditTextCombine passwordEdit;
    private ImageView chooseWifiIcon;
    private EditText ssidEdit;
    /**
     * Holds the last result from the password validator. It is null when the field was empty or
     * has not been validated yet, and isSanityPassed treats null as a pass.
     */
    private TPEditTextValidator.SanityCheckResult sanityResult;
    private TextView networkLabel;
    private View wifiUnderline;
    private IPCAppContext appContext;
    /**
     * Holds the id returned by the latest cloud Wi-Fi settings request. appEventHandler ignores
     * any event with a different id, so replies to earlier requests are dropped.
     */
    private int loginRequestId;
    /**
     * Counts the failed cloud replies retried so far for the current SSID. Only
     * ensureWifiConnected resets it to 0, and only when it sees a different SSID.
     */
    private int retryCount;
    private AddDeviceBySmartConfigActivity addActivity;
    /**
     * With a limit of 3, one request and up to three retries are sent. After failures with counts
     * 0, 1 and 2 a new request goes out; the fourth failure, at count 3, only closes the loading
     * dialog.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Keeps the password across view recreation; setupPasswordInput reapplies it. It is refreshed
     * from the field in goToNextStep and after a successful cloud reply.
     */
    private String savedPassword;
    /**
     * Holds the SSID last shown in ssidEdit. It starts empty, so the first resume on Wi-Fi
     * triggers a cloud lookup.
     */
    private String lastSsid;
    private int setupStep;
    /**
     * True only when location permission is granted and isLocationEnabled also passes. When false,
     * the SSID field stays editable so the user can type the network name.
     */
    private boolean hasLocationPermission;
    /**
     * Set for onboarding states 4 and 5. It hides the 5G tip, is passed to the Wi-Fi check screen,
     * and suppresses the 5G error guide.
     */
    private boolean isFiveGMode;
    private String pendingValue;

    private int sourceType;
    /**
     * Together with eventParam, holds the text and status of the last cloud Wi-Fi reply, which are
     * sent with the Wi-Fi check tap event. eventParam is set back to 0 after a successful reply.
     */
    private String cachedWifiData;
    private int eventParam;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_add_smartconfig_step_two, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    public static AddDeviceBySmartConfigStepTwoFragment newInstance() {

        Bundle args = new Bundle();
        AddDeviceBySmartConfigStepTwoFragment fragment = new AddDeviceBySmartConfigStepTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        // This must run before initView, because the title bar, guide title and 5G tip all read
        // addActivity, setupStep and isFiveGMode set here. The cast requires the fragment to be
        // hosted by AddDeviceBySmartConfigActivity.
        addActivity = (AddDeviceBySmartConfigActivity) getActivity();
        setupStep = addActivity.getOfflineReason();
        sanityResult = null;
        pendingValue = null;
        appContext = IpcApplication.instance.getAppContext();
        // Paired with the unregister in onDestroy, so replies are handled for the fragment's whole
        // life, not only while it is resumed.
        appContext.registerEventListener(appEventHandler);
        savedPassword = "";
        lastSsid = "";
        retryCount = 0;
        // Both location permissions must be granted and isLocationEnabled must return true.
        hasLocationPermission = PermissionUtil.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                && isLocationEnabled();
        int step = addActivity.getOnboardingState();
        isFiveGMode = step == 4 || step == 5;

        this.dataRecordId = addActivity.getAddType();
        this.dataRecordPage = "SmartConfigSelectWifi";
        this.sourceType = addActivity.getListType();
        this.cachedWifiData = "";
        this.eventParam = 0;
    }

    @Override
    public void initView(View rootView) {
        titleBar = addActivity.getTitleBar();
        addActivity.initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        guideTitleText = (TextView) rootView.findViewById(R.id.smartconfig_two_guide_title_tv);
        guideContentText = (TextView) rootView.findViewById(R.id.smartconfig_two_guide_content_tv);
        if (setupStep == 1) {
            guideTitleText.setText(getString(R.string.device_add_smartconfig_two_guide_title_one));
        }

        nextStepButton = (TextView) rootView.findViewById(R.id.smartconfig_two_next_step_btn);
        nextStepButton.setOnClickListener(this);
        chooseWifiIcon = (ImageView) rootView.findViewById(R.id.device_add_to_choose_wifi_iv);
        chooseWifiIcon.setOnClickListener(this);
        wifiCheckButton = (TextView) rootView.findViewById(R.id.smartconfig_two_wifi_check);
        wifiCheckButton.setOnClickListener(this);
        // The Wi-Fi check entry is offered only for list type 0.
        if (addActivity.getListType() != 0) {
            wifiCheckButton.setVisibility(View.GONE);
        }

        networkLabel = (TextView) rootView.findViewById(R.id.device_add_smartconfig_two_network_text);
        ssidEdit = (EditText) rootView.findViewById(R.id.device_add_smartconfig_two_network_et);
        wifiUnderline = rootView.findViewById(R.id.smartconfig_two_wifi_line);
        // On focus, both the underline and the network label switch to their focus colors; on blur
        // they return to the normal colors.
        ssidEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                wifiUnderline.setBackgroundColor(ContextCompat.getColor(getActivity(),
                        b? R.color.underline_edittext_underline_focus: R.color.underline_edittext_underline_normal));
                networkLabel.setTextColor(ContextCompat.getColor(getActivity(),
                        b? R.color.edittext_title_focus: R.color.text_black_87));
            }
        });
        passwordEdit = (TPCommonEditTextCombine) rootView.findViewById(R.id.smartconfig_two_choose_pwd_edt);
        setupPasswordInput();
        rootView.findViewById(R.id.smartconfig_two_layout).setOnClickListener(this);

        tip5GText = (TextView) rootView.findViewById(R.id.smartconfig_5G_tip_tv);
        tip5GText.setVisibility(isFiveGMode ? View.GONE : View.VISIBLE);

    }

    /**
     * Returns true below API 23 and whenever the GPS provider is on. Otherwise the result follows
     * the network provider, except that it returns false when permissions are granted and the
     * connection info still reports the unknown SSID together with the all-zero-style BSSID
     * checked below.
     */
    public boolean isLocationEnabled() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        WifiManager mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        String ssid = mWifiManager.getConnectionInfo().getSSID();
        String bssid = mWifiManager.getConnectionInfo().getBSSID();
        // Network location is on and permitted, but the Wi-Fi info is still hidden
        if (gpsEnabled && PermissionUtil.hasPermissions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !TextUtils.isEmpty(ssid) && "<unknown ssid>".equals(NetworkUtils.unquoteSsid(ssid))
                && "02:00:00:00:00:00".equals(bssid)) {
            return false;
        }
        return gpsEnabled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.smartconfig_two_next_step_btn:
                goToNextStep();
                break;
            case R.id.smartconfig_two_wifi_check:
                // Logs the last cloud reply text and status before the check runs.
                recordEvent(cachedWifiData, eventParam, sourceType);
                checkWifiConnection();
                break;
            case R.id.device_add_to_choose_wifi_iv:
                AppUtils.openWifiSettings(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterEventListener(appEventHandler);
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        addActivity.setCompleteListener(this);
        ensureWifiConnected(true);
    }

    /**
     * Focus is requested only when editing is turned on; turning it off leaves focus where it is.
     */
    private void setEditEnabled(boolean canEdit) {
        ssidEdit.setFocusable(canEdit);
        ssidEdit.setFocusableInTouchMode(canEdit);
        if (canEdit)
            ssidEdit.requestFocus();
    }

    /**
     * Proceeds only when the SSID is non-empty, the last validator result passes, and Wi-Fi is
     * connected. ensureWifiConnected(false) returns true only after showing the connect dialog, so
     * the negation stops the step when Wi-Fi is off.
     */
    private void goToNextStep() {
        AppUtils.hideKeyboard(nextStepButton, getActivity());
        if (TextUtils.isEmpty(ssidEdit.getText().toString())) {
            showToast(getString(R.string.device_add_smartconfig_two_wifi_not_input_tip));
        } else {
            savedPassword = passwordEdit.getText();
            if(isSanityPassed() && !ensureWifiConnected(false)) {
                // BSSID and security type are read from the live connection at tap time, while
                // SSID and password come from the fields.
                addActivity.setWifiInfo(ssidEdit.getText().toString(), passwordEdit.getText(), AppUtils.getBssid(getActivity()), NetworkUtils.getInstance(getActivity().getApplication()).getSecurityType());
                // Step three receives the values just stored on the activity, read back through
                // its getters.
                addActivity.showStepThree(addActivity.getLedStatus(), addActivity.getSsid(), addActivity.getPassword(), sourceType);
            }
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.dismissKeyboard((Context) getActivity());
        // When setupStep is 1 or the flow came from settings, the whole activity closes. Otherwise
        // a back event with status 1 is recorded and only this fragment is popped.
        if (setupStep == 1 || addActivity.isFromSetting()) {
            getActivity().finish();
        } else {
            recordEvent(cachedWifiData, 1, sourceType);
            getActivity().getFragmentManager().popBackStack();
        }
    }


    private void checkWifiConnection() {
        AppUtils.hideKeyboard(wifiCheckButton, getActivity());
        // Opens the check screen only when Wi-Fi is connected; otherwise the dialog from
        // ensureWifiConnected is already showing.
        if(!ensureWifiConnected(false)) {
            DeviceAddWifiCheckActivity.start(getActivity(), isFiveGMode);
        }
    }

    /**
     * Returns true only when Wi-Fi is off, after showing a dialog whose confirm button opens Wi-Fi
     * settings and whose cancel button runs onBackPressed. With Wi-Fi on and silent false, it
     * returns false at once with no refresh. With silent true, it updates the guide text, requests
     * cloud settings when the SSID differs from lastSsid, and fills ssidEdit. Example: moving from
     * network A to B clears the password, resets retries to 0 and requests B's settings.
     */
    private boolean ensureWifiConnected(boolean silent) {
        if (!AppUtils.isWifiConnected(getActivity())) {
            TipsDialog.newInstance(getString(R.string.device_add_connect_wifi_tips), "", false, false)
                    .setButtonText(2, getString(R.string.device_add_connect_wifi_confirm))
                    .setButtonText(1, getString(R.string.device_add_cancel))
                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, TipsDialog dialog) {
                            dialog.dismiss();
                            // Button 2 is the confirm button labelled above; any other button acts
                            // as back.
                            if (which == 2) {
                                AppUtils.openWifiSettings(getActivity());
                            } else {
                                onBackPressed();
                            }
                        }
                    }).show(getFragmentManager(), TAG);
            return true;
        } else if (!silent){
            return false;
        }

        updateGuideText(AppUtils.isFiveGWifi(getActivity()));
        if (!lastSsid.equals(AppUtils.getSsid(getActivity()))) {
            retryCount = 0;
            passwordEdit.setText("");
            requestWifiSettings();
        }
        // The SSID can be typed only when location access is missing.
        setEditEnabled(!hasLocationPermission);
        ssidEdit.setText(AppUtils.getSsid(getActivity()));
        // Puts the cursor after the SSID; a null Editable falls back to position 0.
        ssidEdit.setSelection(ssidEdit.getText() == null ? 0 : ssidEdit.getText().length());
        // Stored after filling, so the next resume skips the cloud lookup unless the network
        // changes.
        lastSsid = ssidEdit.getText().toString();
        return false;
    }

    /**
     * The error guide appears only for a 5G network outside 5G onboarding mode. Its link opens
     * Wi-Fi settings, and the check button stays disabled until the normal text is restored.
     */
    private void updateGuideText(boolean is5GWifi) {
        if (is5GWifi && !isFiveGMode) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View v) {
                    AppUtils.openWifiSettings(getActivity());
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    // Keeps the link text colored by the ForegroundColorSpan but not underlined.
                    ds.setUnderlineText(false);
                }

            };
            guideContentText.setText(createLinkSpan(span, getString(R.string.device_add_smartcongi_wifi_error_guide_content)));
            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            guideContentText.setMovementMethod(LinkMovementMethod.getInstance());
            wifiCheckButton.setEnabled(false);
        } else {
            guideContentText.setText(getString(R.string.device_add_smartconfig_two_guide_content));
            wifiCheckButton.setEnabled(true);
        }
    }

    private SpannableString createLinkSpan(ClickableSpan clickSpan, String content) {
        SpannableString spanString = new SpannableString(content);
        spanString.setSpan(clickSpan, SPAN_START_INDEX, SPAN_END_INDEX, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_highlight_on_dark_bg)), SPAN_START_INDEX, SPAN_END_INDEX, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    private void setupPasswordInput() {
        passwordEdit.setHint(null, R.string.device_add_network_password_tips);
        passwordEdit.setLabel(getString(R.string.device_add_network_password), true, R.drawable.device_add_password_show_on);
        // Fixes the left hint width at 48 dp, converted to pixels for the current screen.
        passwordEdit.getLeftHintTv().getLayoutParams().width = AppUtils.dpToPx(48, getActivity());
        passwordEdit.setEditorActionListener(new TPCommonEditTextCombine.EditorActionListener() {
            @Override
            public void onEditorAction(TextView v, int actionId, KeyEvent event) {
                goToNextStep();
            }
        });
        // Empty text skips the cloud sanity check and leaves sanityResult null. Any other text is
        // checked through devSanityCheck with the arguments below, and the result is kept for
        // isSanityPassed.
        passwordEdit.setValidator(new TPEditTextValidator() {
            @Override
            public SanityCheckResult validate(TPCommonEditText editText, String textToValidate) {
                sanityResult = null;
                if (!textToValidate.equals("")) {
                    sanityResult = IpcApplication.instance.getAppContext().devSanityCheck(textToValidate, "key", "default_ap", "wlan");
                }
                return sanityResult;
            }
        });
        passwordEdit.setShowRealTimeErrorMsg(false);
        passwordEdit.requestFocus();
        // Restores the saved password when the view is recreated; on first creation it is empty.
        passwordEdit.setText(savedPassword);
        AppUtils.showKeyboard((Context) getActivity());
    }

    /**
     * Filters events by the id of the latest request, so unrelated app events and stale replies
     * are ignored.
     */
    private IPCAppEvent.AppEventHandler appEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent appEvent) {
            if (loginRequestId == appEvent.id) {
                onCloudWifiEvent(appEvent);
            }
        }
    };

    /**
     * A negative param0 marks a failed reply. It retries while retryCount is below the limit,
     * otherwise closes the loading dialog, and in both cases leaves the fields unchanged. On
     * success it fills SSID and password from the cloud, records lastSsid so the next resume does
     * not repeat the request, and restores the normal guide text.
     */
    private void onCloudWifiEvent(IPCAppEvent.AppEvent appEvent) {
        cachedWifiData = new String(appEvent.buffer);
        eventParam = appEvent.param0;
        if (appEvent.param0 < 0) {
            if (retryCount < MAX_RETRY_COUNT) {
                // requestWifiSettings runs before the increment, so its own limit check sees the
                // number of retries already made.
                requestWifiSettings();
                retryCount++;
            } else {
                dismissLoading();
            }
            return;
        }
        eventParam = 0;
        dismissLoading();

        ssidEdit.setText(appContext.cloudGetWifiSsid());
        lastSsid = ssidEdit.getText().toString();

        updateGuideText(false);
        passwordEdit.setText(appContext.cloudGetWifiPassword());
        savedPassword = passwordEdit.getText();
        passwordEdit.getClearEditText().setSelection(passwordEdit.getText().length());
    }

    private boolean isSanityPassed() {
        // Null counts as passing, so an empty or unvalidated password goes through; only a
        // negative errorCode blocks the next step.
        return sanityResult == null || sanityResult.errorCode >= 0;
    }

    /**
     * Sends no request when the retry limit is reached, the app is not logged in, or the BSSID or
     * SSID is unavailable. In the latter two cases it also closes any loading dialog.
     */
    private void requestWifiSettings() {
        if (retryCount >= MAX_RETRY_COUNT) {
            return;
        }
        if (!appContext.appIsLogin()) {
            dismissLoading();
            return;
        }
        if (AppUtils.getBssid(getActivity()) == null || AppUtils.getSsid(getActivity()) == null) {
            dismissLoading();
            return;
        }
        loginRequestId = appContext.cloudReqGetWifiSettings(AppUtils.getBssid(getActivity()), AppUtils.getSsid(getActivity()));
        // A negative id means the request was not sent, so any loading dialog is dismissed and no
        // reply will match.
        if (loginRequestId >= 0) {
            showLoading(null);
        } else {
            dismissLoading();
        }
    }
}
