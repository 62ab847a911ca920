/*
 * Narrows the type chooser to two entries, each of which sets a device type on the shared
 * BaseAddDeviceProducer and then launches OnBoardingActivity with list type 0. It replaces the
 * parent's initView and onClick without calling them, so only these two layouts and the back arrow
 * respond.
 */
package com.jaltatia.ipc.ui.device.add;

import android.view.View;
import android.widget.LinearLayout;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.tphome.R;

public class DeviceAddByTypeFragment extends DeviceAddByTypeBaseFragment {
    private TitleBar titleBar;

    private LinearLayout lightControlLayout;
    private LinearLayout panelSwitchLayout;

    /**
     * Sets up the same title bar as the parent, because the parent's initView is not called.
     */
    @Override
    public void initView(View view) {
        titleBar = ((DeviceAddEntranceActivity) getActivity()).getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        ((DeviceAddEntranceActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        lightControlLayout = view.findViewById(R.id.device_add_by_type_light_control_layout);
        lightControlLayout.setOnClickListener(this);
        panelSwitchLayout = view.findViewById(R.id.device_add_by_type_panel_switch_layout);
        panelSwitchLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The device type is stored on the producer before the launch: the light control entry
            // uses 11 and the panel switch uses 12.
            case R.id.device_add_by_type_light_control_layout:
                BaseAddDeviceProducer.getInstance().setDeviceType(11);
                OnBoardingActivity.launch(getActivity(), 0);
                break;
            case R.id.device_add_by_type_panel_switch_layout:
                BaseAddDeviceProducer.getInstance().setDeviceType(12);
                OnBoardingActivity.launch(getActivity(), 0);
                break;
            // Back pops the fragment back stack, as in the parent.
            case R.id.title_bar_left_back_iv:
                getActivity().getFragmentManager().popBackStack();
                break;
        }
    }
}
