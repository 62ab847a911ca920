/*
 * Shows the result of a finished Wi-Fi check in the device-add flow, using the delay and speed
 * passed into newInstance. onCreate runs initData before the view exists: it reads both values
 * from the arguments and sorts them into a weak, medium or strong level. onCreateView then calls
 * initView, which picks the texts and icons for that level. The two clickable views hand control
 * back to the host activity, either to run the check again or to leave this screen. The host must
 * be a DeviceAddWifiCheckActivity, because the click handler casts to it.
 */
package com.jaltatia.ipc.ui.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.jaltatia.tphome.R;

import java.text.DecimalFormat;

/**
 * 添加流程中 检测WiFi 结束界面
 */
public class DeviceAddWifiCheckSuccessFragment extends DeviceAddBaseFragment implements View.OnClickListener {
    public static final String TAG = DeviceAddWifiCheckSuccessFragment.class.getSimpleName();

    /**
     * Level codes stored in strengthLevel, with one branch per code in the switch in initView. A
     * new int field starts at 0, so a level that updateStrengthLevel never sets reads as weak.
     */
    private static final int STRENGTH_WEAK = 0;
    private static final int STRENGTH_MEDIUM = 1;
    private static final int STRENGTH_STRONG = 2;

    /**
     * Speed limits in the unit the checking fragment passes in, which is megabytes from its
     * bytesToMb. A delay at or above DELAY_THRESHOLD forces weak whatever the speed.
     */
    private static final float WEAK_SPEED_THRESHOLD = 0.8f;
    private static final float STRONG_SPEED_THRESHOLD = 2f;
    private static final int DELAY_THRESHOLD = 1800;

    private int wifiCheckDelay;
    private float wifiCheckSpeed;
    private int strengthLevel;

    /**
     * Stores the delay and speed in the arguments bundle under the keys that initData reads back,
     * so a recreated fragment sees the same values.
     */
    public static DeviceAddWifiCheckSuccessFragment newInstance(int delay, float speed) {
        Bundle bundle = new Bundle();
        bundle.putInt("wifi_check_delay", delay);
        bundle.putFloat("wifi_check_speed", speed);
        DeviceAddWifiCheckSuccessFragment fragment = new DeviceAddWifiCheckSuccessFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The delay test comes first, so a delay of 2000 with a speed of 5 is weak because 2000 >=
     * 1800. Otherwise the speed alone decides, and each upper bound is inclusive: 0.8 is weak, 1.5
     * and 2.0 are medium, and 2.01 is strong. A NaN speed fails every comparison and leaves the
     * level as it was.
     */
    private void updateStrengthLevel() {
        if (wifiCheckDelay >= DELAY_THRESHOLD || wifiCheckSpeed <= WEAK_SPEED_THRESHOLD) {
            strengthLevel = STRENGTH_WEAK;
        } else if (wifiCheckSpeed > WEAK_SPEED_THRESHOLD && wifiCheckSpeed <= STRONG_SPEED_THRESHOLD) {
            strengthLevel = STRENGTH_MEDIUM;
        } else if (wifiCheckSpeed > STRONG_SPEED_THRESHOLD) {
            strengthLevel = STRENGTH_STRONG;
        }
    }

    @Override
    public void initData() {
        // Expects the arguments set by newInstance; a missing key reads as 0.
        wifiCheckDelay = getArguments().getInt("wifi_check_delay");
        wifiCheckSpeed = getArguments().getFloat("wifi_check_speed");
        updateStrengthLevel();
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.device_add_wifi_check_success_complete_btn).setOnClickListener(this);
        rootView.findViewById(R.id.wifi_check_success_recheck_tv).setOnClickListener(this);
        TextView strengthTV = (TextView) rootView.findViewById(R.id.device_add_wifi_check_success_strength_tv);
        TextView strengthHintTV = (TextView) rootView.findViewById(R.id.device_add_wifi_check_success_strength_hint_tv);
        ImageView strengthIV = (ImageView) rootView.findViewById(R.id.device_add_wifi_check_success_strength_iv);
        TextView suggestTV = (TextView) rootView.findViewById(R.id.device_add_wifi_check_success_suggest_tv);
        TextView suggestHintTV = (TextView) rootView.findViewById(R.id.device_add_wifi_check_success_suggest_hint_tv);
        ImageView suggestIV = (ImageView) rootView.findViewById(R.id.device_add_wifi_check_success_suggest_iv);

        // Shows at most two decimals and drops trailing zeros, so 3.0 shows as "3" and 1.5 as
        // "1.5".
        DecimalFormat format = new DecimalFormat("#.##");
        String speedFormat = format.format(wifiCheckSpeed);
        String strength = "";
        String strengthHint = "";
        String suggest = "";
        String suggestHint = "";
        // Each branch builds the label by joining a shared prefix string with the level word. It
        // fills the hint template with the delay, the formatted speed and a level-specific
        // sentence. Weak gets the negative suggestion and the disabled icon, while medium and
        // strong get the positive suggestion.
        switch (strengthLevel) {
            case STRENGTH_WEAK:
                strength = getString(R.string.device_add_wifi_check_success_strength)
                        + getString(R.string.device_add_wifi_check_success_strength_weak);
                strengthHint = getString(R.string.device_add_wifi_check_success_strength_hint, Integer.valueOf(wifiCheckDelay), speedFormat,
                        getString(R.string.device_add_wifi_check_success_strength_hint_weak));
                suggest = getString(R.string.device_add_wifi_check_success_suggest_negative);
                suggestHint = getString(R.string.device_add_wifi_check_success_suggest_hint_weak);
                strengthIV.setImageResource(R.drawable.wifi_weak);
                suggestIV.setImageResource(R.drawable.ipcwifi_disable);
                break;
            case STRENGTH_MEDIUM:
                strength = getString(R.string.device_add_wifi_check_success_strength)
                        + getString(R.string.device_add_wifi_check_success_strength_medium);
                strengthHint = getString(R.string.device_add_wifi_check_success_strength_hint, Integer.valueOf(wifiCheckDelay), speedFormat,
                        getString(R.string.device_add_wifi_check_success_strength_hint_medium));
                suggest = getString(R.string.device_add_wifi_check_success_suggest_positive);
                suggestHint = getString(R.string.device_add_wifi_check_success_suggest_hint_medium);
                strengthIV.setImageResource(R.drawable.wifi_medium);
                suggestIV.setImageResource(R.drawable.ipcwifi_able);
                break;
            case STRENGTH_STRONG:
                strength = getString(R.string.device_add_wifi_check_success_strength)
                        + getString(R.string.device_add_wifi_check_success_strength_strong);
                strengthHint = getString(R.string.device_add_wifi_check_success_strength_hint, Integer.valueOf(wifiCheckDelay), speedFormat,
                        getString(R.string.device_add_wifi_check_success_strength_hint_strong));
                suggest = getString(R.string.device_add_wifi_check_success_suggest_positive);
                suggestHint = getString(R.string.device_add_wifi_check_success_suggest_hint_strong);
                strengthIV.setImageResource(R.drawable.wifi_strong);
                suggestIV.setImageResource(R.drawable.ipcwifi_able);
                break;
        }
        strengthTV.setText(strength);
        strengthHintTV.setText(strengthHint);
        suggestTV.setText(suggest);
        suggestHintTV.setText(suggestHint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Recheck asks the host to start a new check; complete goes through the host's own
            // back handling.
            case R.id.wifi_check_success_recheck_tv:
                ((DeviceAddWifiCheckActivity) getActivity()).startChecking();
                break;
            case R.id.device_add_wifi_check_success_complete_btn:
                ((DeviceAddWifiCheckActivity) getActivity()).onBackPressed();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData has to run here, before onCreateView, because initView reads strengthLevel and
        // the speed that initData sets.
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_device_add_wifi_check_success, container, false);
        initView(contentView);
        return contentView;
    }
}
