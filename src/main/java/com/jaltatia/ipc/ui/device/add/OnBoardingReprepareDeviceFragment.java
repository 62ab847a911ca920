/*
 * Shows the options offered when a device could not be prepared or found during onboarding. Each
 * option records a selectedOption value and sends the user to the reset step or the
 * wired-connection step of OnBoardingActivity. The visible layouts and the mapping from layout to
 * option both depend on comparing the brand string resource with one literal, and the same check
 * appears in initView and onClick. Every navigation call casts the host to OnBoardingActivity, so
 * it must be the host. onCreateView publishes the fragment in a static field so getSelectedOption
 * can be read from elsewhere.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.producer.BaseAddDeviceProducer;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.tphome.R;

public class OnBoardingReprepareDeviceFragment extends DeviceAddBaseFragment implements View.OnClickListener {

    public static final String TAG = OnBoardingReprepareDeviceFragment.class.getSimpleName();

    /**
     * Gives static access to the fragment whose view was inflated most recently.
     */
    public static OnBoardingReprepareDeviceFragment instance = null;

    /**
     * These are the values stored in selectedOption. Which one a layout yields depends on the
     * brand branch in onClick.
     */
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    /**
     * Stays 0 until a click sets one of the option values.
     */
    private int selectedOption;//记录用户选择的选项

    private TitleBar titleBar;

    private LinearLayout prepareDeviceLayout1;
    private LinearLayout prepareDeviceLayout2;
    private LinearLayout prepareDeviceLayout3;
    private LinearLayout prepareDeviceLayout4;
    private LinearLayout prepareDeviceLayout5;
    private LinearLayout prepareDeviceLayout6;

    public static OnBoardingReprepareDeviceFragment newInstance() {
        Bundle args = new Bundle();

        OnBoardingReprepareDeviceFragment fragment = new OnBoardingReprepareDeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View rootView) {
        // Reuses the activity title bar and routes its back icon to this fragment's onClick.
        titleBar = ((OnBoardingActivity) getActivity()).getTitleBar();
        ((OnBoardingActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        prepareDeviceLayout1 = rootView.findViewById(R.id.fragment_onboarding_prepare_device1);
        prepareDeviceLayout2 = rootView.findViewById(R.id.fragment_onboarding_prepare_device2);
        prepareDeviceLayout3 = rootView.findViewById(R.id.fragment_onboarding_prepare_device3);
        prepareDeviceLayout4 = rootView.findViewById(R.id.fragment_onboarding_prepare_device4);
        prepareDeviceLayout5 = rootView.findViewById(R.id.fragment_onboarding_prepare_device5);
        prepareDeviceLayout6 = rootView.findViewById(R.id.fragment_onboarding_prepare_device6);
        prepareDeviceLayout1.setOnClickListener(this);
        prepareDeviceLayout2.setOnClickListener(this);
        prepareDeviceLayout3.setOnClickListener(this);
        prepareDeviceLayout4.setOnClickListener(this);
        prepareDeviceLayout5.setOnClickListener(this);
        prepareDeviceLayout6.setOnClickListener(this);

        // Layouts 5 and 6 appear only when the brand string matches. The else branch of onClick
        // has no cases for them because they are hidden there.
        if("tplink".equalsIgnoreCase((getString(R.string.brand_type_mercury)))) {
            prepareDeviceLayout5.setVisibility(View.VISIBLE);
            prepareDeviceLayout6.setVisibility(View.VISIBLE);
        } else {
            prepareDeviceLayout5.setVisibility(View.GONE);
            prepareDeviceLayout6.setVisibility(View.GONE);
        }

        TextView errorTipTextView = rootView.findViewById(R.id.onboarding_device_add_auto_scan_error_guide_title_tv);
        // The guide title text is resolved through the producer singleton rather than set directly
        // from the resource.
        errorTipTextView.setText(BaseAddDeviceProducer.getInstance().getTextByResourceId(getActivity(), R.string.onboarding_auto_scan_error_guide_title, true));
    }

    @Override
    public void onClick(View v) {
        if ("tplink".equalsIgnoreCase(getString(R.string.brand_type_mercury))) {
            // Brand branch: layouts 1, 2 and 6 store OPTION_2 and go straight to the wired step.
            // Layouts 3, 4 and 5 store OPTION_3 and continue through navigateNext.
            switch (v.getId()) {
                case R.id.fragment_onboarding_prepare_device1:
                case R.id.fragment_onboarding_prepare_device2:
                case R.id.fragment_onboarding_prepare_device6:
                    selectedOption = OPTION_2;
                    ((OnBoardingActivity) getActivity()).showConnectWiredFragment();
                    break;
                case R.id.fragment_onboarding_prepare_device4:
                case R.id.fragment_onboarding_prepare_device3:
                case R.id.fragment_onboarding_prepare_device5:
                    selectedOption = OPTION_3;
                    navigateNext();
                    break;
                case R.id.title_bar_left_back_iv:
                    getActivity().getFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        } else {
            // Other brands: layout 1 gives OPTION_3, layout 4 gives OPTION_4, and layouts 2 and 3
            // go to reset with OPTION_1. OPTION_2 is never stored in this branch.
            switch (v.getId()) {
                case R.id.fragment_onboarding_prepare_device1:
                    selectedOption = OPTION_3;
                    navigateNext();
                    break;
                case R.id.fragment_onboarding_prepare_device3:
                case R.id.fragment_onboarding_prepare_device2:
                    goToResetDevice();
                    break;
                case R.id.fragment_onboarding_prepare_device4:
                    selectedOption = OPTION_4;
                    navigateNext();
                    break;
                case R.id.title_bar_left_back_iv:
                    getActivity().getFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        }
    }

    private void navigateNext() {
        // A launch from settings or with any nonzero offline reason goes straight to reset. For
        // example, launchWithOfflineReason with reason 3 skips the dialog. Only a normal launch
        // asks whether the device is wired or wireless.
        if(((OnBoardingActivity) getActivity()).isFromSetting()
                || ((OnBoardingActivity) getActivity()).getOfflineReason() != 0) {
            ((OnBoardingActivity) getActivity()).showResetFragment();
        } else {
            showNetworkChooseDialog();
        }

    }

    /**
     * The wireless choice leads to reset and the wired choice to the wired step, each dismissing
     * the dialog first. Tapping outside closes it with no navigation, though selectedOption was
     * already set. The dialog uses the support fragment manager while the screens use the
     * framework one.
     */
    private void showNetworkChooseDialog() {
        final CommonDialogBuilder dialogBuilder = CommonDialogBuilder.newInstance();
        dialogBuilder.setLayoutId(R.layout.dialog_onboarding_preprepare_device_network_choose)
                .setViewListener(new DialogViewListener() {
                    @Override
                    public void convertView(DialogViewHolder holder, CommonDialog dialog) {
                        holder.setOnClickListener(R.id.onboarding_device_add_auto_scan_tips_wireless_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();

                                ((OnBoardingActivity) getActivity()).showResetFragment();
                            }
                        });

                        holder.setOnClickListener(R.id.onboarding_add_auto_scan_tips_wire_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBuilder.dismiss();

                                ((OnBoardingActivity) getActivity()).showConnectWiredFragment();
                            }
                        });
                    }
                })
                .setDimAmount(0.3f)
                .setCancelOutside(true)
                .show(((OnBoardingActivity) getActivity()).getSupportFragmentManager());
    }

    private void goToResetDevice() {
        // OPTION_1 is stored only on this path, which the other-brand branch reaches from layouts
        // 2 and 3.
        selectedOption = OPTION_1;

        ((OnBoardingActivity) getActivity()).showResetFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static reference is set before inflation, each time a view is created.
        instance = this;
        View rootView = inflater.inflate(R.layout.fragment_onboarding_reprepare_device, container, false);
        initView(rootView);

        return rootView;
    }

    public int getSelectedOption() {
        return selectedOption;
    }

}
