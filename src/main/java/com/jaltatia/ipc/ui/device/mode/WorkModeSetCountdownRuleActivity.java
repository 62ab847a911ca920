/*
 * Edits one countdown rule for a device switch on a slide-up screen, using an hour wheel, a minute
 * wheel and an open-or-close choice. start opens it for a new rule, passing the device UUID,
 * resource id and attribute id as extras. startForRule opens it for an existing rule passed whole,
 * and the two use request codes 3 and 4. Saving either builds a new rule or updates the given one
 * in place, then returns it to the calling fragment as the extra_work_mode_rule result.
 */
package com.jaltatia.ipc.ui.device.mode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.common.WheelDataSource;
import com.jaltatia.ipc.common.WheelPicker;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.widget.linkage.SingleSettingItemView;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class WorkModeSetCountdownRuleActivity extends BaseActivity implements WheelPicker.OnItemSelectedListener {

    private static final int DEFAULT_HOUR   = 1;
    private static final int DEFAULT_MINUTE = 1;

    private SingleSettingItemView openView, closeView;
    private WheelPicker hourPicker, minutePicker;
    private String deviceUuid;
    private int resourceId, attrId;
    private TextView durationView;
    /**
     * A new rule starts at 1 hour 0 minutes, because minute has no initializer.
     */
    private int hour = DEFAULT_HOUR, minute;
    /**
     * Null for a new rule. When editing, it holds the rule from the intent, whose first action is
     * changed in place on save.
     */
    private SHDevTimerBean timerRule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_mode_set_countdown);
        initViews();
        loadRuleData();
    }

    /**
     * 加载规则数据
     */
    private void loadRuleData() {
        timerRule = (SHDevTimerBean) getIntent().getSerializableExtra("extra_work_mode_rule");
        deviceUuid = getIntent().getStringExtra("device_uuid");
        // Only start supplies these values. When opened through startForRule they stay null and 0,
        // and saving then edits the existing rule without reading them.
        resourceId = getIntent().getIntExtra("device_resource_id", 0);
        attrId = getIntent().getIntExtra("device_attr_id", 0);
        if (timerRule != null && timerRule.devTimerActionList.size() > 0) {
            SHDevTimerBean.SHDevTimerAction action = timerRule.devTimerActionList.get(0);
            // Hour and minute are stored as strings in the action, so a non-numeric value makes
            // parseInt throw NumberFormatException.
            hour = Integer.parseInt(action.hour);
            minute = Integer.parseInt(action.minute);
            // Reuses the click handler to mark the open item when the action value is "1", and the
            // close item for any other value.
            onClick(action.value.equals(String.valueOf(1)) ? openView : closeView);
        }
        // Each wheel position is set to the value itself; for example, 2 hours 30 minutes selects
        // hour position 2 and minute position 30.
        hourPicker.setSelectedItemPosition(hour);
        minutePicker.setSelectedItemPosition(minute);
        durationView.setText(getString(R.string.work_mode_rule_countdown_duration, hour, minute));
    }

    /**
     * 初始化View
     */
    private void initViews() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.titlebar_mode_countdown);
        titleBar.getLeftIv().setVisibility(View.GONE);
        titleBar.setCenterText(getString(R.string.work_mode_rule_set_countdown_rule), true, ContextCompat.getColor(this, R.color.black_80), this);
        titleBar.setLeftText(getString(R.string.common_cancel), this);
        titleBar.setRightText(getString(R.string.common_save), this);
        ((TextView) titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_title_blue));

        durationView = (TextView) findViewById(R.id.tv_countdown_time);
        hourPicker = (WheelPicker) findViewById(R.id.wheelpicker_hour);
        minutePicker = (WheelPicker) findViewById(R.id.wheelpicker_min);
        hourPicker.setData(WheelDataSource.HOURS);
        minutePicker.setData(WheelDataSource.MINUTES);
        hourPicker.setOnItemSelectedListener(this);
        minutePicker.setOnItemSelectedListener(this);
        openView = (SingleSettingItemView) findViewById(R.id.view_countdown_open);
        closeView = (SingleSettingItemView) findViewById(R.id.view_countdown_close);
        openView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
        // Any picker other than the hour wheel is treated as the minute wheel.
        if (picker.getId() == R.id.wheelpicker_hour) {
            hour = Integer.parseInt((String) data);
        } else {
            minute = Integer.parseInt((String) data);
        }
        /* 若设置倒计时为0小时0分钟，将分钟滚轮选中第1项 */
        if (hour == 0 && minute == 0) {
            // This sets only the wheel position, not the minute field, which the next line reads
            // for the label.
            minutePicker.setSelectedItemPosition(1);
        }
        durationView.setText(getString(R.string.work_mode_rule_countdown_duration, hour, minute));
    }

    @Override
    public void finish() {
        super.finish();
        // Slides the screen out downward, mirroring the slide-in started by start and
        // startForRule.
        overridePendingTransition(0, R.anim.view_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_tv:
                finish();
                break;

            case R.id.view_countdown_open:
                // The visible arrow marks the chosen action. Save reads it back as 1 for open and
                // 0 for close.
                openView.setArrowVisible(true);
                closeView.setArrowVisible(false);
                break;

            case R.id.view_countdown_close:
                openView.setArrowVisible(false);
                closeView.setArrowVisible(true);
                break;

            case R.id.title_bar_right_tv:
                if (timerRule == null) {
                    // A new rule gets a single action that carries the chosen open value, hour and
                    // minute as strings.
                    SHDevTimerBean.SHDevTimerAction action = new SHDevTimerBean.SHDevTimerAction(0, String.valueOf(openView.getArrowVisible() ? 1 : 0),
                            "", "", "", "", String.valueOf(hour), String.valueOf(minute), "0");
                    ArrayList<SHDevTimerBean.SHDevTimerAction> actions = new ArrayList<>();
                    actions.add(action);
                    timerRule = new SHDevTimerBean("", true, deviceUuid, resourceId, attrId, 0,
                            0, true, 3, 1, 1, actions);
                } else {
                    // Editing overwrites only the first action's hour, minute and value and clears
                    // its week day. A rule with no actions is returned unchanged.
                    if (timerRule.devTimerActionList.size() > 0) {
                        SHDevTimerBean.SHDevTimerAction action = timerRule.devTimerActionList.get(0);
                        action.weekDay = "";
                        action.hour = String.valueOf(hour);
                        action.minute = String.valueOf(minute);
                        action.value = String.valueOf(openView.getArrowVisible() ? 1 : 0);
                    }
                }
                // The rule is returned under the same extra name that startForRule uses to send it
                // in.
                setResult(RESULT_OK, new Intent().putExtra("extra_work_mode_rule", timerRule));
                finish();
                break;

            default:
                break;
        }
    }

    public static void start(Fragment fragment, String deviceUuid, int resourceId, int attrId) {
        Intent intent = new Intent(fragment.getActivity(), WorkModeSetCountdownRuleActivity.class);
        intent.putExtra("device_uuid", deviceUuid);
        intent.putExtra("device_resource_id", resourceId);
        intent.putExtra("device_attr_id", attrId);
        fragment.startActivityForResult(intent, 3);
        fragment.getActivity().overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    public static void startForRule(Fragment fragment, SHDevTimerBean timerRule) {
        Intent intent = new Intent(fragment.getActivity(), WorkModeSetCountdownRuleActivity.class);
        intent.putExtra("extra_work_mode_rule", timerRule);
        fragment.startActivityForResult(intent, 4);
        fragment.getActivity().overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }
}
