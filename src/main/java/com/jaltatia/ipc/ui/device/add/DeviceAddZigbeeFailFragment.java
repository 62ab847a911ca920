/*
 * Shows the failure screen for adding a Zigbee sub-device. It makes part of the first tip
 * clickable so the user can go back and retry, and it fills the second tip with the activity's
 * device type name and LED hint.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.tphome.R;

public class DeviceAddZigbeeFailFragment extends DeviceAddBaseFragment{
    public static final String TAG = DeviceAddZigbeeFailFragment.class.getSimpleName();

    AddSubDeviceZigbeeActivity activity;

    public static DeviceAddZigbeeFailFragment newInstance() {
        Bundle args = new Bundle();
        DeviceAddZigbeeFailFragment fragment = new DeviceAddZigbeeFailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View rootView) {
        // The host activity is cast here rather than in the empty initData, because the click span
        // and the second tip both read from it.
        activity = (AddSubDeviceZigbeeActivity)getActivity();

        TextView tipTv1 = rootView.findViewById(R.id.device_add_zigbee_fail_tips1);
        TextView tipTv2 = rootView.findViewById(R.id.device_add_zigbee_fail_tips2);


        String tips1 = getString(R.string.device_add_zigbee_fail_tips1);
        String keyword = getString(R.string.device_add_zigbee_fail_tips1_keyword_retry);
        // The keyword's position inside the localized tip decides where the underline, click and
        // color spans go.
        int keywordIndex = tips1.indexOf(keyword);
        SpannableString spannableString = new SpannableString(tips1);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        // Each span covers only two characters from the keyword's start: a keyword at index 10
        // gives the range 10 to 12, end exclusive.
        int end = keywordIndex + 2;
        spannableString.setSpan(underlineSpan, keywordIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Popping the back stack returns to the fragment shown before this failure screen,
                // which acts as the retry.
                activity.getFragmentManager().popBackStack();
            }
        };
        spannableString.setSpan(clickableSpan, keywordIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_blue_dark)),
                keywordIndex, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipTv1.setText(spannableString);
        // A TextView only passes touches to a ClickableSpan when it has LinkMovementMethod.
        tipTv1.setMovementMethod(LinkMovementMethod.getInstance());

        // Device type 14 uses the reset wording. Both strings take the type name and LED hint as
        // format arguments.
        tipTv2.setText(getString(activity.deviceType == 14 ? R.string.device_add_zigbee_fail_reset_tips2 : R.string.device_add_zigbee_fail_tips2, activity.getTypeName(), activity.getLedHintText()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_add_zigbee_fail, container, false);

        initView(rootView);

        return rootView;
    }
}
