/*
 * Shows a QR code holding the Wi-Fi credentials for the camera to scan, and at the same time
 * starts a smart-config onboarding request through the app context. initData registers an event
 * listener and keeps the request id. When an event with that id and param0 == 0 arrives, the
 * activity finishes with result 50502. The finish button finishes with 50501, the back icon
 * finishes without setting a result, and the right title icon asks the host to show the tip
 * fragment. The listener is removed in onDestroy.
 */
package com.jaltatia.ipc.ui.device.add;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.AppUtils;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.IPCAppContext;
import com.jaltatia.ipc.util.IpcUtils;
import com.jaltatia.tphome.R;

public class DeviceAddWiFiQRCodeConfigFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWiFiQRCodeConfigFragment.class.getSimpleName();
    private TitleBar titleBar;
    private LinearLayout qrcodeLayout;
    private ImageView qrcodeImage;
    private TextView finishBtn;

    private DeviceAddGenerateWiFiQRCodeActivity host;

    /**
     * Passed as the third argument of onboardReqSmartConfig; the QR bitmap itself is created with
     * 0 as its last argument.
     */
    private final int qrcodeMargin = 90;
    /**
     * The bitmap is requested at 800 x 800; the posted runnable in initView then makes the
     * displayed image square.
     */
    private final int qrcodeWidth = 800;
    private final int qrcodeHeight = 800;
    private int requestId;
    private IPCAppContext appContext;

    /**
     * Only the event for the request started in initData, with param0 equal to 0, ends the screen;
     * any other event is ignored.
     */
    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (requestId == event.id && event.param0 == 0) {
                getActivity().setResult(50502);
                getActivity().finish();
            }
        }
    };

    public static DeviceAddWiFiQRCodeConfigFragment newInstance() {

        Bundle args = new Bundle();

        DeviceAddWiFiQRCodeConfigFragment fragment = new DeviceAddWiFiQRCodeConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        host = (DeviceAddGenerateWiFiQRCodeActivity) getActivity();
        appContext = IpcApplication.instance.getAppContext();
        appContext.registerEventListener(eventHandler);
        // The returned id is stored so that eventHandler can match events to this request.
        requestId = appContext.onboardReqSmartConfig(host.getWifiSsid(), host.getWifiPassword(),
                qrcodeMargin, host.getListType());
    }

    @Override
    public void initView(View parent) {
        titleBar = ((DeviceAddGenerateWiFiQRCodeActivity)getActivity()).getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        ((DeviceAddGenerateWiFiQRCodeActivity)getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light,this);
        titleBar.setRightImage(R.drawable.device_add_tips_light,this);
        qrcodeLayout = (LinearLayout) parent.findViewById(R.id.wifi_qrcode_image_layout);
        qrcodeImage = (ImageView) parent.findViewById(R.id.device_add_wifi_generate_qrcode_iv);

        // On 5 GHz Wi-Fi the code holds only the SSID and password; on any other band it also
        // holds the BSSID and the auth value as a string. For example, SSID "Home" and password
        // "pw1" on 5 GHz give "Home\r\npw1".
        String qrcodeText = AppUtils.isWifi5G(getActivity()) ?
                buildWifiConfigText(host.getWifiSsid(), host.getWifiPassword())
                : buildWifiConfigText(host.getWifiSsid(), host.getWifiPassword(),
                host.getWifiBssid(), String.valueOf(host.getWifiAuth()));
        qrcodeImage.setImageBitmap(IpcUtils.createQrCode(qrcodeText, qrcodeWidth, qrcodeHeight, 0));

        finishBtn =  (TextView) parent.findViewById(R.id.device_add_wifi_config_finish_btn);
        finishBtn.setOnClickListener(this);

        // tipIds and tipStrIds are parallel arrays of four entries: index i pairs each tip row
        // with its string. Each row contains a TextView that has the same inner id.
        final int[] tipIds = {R.id.device_add_qrcode_config_tip1_view,
                R.id.device_add_qrcode_config_tip2_view,
                R.id.device_add_qrcode_config_tip3_view,
                R.id.device_add_qrcode_config_tip4_view};

        final int[] tipStrIds = {R.string.device_add_wifi_qrcode_config_tip1,
                R.string.device_add_wifi_qrcode_config_tip2,
                R.string.device_add_wifi_qrcode_config_tip3,
                R.string.device_add_wifi_qrcode_config_tip4};

        for (int i = 0; i < tipIds.length; i++) {
            TextView tv = (TextView) parent.findViewById(tipIds[i]).
                    findViewById(R.id.device_add_wifi_qrcode_config_tip_tv);
            tv.setText(tipStrIds[i]);
        }

        // Posting defers the work until after layout, when the measured width is known. Setting
        // the height to that width makes the QR image square.
        parent.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) qrcodeImage.getLayoutParams();
                lp.height = qrcodeImage.getMeasuredWidth();
                qrcodeImage.setLayoutParams(lp);
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_device_add_qrcode_config, container, false);

        initView(parent);

        return parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener that initData registered, so events that arrive after destruction
        // no longer reach this fragment.
        appContext.unregisterEventListener(eventHandler);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (enter) {
            // Fades in over 300 ms on enter; returning null on exit keeps the default transition.
            return ObjectAnimator.ofFloat(this, "alpha", 0.f, 1.f).setDuration(300);
        } else {
            return null;
        }
    }

    /**
     * Joins the fields with CRLF in the order SSID, password, BSSID, auth.
     */
    private String buildWifiConfigText(String ssid, String pwd, String bssid, String switchAuth){
        return ssid + "\r\n" + pwd + "\r\n" + bssid + "\r\n" + switchAuth;
    }

    private String buildWifiConfigText(String ssid, String pwd){
        return ssid + "\r\n" + pwd;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.device_add_wifi_config_finish_btn:
                // 50501 marks a finish the user confirmed, as opposed to 50502 sent by
                // eventHandler when onboarding succeeds.
                getActivity().setResult(50501);
                getActivity().finish();
                break;
            case R.id.title_bar_left_back_iv:
                // The back icon finishes without calling setResult.
                getActivity().finish();
                break;
            case R.id.title_bar_right_iv:
                ((DeviceAddGenerateWiFiQRCodeActivity)getActivity()).showTipFragment();
                break;

        }
    }
}
