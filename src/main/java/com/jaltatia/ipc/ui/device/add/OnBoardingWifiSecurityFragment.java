/*
 * Single-choice screen for the security type of a manually entered network, either open or WPA.
 * initData copies securityType from OnBoardingWifiSecurityChooseFragment, which it finds by that
 * fragment's TAG. Tapping a row changes only the local copy and the checkmarks. The title-bar back
 * button calls applySecurityAndBack, which writes the choice back to that fragment and pops the
 * back stack.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import base.common.util.Logger;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class OnBoardingWifiSecurityFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = OnBoardingWifiSecurityFragment.class.getSimpleName();

    /**
     * Local working copy; the chosen value reaches the other fragment only through
     * applySecurityAndBack.
     */
    private int securityType;

    private TitleBar titleBar;

    private RelativeLayout noneLayout;
    private RelativeLayout wpaLayout;
    private ImageView noneCheckIv;
    private ImageView wpaCheckIv;

    /**
     * Same values as the constants in OnBoardingWifiSecurityChooseFragment, so the type can be
     * passed between the two screens unchanged.
     */
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WPA = 1;

    public static OnBoardingWifiSecurityFragment newInstance() {

        Bundle args = new Bundle();

        OnBoardingWifiSecurityFragment fragment = new OnBoardingWifiSecurityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs OnBoardingWifiSecurityChooseFragment to be in the fragment manager under its TAG; the
     * value is written to it before the pop, so it is set by the time that screen shows again.
     */
    public void applySecurityAndBack() {
        ((OnBoardingWifiSecurityChooseFragment) getActivity().getFragmentManager().findFragmentByTag(OnBoardingWifiSecurityChooseFragment.TAG)).setSecurityType(securityType);
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void initData() {
        // Starts from the other fragment's current value, so the checkmark matches the last
        // confirmed choice.
        securityType = ((OnBoardingWifiSecurityChooseFragment) getActivity().getFragmentManager().findFragmentByTag(OnBoardingWifiSecurityChooseFragment.TAG)).getSecurityType();
    }

    @Override
    public void initView(View rootView) {
        titleBar = ((OnBoardingActivity)getActivity()).getTitleBar();
        ((OnBoardingActivity)getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);
        noneLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_security_none_layout);
        wpaLayout = (RelativeLayout) rootView.findViewById(R.id.wifi_security_wap_layout);
        noneCheckIv = (ImageView) rootView.findViewById(R.id.device_add_wifi_security_none_iv);
        wpaCheckIv = (ImageView) rootView.findViewById(R.id.device_add_wifi_security_wpa_iv);

        noneLayout.setOnClickListener(this);
        wpaLayout.setOnClickListener(this);

        // Any value other than SECURITY_NONE shows the WPA checkmark, in line with how
        // OnBoardingWifiSecurityChooseFragment reads the type.
        if (securityType == SECURITY_NONE) {
            noneCheckIv.setVisibility(View.VISIBLE);
            wpaCheckIv.setVisibility(View.GONE);
        } else {
            noneCheckIv.setVisibility(View.GONE);
            wpaCheckIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar_left_back_iv:
                // The title-bar back button is the only path shown here that writes the choice
                // back.
                applySecurityAndBack();
                break;
            case R.id.wifi_security_none_layout:
                // A row tap changes only the local value and the checkmarks; nothing is written
                // back until the user presses back.
                securityType = SECURITY_NONE;
                noneCheckIv.setVisibility(View.VISIBLE);
                wpaCheckIv.setVisibility(View.GONE);
                break;
            case R.id.wifi_security_wap_layout:
                securityType = SECURITY_WPA;
                Logger.debug("Relativelayout", "WPA");
                noneCheckIv.setVisibility(View.GONE);
                wpaCheckIv.setVisibility(View.VISIBLE);
                break;
            default:
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wifi_security, container, false);
        initData();
        initView(rootView);
        return rootView;
    }


}
