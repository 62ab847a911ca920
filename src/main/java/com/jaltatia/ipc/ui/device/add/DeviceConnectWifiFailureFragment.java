/*
 * Shows the help screen after a failed smart-config Wi-Fi connection, hosted by
 * AddDeviceBySmartConfigActivity, whose getters supply its state. initData runs from onCreate: it
 * copies the host's values, prepares tracking fields and registers for exit callbacks. initView
 * runs from onCreateView: it gathers seven numbered help rows, picks a failure type, and the
 * matching show method fills rows in order through add helpers that share helpItemIndex. The retry
 * button returns to an earlier step, the other-way link offers QR-code or soft-AP onboarding, and
 * back goes through the host's exit dialog.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class DeviceConnectWifiFailureFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener, DeviceAddBaseActivity.ExitListener{
    public static final String logTag = DeviceConnectWifiFailureFragment.class.getSimpleName();

    /**
     * The four failure types each select one guide in showFailureGuide, and getFailureType is the
     * only place that chooses among them.
     */
    private static final int FAILURE_TYPE_0 = 0;
    private static final int FAILURE_TYPE_1 = 1;
    private static final int FAILURE_TYPE_2 = 2;
    private static final int FAILURE_TYPE_3 = 3;

    TextView titleTv;
    TextView contentTv;
    /**
     * The seven rows are kept in layout order. Each add helper fills the row at helpItemIndex and
     * then advances it, so the seven-item device-id guide fills every row when none is skipped.
     */
    private ArrayList<View> helpItemLayouts;
    private AddDeviceBySmartConfigActivity smartConfigActivity;
    private int onboardingState;
    private int connectMode;
    private int helpItemIndex;
    private int bindStatus;
    /**
     * When set, the connect help row (the first row with a retry link) is left out.
     */
    private boolean isHelpTipsHidden;
    private boolean isSpeakerTypeByQRCode;

    public static DeviceConnectWifiFailureFragment newInstance() {
        Bundle args = new Bundle();
        DeviceConnectWifiFailureFragment fragment = new DeviceConnectWifiFailureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        smartConfigActivity = (AddDeviceBySmartConfigActivity) getActivity();
        // These fields come from getFragmentType, getLedStatus and getListType. The local
        // onboardingState below shadows the field, so only isHelpTipsHidden uses
        // getOnboardingState.
        onboardingState = smartConfigActivity.getFragmentType();
        connectMode = smartConfigActivity.getLedStatus();
        bindStatus = smartConfigActivity.getListType();
        int onboardingState = smartConfigActivity.getOnboardingState();
        isHelpTipsHidden = onboardingState == 4 || onboardingState == 5;
        helpItemLayouts = new ArrayList<>();
        helpItemIndex = 0;
        appContext = IpcApplication.instance.getAppContext();
        // When the context reports 1, addWifiPwdFailureTip adds no row.
        isSpeakerTypeByQRCode = appContext.onboardGetSpeakerTypeByQRCode() == 1;

        dataRecordId = smartConfigActivity.getAddType();
        pageStartTime = System.currentTimeMillis();
        dataRecordPage = "SmartConfigFailTip";

        // Registering as exit listener lets the host call onExit when the user leaves the flow.
        smartConfigActivity.setExitListener(this);
    }

    @Override
    public void onExit() {
        // The exit path records with 1 where other actions in this class record 0. Tracking is
        // committed only while DeviceAddEntranceActivity.sInstance is set.
        recordEvent("", 1, bindStatus);
        DeviceAddEntranceActivity entranceActivity = DeviceAddEntranceActivity.sInstance;
        if (entranceActivity != null) {
            entranceActivity.commitTrackingData(1);
        }
    }

    @Override
    public void initView(View rootView) {
        // The view can be recreated while this fragment instance lives on, so the index and the
        // list are reset before the new rows are collected.
        helpItemIndex = 0;
        helpItemLayouts.clear();
        setupTitleBar();
        titleTv = (TextView) rootView.findViewById(R.id.device_connect_wifi_failure_guide_title_tv);
        contentTv = (TextView) rootView.findViewById(R.id.device_connect_wifi_failure_guide_content_tv);
        rootView.findViewById(R.id.device_connect_wifi_failure_retry_btn).setOnClickListener(this);
        TextView anotherWayInfo = (TextView) rootView.findViewById(R.id.device_connect_wifi_failure_retry_another_text);
        anotherWayInfo.setOnClickListener(this);
        // The other-way link appears only after two or more attempts, and initView hides it again
        // for failure type 2.
        if ((smartConfigActivity.getPendingCount() >= 2)) {
            anotherWayInfo.setVisibility(View.VISIBLE);
        }
        helpItemLayouts.add(rootView.findViewById(R.id.wifi_connect_fail_1_layout));
        helpItemLayouts.add(rootView.findViewById(R.id.wifi_connect_fail_2_layout));
        helpItemLayouts.add(rootView.findViewById(R.id.wifi_connect_fail_3_layout));
        helpItemLayouts.add(rootView.findViewById(R.id.wifi_connect_fail_4_layout));
        helpItemLayouts.add(rootView.findViewById(R.id.wifi_connect_fail_5_layout));
        helpItemLayouts.add(rootView.findViewById(R.id.wifi_connect_fail_6_layout));
        helpItemLayouts.add(rootView.findViewById(R.id.wifi_connect_fail_7_layout));
        int failureType = getFailureType();
        showFailureGuide(failureType);
        if (failureType == FAILURE_TYPE_2) {
            anotherWayInfo.setVisibility(View.GONE);
        }
    }

    private void setupTitleBar() {
        TitleBar smartConfigTitleBar = smartConfigActivity.getTitleBar();
        smartConfigActivity.initTitleBar(smartConfigTitleBar);
        smartConfigTitleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
    }

    // Picks the guide to show from bind status, onboarding state and connect mode
    private int getFailureType() {
        // Worked cases: bind 0, state 0 and mode 0 give type 3; bind 0, state 0 and mode 1 give
        // type 1; bind 0 and state 1 give type 2; any other bind status or state gives type 0.
        int type = FAILURE_TYPE_0;
        if (bindStatus == 0) {
            if (onboardingState == 0) {
                if (connectMode == 0) {
                    type = FAILURE_TYPE_3;
                } else {
                    type = FAILURE_TYPE_1;
                }
            } else if (onboardingState == 1) {
                type = FAILURE_TYPE_2;
            }
        }
        return type;
    }

    private void showFailureGuide(int type) {
        switch (type) {
            case FAILURE_TYPE_0:
                showPasswordFailureGuide();
                break;
            case FAILURE_TYPE_1:
                showWifiConnectFailGuide();
                break;
            case FAILURE_TYPE_2:
                showAddErrorGuide();
                break;
            case FAILURE_TYPE_3:
                showDeviceIdFailureGuide();
                break;
            default:
                break;
        }
    }

    /**
     * The rows are numbered in call order; skipped helpers take no number, so the visible numbers
     * stay consecutive.
     */
    private void showPasswordFailureGuide() {
        titleTv.setText(getString(R.string.device_add_smartconfig_connect_net_failure_guide_title));
        addConnectHelpItem();
        addRemoteHelpItem(false);
        addOkHelpItem(false);
        addDhcpFailItem();
        addNetworkHelpItem();
        addWifiPwdFailureTip();
    }

    private void showWifiConnectFailGuide() {
        titleTv.setText(getString(R.string.device_add_smartconfig_connect_wifi_failure_guide_title));
        addRouterHelpItem();
        addConnectHelpItem();
        addDhcpFailItem();
        addNetworkHelpItem();
        addWifiPwdFailureTip();
    }

    /**
     * Only this guide reveals the content text. It uses the alternative wording of the remote and
     * OK rows.
     */
    private void showAddErrorGuide() {
        titleTv.setText(getString(R.string.device_add_connect_wifi_ok_add_error));
        contentTv.setVisibility(View.VISIBLE);
        addAddErrorItem();
        addRemoteHelpItem(true);
        addOkHelpItem(true);
    }

    /**
     * Same rows as the password guide, plus the device-id row before the Wi-Fi password tip.
     */
    private void showDeviceIdFailureGuide() {
        titleTv.setText(getString(R.string.device_add_smartconfig_connect_net_failure_guide_title));
        addConnectHelpItem();
        addRemoteHelpItem(false);
        addOkHelpItem(false);
        addDhcpFailItem();
        addNetworkHelpItem();
        addDeviceIdItem();
        addWifiPwdFailureTip();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.device_connect_wifi_failure_retry_btn:
                retryConnect();
                break;
            case R.id.device_connect_wifi_failure_retry_another_text:
                // Without QR-code onboarding support, the link goes straight to the host's
                // connection change with the current connect mode.
                if (BaseAddDeviceProducer.getInstance().supportOnboardingWithQrcode()) {
                    showChooseConfigDialog();
                } else {
                    smartConfigActivity.showWifiConnectionChange(connectMode);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A bottom sheet with three choices; each choice dismisses it first. The QR-code choice hands
     * the host's SSID, password, BSSID and security type to DeviceAddGenerateWiFiQRCodeActivity.
     */
    private void showChooseConfigDialog() {
        CommonDialogBuilder builder = CommonDialogBuilder.newInstance();
        builder.setLayoutId(R.layout.dialog_smartconfig_failure_choose_config_way)
                .setViewListener(new DialogViewListener() {
                    @Override
                    public void convertView(DialogViewHolder holder, CommonDialog dialog) {
                        holder.setOnClickListener(R.id.ipc_onboarding_with_qrcode, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                                recordEvent("", 0, bindStatus);
                                DeviceAddGenerateWiFiQRCodeActivity.launch(getActivity(), smartConfigActivity.getListType(), smartConfigActivity.getSsid(), smartConfigActivity.getPassword(), smartConfigActivity.getBssid(), smartConfigActivity.getSecurityType());
                            }
                        });
                        holder.setOnClickListener(R.id.ipc_onboarding_with_softap, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                                recordEvent("", 0, bindStatus);
                                smartConfigActivity.showWifiConnectionChange(connectMode);
                            }
                        });
                        holder.setOnClickListener(R.id.ipc_onboarding_with_other_ways_cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                builder.dismiss();
                            }
                        });
                    }
                })
                .setDimAmount(0.3f).setShowBottom(true)
                .show(smartConfigActivity.getSupportFragmentManager());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_device_connect_wifi_failure, container, false);
        initView(root);
        return root;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // The complete listener is set again on every resume, so this fragment is the host's
        // listener whenever it is in front.
        smartConfigActivity.setCompleteListener(this);
    }

    private void addConnectHelpItem() {
        if (isHelpTipsHidden) {
            return;
        }
        TextView index = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView help = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        // The number shown is helpItemIndex plus 1, so the first filled row shows 1.
        index.setText(String.valueOf(helpItemIndex + 1));
        String helpText = getString(R.string.device_connect_wifi_failure_help2);
        // Characters 3 to 6 of the help2 text become the retry link, so that string must be at
        // least 6 characters long in every language, or setSpan throws.
        help.setText(createClickableText(retryClickSpan, 3, 6, helpText));
        help.setMovementMethod(LinkMovementMethod.getInstance());
        helpItemLayouts.get(helpItemIndex).setVisibility(View.VISIBLE);
        helpItemIndex++;
    }

    private void addRouterHelpItem() {
        TextView index = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView help = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        index.setText(String.valueOf(helpItemIndex + 1));
        help.setText(R.string.device_connect_wifi_failure_help1);
        helpItemLayouts.get(helpItemIndex).setVisibility(View.VISIBLE);
        helpItemIndex++;
    }

    private void addNetworkHelpItem() {
        TextView index = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView help = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        helpItemLayouts.get(helpItemIndex).setVisibility(View.VISIBLE);
        index.setText(String.valueOf(helpItemIndex + 1));
        help.setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(), R.string.device_connect_wifi_failure_help3, false));
        helpItemIndex++;
    }

    private void addDhcpFailItem() {
        helpItemLayouts.get(helpItemIndex).setVisibility(View.VISIBLE);
        TextView index = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView help = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        index.setText(String.valueOf(helpItemIndex + 1));
        help.setText(R.string.device_connect_wifi_fail_for_dhcp);
        helpItemIndex++;
    }

    private void addDeviceIdItem() {
        String deviceId = smartConfigActivity.getInputId();
        // A null id adds no row and leaves helpItemIndex unchanged, so the password tip takes the
        // next number.
        if (deviceId != null) {
            helpItemLayouts.get(helpItemIndex).setVisibility(View.VISIBLE);
            // The id must have at least 17 characters, or substring throws. For example,
            // "AAAAABBBBCCCCDDDD" becomes "AAAAA-BBBB-CCCC-DDDD", and any characters after the
            // 17th are dropped.
            String helpText = getString(R.string.device_connect_wifi_failure_id) + deviceId.substring(0, 5) + "-" + deviceId.substring(5, 9) + "-" + deviceId.substring(9, 13) + "-" + deviceId.substring(13, 17);
            ClickableSpan deviceIdClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    recordEvent("", 0, bindStatus);
                    // Tapping the id records the event and finishes the host activity.
                    getActivity().finish();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            };
            TextView index = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.number_index_tv);
            TextView help = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
            index.setText(String.valueOf(helpItemIndex + 1));
            // The span runs from the end of the label to the end of the text, so only the
            // formatted id is clickable.
            help.setText(createClickableText(deviceIdClickSpan, getString(R.string.device_connect_wifi_failure_id).length(), helpText.length(), helpText));
            help.setMovementMethod(LinkMovementMethod.getInstance());
            helpItemIndex++;
        }
    }

    private void addRemoteHelpItem(boolean isOkAddError) {
        TextView index = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView help = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        helpItemLayouts.get(helpItemIndex).setVisibility(View.VISIBLE);
        index.setText(String.valueOf(helpItemIndex + 1));
        help.setText(isOkAddError ? R.string.device_connect_wifi_ok_add_error_help2 : R.string.device_connect_wifi_failure_remote_help3);
        helpItemIndex++;
    }

    private void addWifiPwdFailureTip() {
        if (isSpeakerTypeByQRCode) {
            return;
        }
        helpItemLayouts.get(helpItemIndex).setVisibility(View.VISIBLE);
        TextView index = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView help = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        index.setText(String.valueOf(helpItemIndex + 1));
        // The clickable part of this tip uses retryClickSpan, so tapping it runs retryConnect.
        help.setText(AppUtils.createClickableSpanText(retryClickSpan, R.string.device_add_wifi_pwd_failure_tip, R.string.device_add_wifi_pwd_click_tip, getActivity(), R.color.theme_highlight_on_dark_bg, null));
        help.setMovementMethod(LinkMovementMethod.getInstance());
        helpItemIndex++;
    }

    private void addAddErrorItem() {
        TextView index = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView help = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        index.setText(String.valueOf(helpItemIndex + 1));
        help.setText(R.string.device_connect_wifi_ok_add_error_help1);
        helpItemLayouts.get(helpItemIndex).setVisibility(View.VISIBLE);
        helpItemIndex++;
    }

    private void addOkHelpItem(boolean isOkAddError) {
        TextView index = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.number_index_tv);
        TextView help = (TextView) helpItemLayouts.get(helpItemIndex).findViewById(R.id.device_add_offline_help_tv);
        helpItemLayouts.get(helpItemIndex).setVisibility(View.VISIBLE);
        index.setText(String.valueOf(helpItemIndex + 1));
        help.setText(isOkAddError ? R.string.device_connect_wifi_ok_add_error_help3 : R.string.device_connect_wifi_failure_remote_help4);
        helpItemIndex++;
    }

    /**
     * Retrying needs Wi-Fi; without it a dialog offers the Wi-Fi settings. State 0 pops back to
     * the step-two fragment and keeps that entry, state 1 pops one entry, and any other state only
     * records the event.
     */
    private void retryConnect() {
        if (!AppUtils.isWifiConnected(getActivity())) {
            showConnectWifiTips();
        } else {
            recordEvent("", 0, bindStatus);
            switch (onboardingState) {
                case 0:
                    getActivity().getFragmentManager().popBackStack(AddDeviceBySmartConfigStepTwoFragment.TAG, 0);
                    break;
                case 1:
                    getActivity().getFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        }

    }

    private void showConnectWifiTips() {
        TipsDialog.newInstance(getString(R.string.device_add_connect_wifi_tips), "",
                false, false)
                .setButtonText(2, getString(R.string.device_add_connect_wifi_confirm))
                .setButtonText(1, getString(R.string.device_add_cancel))
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog tipsDialog) {
                        tipsDialog.dismiss();
                        // Button 2 is labelled as the confirm action and opens the Wi-Fi settings;
                        // button 1 only closes the dialog.
                        if (which == 2) {
                            AppUtils.openWifiSettings(getActivity());
                        }
                    }
                }).show(getFragmentManager(), logTag);
    }

    /**
     * The click span and the highlight colour cover the same start to end range, and both ends
     * must lie within the text.
     */
    private SpannableString createClickableText(ClickableSpan clickSpan, int start, int end, String info) {
        SpannableString spStr = new SpannableString(info);
        spStr.setSpan(clickSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.theme_highlight_on_dark_bg)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    /**
     * One instance is shared by the connect row and the password tip; it draws no underline and
     * starts retryConnect.
     */
    private ClickableSpan retryClickSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            retryConnect();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }
    };

    @Override
    public void onBackPressed() {
        // Back does not pop the fragment; the host's exit dialog decides, and leaving through it
        // reaches onExit.
        smartConfigActivity.showExitDialog();
    }
}
