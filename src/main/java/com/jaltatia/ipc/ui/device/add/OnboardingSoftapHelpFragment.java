/*
 * Help screen with two tip lines whose text BaseAddDeviceProducer supplies for the current
 * activity, plus the shared title bar with a back arrow. initView runs from onCreateView, so the
 * host must already be OnBoardingActivity when the view is built. Back pops the activity's
 * fragment back stack; other clicks are ignored.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.tphome.R;

public class OnboardingSoftapHelpFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    public static final String TAG = OnboardingSoftapHelpFragment.class.getSimpleName();

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        ((TextView) view.findViewById(
                R.id.onboarding_softap_help_tips_one_tv))
                .setText(BaseAddDeviceProducer.getInstance().getSoftapHelpTipsOne(getActivity()));

        ((TextView) view.findViewById(
                R.id.onboarding_softap_help_tips_two_tv))
                .setText(BaseAddDeviceProducer.getInstance().getSoftapHelpTipsTwo(getActivity()));

        TitleBar titleBar = ((OnBoardingActivity) getActivity()).getTitleBar();
        ((OnBoardingActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onboarding_softap_help, container, false);
        initView(v);

        return v;
    }

    /**
     * Unlike the other onboarding fragments here, no argument Bundle is attached, and nothing in
     * this fragment reads arguments.
     */
    public static OnboardingSoftapHelpFragment newInstance() {
        return new OnboardingSoftapHelpFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                getActivity().getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }


}
