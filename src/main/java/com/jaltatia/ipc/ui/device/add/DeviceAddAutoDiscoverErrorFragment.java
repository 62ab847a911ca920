/*
 * Shows a help page after automatic device discovery fails. It has four numbered tips and a
 * tappable line that launches OnBoardingActivity with the list type given to newInstance. It takes
 * over the host DeviceAddEntranceActivity's title bar, clears it and adds a back arrow that pops
 * the back stack. On every resume it reports step 6 to the host. onCreate reads the arguments
 * through initData before onCreateView fills the layout through initView.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import base.common.util.AppUtils;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.tphome.R;

public class DeviceAddAutoDiscoverErrorFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    private TitleBar titleBar;
    private int listType;

    /**
     * The fragment must be made here, because initData reads "extra_list_type" from the argument
     * bundle.
     */
    public static DeviceAddAutoDiscoverErrorFragment newInstance(int listType) {
        Bundle bundle = new Bundle();
        bundle.putInt("extra_list_type", listType);
        DeviceAddAutoDiscoverErrorFragment fragment = new DeviceAddAutoDiscoverErrorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean shouldShowStatusBarView() {
        return true;
    }

    @Override
    public void initData() {
        listType = getArguments().getInt("extra_list_type");
    }

    @Override
    public void initView(View parent) {
        titleBar = ((DeviceAddEntranceActivity) getActivity()).getTitleBar();
        ((DeviceAddEntranceActivity) getActivity()).initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        // tipIds and tipStringIds are parallel arrays and must stay the same length. Tip i gets
        // its text and a 1-based number, so i = 0 shows "1".
        for (int i = 0; i < tipIds.length; i++) {
            setTipStringRes(R.id.device_add_offline_help_tv, tipIds[i], tipStringIds[i], parent);
            setTipString(R.id.number_index_tv, tipIds[i], String.valueOf(i + 1), parent);
        }

        ClickableSpan onboardingClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                OnBoardingActivity.launch(getActivity(), listType);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The link keeps its highlight colour but has no underline.
                ds.setUnderlineText(false);
            }
        };

        TextView godOverOnboardingTt = parent.findViewById(R.id.auto_discover_err_to_softap_tv);
        // AppUtils.getClickableString builds the text from the two string resources, the span and
        // the highlight colour.
        final CharSequence strClickable = AppUtils.getClickableString(onboardingClickableSpan, R.string.device_add_auto_scan_err_wireless_tip_3,
                R.string.device_add_auto_scan_err_to_softap, getActivity(), R.color.theme_highlight_on_bright_bg, null);
        godOverOnboardingTt.setText(strClickable);
        // Without LinkMovementMethod the ClickableSpan would get no taps.
        godOverOnboardingTt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                // Pops the activity's framework fragment back stack, returning to the previous add
                // step.
                getActivity().getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs here so listType is set before onCreateView calls initView.
        this.initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_device_add_auto_discover_error, container, false);
        this.initView(parent);
        return parent;
    }

    /**
     * Looks up the tip container first, then the child inside it, because every tip reuses the
     * same child ids.
     */
    private void setTipStringRes(int tipId, int tipStringId, int strId, View container) {
        TextView tv = container.findViewById(tipStringId).findViewById(tipId);
        tv.setText(strId);
    }

    private void setTipString(int tipId, int tipStringId, String str, View container) {
        TextView tv = container.findViewById(tipStringId).findViewById(tipId);
        tv.setText(str);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((DeviceAddEntranceActivity) getActivity()).setStep(6);
    }

    private static final int[] tipIds = {R.id.device_add_auto_discover_error_tip1, R.id.device_add_auto_discover_error_tip2,
            R.id.device_add_auto_discover_error_tip3, R.id.device_add_auto_discover_error_tip4};

    private static final int[] tipStringIds = {R.string.device_add_auto_scan_err_tip1, R.string.device_add_auto_scan_err_tip2,
            R.string.device_add_auto_scan_err_tip3, R.string.device_add_auto_scan_err_tip4};
}
