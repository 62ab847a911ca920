/*
 * Shows a device-type chooser inside DeviceAddEntranceActivity, reusing the activity's title bar
 * with a back arrow that pops the fragment back stack. onCreateView inflates the layout and calls
 * initView, which subclasses override to wire their own choices, and onClick maps a tapped layout
 * to its action.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class DeviceAddByTypeBaseFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    private static final String TAG = DeviceAddByTypeBaseFragment.class.getSimpleName();

    private TitleBar titleBar;

    private LinearLayout ipcWirelessLayout;
    private LinearLayout ipcWiredLayout;
    private LinearLayout nvrLayout;

    /**
     * Returns the subclass DeviceAddByTypeFragment with an empty argument bundle, so callers of
     * this factory get that subclass's initView and onClick.
     */
    public static DeviceAddByTypeFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddByTypeFragment fragment = new DeviceAddByTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {

    }

    /**
     * Makes the shared title bar visible again, since the QR scan fragment hides it, and routes
     * its back arrow to this fragment's onClick.
     */
    @Override
    public void initView(View view) {
        titleBar = ((DeviceAddEntranceActivity) getActivity()).getTitleBar();
        titleBar.setVisibility(View.VISIBLE);
        ((DeviceAddEntranceActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        ipcWirelessLayout = view.findViewById(R.id.device_add_by_type_ipc_wireless_layout);
        ipcWirelessLayout.setOnClickListener(this);
        ipcWiredLayout = view.findViewById(R.id.device_add_by_type_ipc_wired_layout);
        ipcWiredLayout.setOnClickListener(this);
        nvrLayout = view.findViewById(R.id.device_add_by_type_nvr_layout);
        nvrLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                getActivity().getFragmentManager().popBackStack();
                break;
            // The wireless camera entry launches onboarding with list type 0.
            case R.id.device_add_by_type_ipc_wireless_layout:
                OnBoardingActivity.launch(getActivity(), 0);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_add_type, container, false);
        // initView is called through dynamic dispatch, so a subclass override replaces this
        // wiring.
        initView(rootView);
        return rootView;
    }

    /**
     * Asks the base fragment to show the activity's status bar view, which the QR scan fragment
     * hides.
     */
    @Override
    protected boolean shouldShowStatusBarView() {
        return true;
    }
}
