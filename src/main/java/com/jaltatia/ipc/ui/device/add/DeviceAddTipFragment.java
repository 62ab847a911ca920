/*
 * Shows a guidance page inside the smart-config add flow. It picks a wireless, wired or "smbap"
 * layout from the onboarding state passed as an argument and from the host's device type. onCreate
 * runs initData to read the arguments and the host activity. onCreateView inflates the layout and
 * initView sets up the title bar, the GIF tips and the visible section. onMyResume registers this
 * fragment as the host's completion listener. The "know" button and the title-bar close icon both
 * record an event and pop the back stack.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import base.common.util.ClickBinder;
import base.common.util.Logger;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DeviceAddTipFragment extends DeviceAddBaseFragment
        implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener {
    public static final String TAG = DeviceAddTipFragment.class.getSimpleName();

    /**
     * initData casts the hosting activity to this type, so the fragment throws ClassCastException
     * if it is attached to any other activity.
     */
    private AddDeviceBySmartConfigActivity host;

    private TitleBar titleBar;

    private LinearLayout wirelessLayout;
    private LinearLayout wireLayout;
    private LinearLayout smbapLayout;

    /**
     * Read from the "onboarding_state" argument: 7 marks an NVR, and 1 or 4 select the wireless
     * layout.
     */
    private int onboardingState;
    private int mode;
    private boolean isNvr;

    private TextView guideTitle;

    private GifImageView wirelessTipImage;

    private View knowBtn;

    public static DeviceAddTipFragment newInstance(int onboardingState) {
        Bundle bundle = new Bundle();
        bundle.putInt("onboarding_state", onboardingState);
        DeviceAddTipFragment fragment = new DeviceAddTipFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        host = (AddDeviceBySmartConfigActivity) getActivity();
        mode = host.getListType();
        onboardingState = getArguments().getInt("onboarding_state");
        isNvr = (onboardingState == 7);
        // Fills the inherited record fields with the host's add type and this page's name.
        dataRecordId = host.getAddType();
        dataRecordPage = "SmartConfigTip";
    }

    @Override
    public void initView(View parent) {
        titleBar = host.getTitleBar();
        host.initTitleBar(titleBar);
        // The close icon uses this fragment as its listener; onClick handles it through the
        // title_bar_right_iv id.
        titleBar.setRightImage(R.drawable.selector_close_page, this);

        wirelessLayout = (LinearLayout) parent.findViewById(R.id.device_add_tips_wireless_layout);
        wireLayout = (LinearLayout) parent.findViewById(R.id.device_add_tips_wire_layout);
        smbapLayout = (LinearLayout) parent.findViewById(R.id.device_add_tips_smbap_layout);
        guideTitle = (TextView) parent.findViewById(R.id.device_add_tips_guide_title);

        knowBtn = parent.findViewById(R.id.device_add_tip_know_btn);
        wirelessTipImage = parent.findViewById(R.id.device_add_wireless_tip_iv);
        // If the GIF fails to load, the error is logged and the image is left without a drawable;
        // the page is still shown.
        try {
            GifDrawable wirelesstipGif = new GifDrawable(getResources(), R.drawable.device_add_wireless_tip);
            wirelessTipImage.setImageDrawable(wirelesstipGif);
        } catch (IOException e) {
            Logger.error(TAG, getString(R.string.device_add_find_gif_error));
        }
        GifImageView wiretipImage = parent.findViewById(R.id.device_add_wire_tip_iv);
        // NVRs get a still image here and a different "need light" image below; other devices get
        // the animated wired GIF.
        if(isNvr){
            wiretipImage.setImageResource(R.drawable.nvr_add_without_light_tip);
        }else{
            try {
                GifDrawable wireGif =
                        new GifDrawable(getResources(), R.drawable.device_add_by_smartconfig_step2_wire_gif);
                wiretipImage.setImageDrawable(wireGif);
            } catch (IOException e) {
                Logger.error(TAG, getString(R.string.device_add_find_gif_error));
            }
        }
        ((ImageView) parent.findViewById(R.id.need_light_wired_dev_iv)).setImageResource(isNvr?
                R.drawable.nvr_add_light_tip:
                R.drawable.device_add_tips_wired_charge);

        // For example, state 1 or 4 shows the wireless layout, and any other state, such as 7 for
        // an NVR, shows the wired layout.
        if (onboardingState == 1
                || onboardingState == 4) {
            wirelessLayout.setVisibility(View.VISIBLE);
        } else {
            wireLayout.setVisibility(View.VISIBLE);
        }

        // Device type 15 overrides the choice above: it hides both layouts and the know button,
        // and shows the smbap layout with a different title. The title-bar close icon is then the
        // only exit from the page.
        if (host.getDeviceType() == 15) {
            knowBtn.setVisibility(View.GONE);
            wirelessLayout.setVisibility(View.GONE);
            wireLayout.setVisibility(View.GONE);
            smbapLayout.setVisibility(View.VISIBLE);
            guideTitle.setText(R.string.device_add_tip_guide_title);
        }

        ClickBinder.bind(this, knowBtn);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_device_add_tip, container, false);
        // initView reads host, which initData sets in onCreate; onCreate runs before onCreateView
        // in the fragment lifecycle.
        initView(parent);
        return parent;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Registers on every resume, so this fragment becomes the host's listener again after
        // another page has been shown.
        host.setCompleteListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    public void onBackPressed() {
        // Records an event with the host's list type before leaving; popBackStack uses the
        // activity's framework fragment manager.
        recordEvent("", 1, mode);
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_add_tip_know_btn:
            case R.id.title_bar_right_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
