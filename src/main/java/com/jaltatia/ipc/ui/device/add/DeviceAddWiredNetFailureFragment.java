/*
 * Shows the wired-network failure screen in the smart-config add flow. It offers remote or local
 * help depending on the list type, plus a help link that opens a support dialog for calling the
 * hotline. initData must run first, in onCreate. It casts the host to
 * AddDeviceBySmartConfigActivity, keeps it for initView and onMyResume, and sets the page name,
 * record id and start time inherited from the base fragment. onBackPressed records an event before
 * popping the screen.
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
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.tphome.R;

public class DeviceAddWiredNetFailureFragment extends DeviceAddBaseFragment implements View.OnClickListener, DeviceAddBaseActivity.AddCompleteListener {
    public static final String TAG = DeviceAddWiredNetFailureFragment.class.getSimpleName();

    private TextView helpTextView;
    private TitleBar titleBar;
    private AddDeviceBySmartConfigActivity activity;
    private LinearLayout localLayout;
    private LinearLayout remoteLayout;
    private int onboardMode;

    /**
     * Builds a dimmed dialog that closes on an outside touch. Tapping the support text first
     * dismisses the dialog and then dials the hotline string resource as a tel: URI. The dialog is
     * shown with the host's support fragment manager, so the host must be the smart-config
     * activity.
     */
    private void showSupportDialog() {
        CommonDialogBuilder dialogBuilder = CommonDialogBuilder.newInstance();
        dialogBuilder.setLayoutId(R.layout.dialog_device_add_connect_support)
                .setViewListener(new DialogViewListener() {
                    @Override
                    public void convertView(DialogViewHolder holder, CommonDialog dialog) {
                        holder.setOnClickListener(R.id.device_add_connect_support_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                                makeCall("tel:" + getString(R.string.tel_hotline));
                            }
                        });
                    }
                }).setDimAmount(0.3f)
                .setCancelOutside(true)
                .show(((AddDeviceBySmartConfigActivity) getActivity()).getSupportFragmentManager());
    }

    public static DeviceAddWiredNetFailureFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddWiredNetFailureFragment fragment = new DeviceAddWiredNetFailureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBackPressed() {
        // Records an event with an empty string, 0 and the onboarding mode before popping the
        // screen.
        recordEvent("", 0, onboardMode);
        getActivity().getFragmentManager().popBackStack();
    }

    @Override
    public void initData() {
        // Unconditional cast: this screen expects an AddDeviceBySmartConfigActivity host. initView
        // and onMyResume use the activity field set here.
        activity = ((AddDeviceBySmartConfigActivity) getActivity());
        onboardMode = activity.getListType();
        dataRecordId = activity.getAddType();
        // Start time and page name for this screen's event record.
        pageStartTime = System.currentTimeMillis();
        dataRecordPage = "WiredFail";
    }

    @Override
    public void initView(View rootView) {
        titleBar = activity.getTitleBar();
        activity.initTitleBar(titleBar);
        titleBar.setLeftImage(R.drawable.selector_titlebar_back_light, this);

        remoteLayout = rootView.findViewById(R.id.device_add_wired_failure_remote_layout);
        localLayout = rootView.findViewById(R.id.device_add_wired_failure_local_layout);

        // Mode 0 shows the remote layout and any other value shows the local one; the other layout
        // keeps the visibility set in its layout file.
        if (onboardMode == 0) {
            remoteLayout.setVisibility(View.VISIBLE);
        } else {
            localLayout.setVisibility(View.VISIBLE);
        }

        helpTextView = rootView.findViewById(R.id.device_add_wired_net_failure_help_tv);
        helpTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_back_iv:
                onBackPressed();
                break;
            case R.id.device_add_wired_net_failure_help_tv:
                showSupportDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_device_add_wired_net_failure, container, false);
        initView(contentView);
        return contentView;
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // Registers with the host as its complete listener on every resume.
        activity.setCompleteListener(this);
    }
}
