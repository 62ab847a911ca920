/*
 * Lets the user pick an optional start time, an optional end time and a weekly repeat for one
 * timer rule, then returns the rule to the calling fragment in the result extra
 * extra_work_mode_rule. A fragment opens this screen through one of the static starters.
 * loadExtras copies any passed rule into the hasStart and hasEnd flags, the hour and minute fields
 * and weekBits. The pickers and the week-repeat screen change those fields, and the save button
 * turns them back into timer actions. onCreate must build the views before loadExtras, because
 * loading a rule writes straight into them.
 */
package com.jaltatia.ipc.ui.device.mode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import base.common.util.ClickBinder;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.common.WheelDataSource;
import com.jaltatia.ipc.common.WheelPicker;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.ui.link.LinkWeekRepeatActivity;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.Arrays;

import linkage.display.LinkageDisplayUtils;

public class WorkModeSetTimerRuleActivity extends BaseActivity{
    private static final String TAG = WorkModeSetTimerRuleActivity.class.getSimpleName();

    /**
     * This is the starting hour-wheel position used with the full hour list when no time has been
     * chosen yet. The morning and evening lists start at position 0 instead.
     */
    private static final int NO_SELECTION_INDEX = 12;

    public static final int TIME_TYPE_ALL        = 0;
    public static final int TIME_TYPE_MORNING    = 1;
    public static final int TIME_TYPE_EVENING    = 2;

    /**
     * These are the eight-hour lists the hour wheel offers for TIME_TYPE_MORNING and
     * TIME_TYPE_EVENING. A picked entry is parsed back to an int, so choosing "17" stores hour 17.
     */
    public static final ArrayList<String> MORNING_HOURS = new ArrayList<>(Arrays.asList("4","5","6","7","8","9","10","11"));
    public static final ArrayList<String> EVENING_HOURS = new ArrayList<>(Arrays.asList("16","17","18","19","20","21","22","23"));

    private TextView        clearStartTimeView;
    private TextView        setStartTimeView;
    private TextView        startTimeTextView;
    private TextView        clearEndTimeView;
    private TextView        setEndTimeView;
    private TextView        endTimeTextView;
    private TextView        clearRepeatView;
    private TextView        setRepeatView;
    private TextView        repeatTextView;
    private TitleBar        titleBar;

    /**
     * Bit i (0 to 6) marks day i + 1, with Sunday as day 7 in bit 6. 127 means all seven days and
     * 0 means no repeat.
     */
    private int             weekBits;
    private int             startHour;
    private int             startMinute;
    private int             endHour;
    private int             endMinute;
    /**
     * Each flag says whether its time has been chosen; saving needs at least one of them.
     */
    private boolean         hasStart;
    private boolean         hasEnd;
    private SHDevTimerBean  timerRule;
    private String          deviceUuid;
    private int             resourceId;
    private int             attrId;
    /**
     * Holds one of the TIME_TYPE_ constants and selects which hour list the picker offers.
     */
    private int             timeType;

    private void initViews(){
        titleBar = (TitleBar) findViewById(R.id.titlebar_device_timing_linkage);
        titleBar.getLeftIv().setVisibility(View.GONE);
        titleBar.setCenterText(getString(R.string.work_mode_rule_set_timing_rule), this);
        titleBar.setLeftText(getString(R.string.common_cancel), this);
        titleBar.setRightText(getString(R.string.common_save), this);
        ((TextView)titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_title_blue));
        clearStartTimeView = (TextView) findViewById(R.id.clear_start_time_tv);
        clearEndTimeView = (TextView) findViewById(R.id.clear_end_time_tv);
        clearRepeatView = (TextView) findViewById(R.id.clear_repeat_tv);
        startTimeTextView = (TextView) findViewById(R.id.start_time_tv);
        endTimeTextView = (TextView) findViewById(R.id.end_time_tv);
        repeatTextView = (TextView) findViewById(R.id.repeat_tv);
        setStartTimeView = (TextView) findViewById(R.id.set_start_time_tv);
        setEndTimeView = (TextView) findViewById(R.id.set_end_time_tv);
        setRepeatView = (TextView) findViewById(R.id.set_repeat_tv);
        ClickBinder.bind(this, new View[]{clearStartTimeView, clearEndTimeView, clearRepeatView,
                setStartTimeView, setEndTimeView, setRepeatView, startTimeTextView, endTimeTextView,
                repeatTextView});
    }

    private void loadExtras(){
        // Only startWithRule and startWithRuleAndType pass a rule. startWithDevice supplies the
        // device ids instead, and those ids are used at save time only when no rule was passed.
        timerRule = (SHDevTimerBean) getIntent().getSerializableExtra("extra_work_mode_rule");
        deviceUuid = getIntent().getStringExtra("device_uuid");
        resourceId = getIntent().getIntExtra("device_resource_id", 0);
        attrId = getIntent().getIntExtra("device_attr_id", 0);
        timeType = getIntent().getIntExtra("extra_work_mode_time_type", TIME_TYPE_ALL);
        if(timerRule != null){
            // An action whose value is "1" fills the start time, and any other value fills the end
            // time. weekBits and the repeat text are set again for every action, so the last
            // action decides them.
            for(SHDevTimerBean.SHDevTimerAction action : timerRule.devTimerActionList){
                setTimeText(action.value.equals(String.valueOf(1)),
                        Integer.parseInt(action.hour), Integer.parseInt(action.minute));
                // A weekDay of "1,3,0" gives days 1, 3 and 7, so weekBits = 1 + 4 + 64 = 69; "*"
                // means every day and "?" means no day.
                if(action.weekDay.equals("*")){
                    weekBits = 127;
                }else if(action.weekDay.equals("?")){
                    weekBits = 0;
                }else{
                    weekBits = 0;
                    String[] repeatDays = action.weekDay.split(",");
                    for(String day: repeatDays){
                        // Sunday is stored as 0 and mapped to the 7th bit
                        int dayOfWeek = Integer.parseInt(day)==0? 7:Integer.parseInt(day);
                        weekBits |=  (1 << (dayOfWeek - 1));
                    }
                }
                // The repeat row is shown even when weekBits is 0, with whatever text
                // describeRepeat returns for no days.
                showRepeatText(LinkageDisplayUtils.describeRepeat(this,weekBits, ""));
            }
        }

    }

    /**
     * The hour list follows timeType, and its starting position comes from indexOf on the stored
     * hour. The stored minute is passed directly as the minute wheel's position.
     */
    private void showTimePicker(final boolean isStart){
        int hourIndex;
        ArrayList<String> hours;
        if (timeType == TIME_TYPE_EVENING) {
            hours = EVENING_HOURS;
        } else if (timeType == TIME_TYPE_MORNING) {
            hours = MORNING_HOURS;
        } else {
            hours = WheelDataSource.HOURS;
        }
        // Without a stored time, the wheel opens at NO_SELECTION_INDEX on the full list and at the
        // first entry of a morning or evening list.
        if(isStart){
            if (hasStart) {
                hourIndex = hours.indexOf(String.valueOf(startHour));
            } else if (timeType == TIME_TYPE_ALL) {
                hourIndex = NO_SELECTION_INDEX;
            } else {
                hourIndex = 0;
            }
        }else{
            if (hasEnd) {
                hourIndex = hours.indexOf(String.valueOf(endHour));
            } else if (timeType == TIME_TYPE_ALL) {
                hourIndex = NO_SELECTION_INDEX;
            } else {
                hourIndex = 0;
            }
        }
        WheelDataSource timePicker = new WheelDataSource.Builder(this)
                .addWheel(hours, hourIndex, true, true)
                .addWheel(WheelDataSource.MINUTES, isStart? startMinute : endMinute, true, true)
                .addWheel(WheelDataSource.SECONDS, 0, false, false)
                .setTitle(isStart ? getString(R.string.device_linkage_timing_start_time)
                        : getString(R.string.device_linkage_timing_end_time))
                .setOnConfirmListener(new WheelDataSource.OnConfirmListener() {
                    @Override
                    public void onConfirm(String... selectedItems) {
                        // selectedItems holds the chosen hour and minute strings; the seconds
                        // wheel is not read.
                        setTimeText(isStart, Integer.parseInt(selectedItems[0]), Integer.parseInt(selectedItems[1]));
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .build();
        styleTimePicker(timePicker);
    }

    /**
     * Applies the rounded background and the divider colour, lets back or an outside touch dismiss
     * the dialog, and then shows it, so the picker appears only once it has been styled.
     */
    private void styleTimePicker(WheelDataSource dialog) {
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_titlebar_round);
        dialog.findViewById(R.id.time_picker_dialog_title_view).setBackgroundResource(R.drawable.bg_titlebar_round);
        WheelPicker hourPicker = ((WheelPicker) dialog.findViewById(R.id.wheelpicker_hour));
        hourPicker.setIndicatorColor(ContextCompat.getColor(this, R.color.divider_default));
        WheelPicker minutePicker = ((WheelPicker) dialog.findViewById(R.id.wheelpicker_min));
        minutePicker.setIndicatorColor(ContextCompat.getColor(this, R.color.divider_default));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showDialog();
    }

    /**
     * Records the time and switches the row from its set prompt to the time and clear views. Both
     * loading a rule and confirming a picker use this.
     */
    private void setTimeText(boolean isStart, int hour, int minute){
        // Pads each part to two digits, so hour 7 and minute 5 read "07:05".
        String time = String.format("%s:%s", (hour<10?"0":"") + hour, (minute<10?"0":"") + minute);
        if(isStart){
            hasStart = true;
            startHour = hour;
            startMinute = minute;
            setStartTimeView.setVisibility(View.GONE);
            clearStartTimeView.setVisibility(View.VISIBLE);
            startTimeTextView.setVisibility(View.VISIBLE);
            startTimeTextView.setText(time);
        }else{
            hasEnd = true;
            endHour = hour;
            endMinute = minute;
            setEndTimeView.setVisibility(View.GONE);
            clearEndTimeView.setVisibility(View.VISIBLE);
            endTimeTextView.setVisibility(View.VISIBLE);
            endTimeTextView.setText(time);
        }
    }

    /**
     * Switches the repeat row from its set prompt to the text and clear views.
     */
    private void showRepeatText(String text){
        setRepeatView.setVisibility(View.GONE);
        clearRepeatView.setVisibility(View.VISIBLE);
        repeatTextView.setVisibility(View.VISIBLE);
        repeatTextView.setText(text);
    }

    /**
     * Shown when saving with neither time set. Button index 1 closes without a result; any other
     * button only dismisses the dialog, so editing continues.
     */
    private void showDiscardDialog(){
        TipsDialog.newInstance(getString(R.string.device_timer_not_set_tip), null, false, false)
                .setButtonTextWithColor(2, getString(R.string.device_timer_continue_set), R.color.text_blue_dark)
                .setButtonTextWithColor(1, getString(R.string.device_timer_cancel_set), R.color.black_80)
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int index, TipsDialog dialog) {
                        dialog.dismiss();
                        if (index == 1) {
                            finish();
                        }
                    }
                }).show(getFragmentManager(), TipsDialog.TAG);
    }

    /**
     * Request code 3 marks a new rule for a device, while the rule-passing starters below use 4.
     * Without the time-type extra, loadExtras falls back to TIME_TYPE_ALL.
     */
    public static void startWithDevice(Fragment fragment, String deviceUuid, int resourceId, int attrId) {
        Intent intent = new Intent(fragment.getActivity(), WorkModeSetTimerRuleActivity.class);
        intent.putExtra("device_uuid", deviceUuid);
        intent.putExtra("device_resource_id", resourceId);
        intent.putExtra("device_attr_id", attrId);
        fragment.startActivityForResult(intent, 3);
        fragment.getActivity().overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    public static void startWithRule(Fragment fragment, SHDevTimerBean ruleBean) {
        Intent intent = new Intent(fragment.getActivity(), WorkModeSetTimerRuleActivity.class);
        intent.putExtra("extra_work_mode_rule", ruleBean);
        fragment.startActivityForResult(intent, 4);
        fragment.getActivity().overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    public static void startWithRuleAndType(Fragment fragment, SHDevTimerBean ruleBean, int timeType) {
        Intent intent = new Intent(fragment.getActivity(), WorkModeSetTimerRuleActivity.class);
        intent.putExtra("extra_work_mode_rule", ruleBean);
        intent.putExtra("extra_work_mode_time_type", timeType);
        fragment.startActivityForResult(intent, 4);
        fragment.getActivity().overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    @Override
    public void finish() {
        // Every exit, including save and cancel, goes through here, so each one uses the
        // view_bottom_out animation that pairs with the view_bottom_in entry.
        super.finish();
        overridePendingTransition(0, R.anim.view_bottom_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one passed to LinkWeekRepeatActivity. The returned bits replace
        // weekBits, but the repeat text is refreshed only for a non-zero result.
        if (resultCode == RESULT_OK && requestCode == 1) {
            weekBits = data.getIntExtra("LINKAGE_ARGS_WEEK_BITS", 0);
            if (weekBits > 0) {
                showRepeatText(LinkageDisplayUtils.describeRepeat(this, weekBits, ""));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel leaves without setting a result.
            case R.id.title_bar_left_tv:
                finish();
                break;
            case R.id.set_start_time_tv:
            case R.id.start_time_tv:
                showTimePicker(true);
                break;
            case R.id.set_end_time_tv:
            case R.id.end_time_tv:
                showTimePicker(false);
                break;
            case R.id.clear_start_time_tv:
                // Clearing a time resets its fields, so save skips that action and the next picker
                // opens at the default position.
                hasStart = false;
                startHour = startMinute = 0;
                startTimeTextView.setText(null);
                setStartTimeView.setVisibility(View.VISIBLE);
                clearStartTimeView.setVisibility(View.GONE);
                break;
            case R.id.clear_end_time_tv:
                hasEnd = false;
                endHour = endMinute = 0;
                endTimeTextView.setText(null);
                setEndTimeView.setVisibility(View.VISIBLE);
                clearEndTimeView.setVisibility(View.GONE);
                break;
            case R.id.repeat_tv:
            case R.id.set_repeat_tv:
                LinkWeekRepeatActivity.startForResult(this, weekBits, 1);
                break;
            case R.id.clear_repeat_tv:
                // Clearing the repeat sets weekBits to 0, so save resets the rule's dates instead
                // of writing week days.
                weekBits = 0;
                repeatTextView.setText(null);
                setRepeatView.setVisibility(View.VISIBLE);
                clearRepeatView.setVisibility(View.GONE);
                break;
            case R.id.title_bar_right_tv:
                // At least one time must be set before anything is saved.
                if(!hasStart && !hasEnd){
                    showDiscardDialog();
                    return;
                }
                if(timerRule == null){
                    // A screen opened through startWithDevice has no rule, so one is created here
                    // from the device ids in the intent.
                    timerRule = new SHDevTimerBean("", true, deviceUuid, resourceId, attrId,
                            0, 0,
                            true, 1, 0, 0, new ArrayList<SHDevTimerBean.SHDevTimerAction>());
                }
                // The action list is replaced before the lookups, so actions from the old list are
                // not carried into the result.
                timerRule.devTimerActionList = new ArrayList<>();
                if(hasStart){
                    // Start actions carry value "1" and end actions carry value "0", the same
                    // split that loadExtras reads back.
                    SHDevTimerBean.SHDevTimerAction tmp = timerRule.findTimerActionByActionValue(
                            0, String.valueOf(1));
                    if(tmp == null){
                        tmp = new SHDevTimerBean.SHDevTimerAction();
                        timerRule.devTimerActionList.add(tmp);
                    }
                    tmp.action = 0;
                    tmp.value = String.valueOf(1);
                    tmp.hour = String.valueOf(startHour);
                    tmp.minute = String.valueOf(startMinute);
                    tmp.second = String.valueOf(0);
                }

                if(hasEnd){
                    SHDevTimerBean.SHDevTimerAction tmp = timerRule.findTimerActionByActionValue(
                            0, String.valueOf(0));
                    if(tmp == null){
                        tmp = new SHDevTimerBean.SHDevTimerAction();
                        timerRule.devTimerActionList.add(tmp);
                    }
                    tmp.action = 0;
                    tmp.value = String.valueOf(0);
                    tmp.hour = String.valueOf(endHour);
                    tmp.minute = String.valueOf(endMinute);
                    tmp.second = String.valueOf(0);
                }
                // With no repeat, resetTimerDates handles the rule's dates. Otherwise every action
                // gets year and month "*", monthDay "?" and a week-day list.
                if(weekBits == 0){
                    LinkageDisplayUtils.resetTimerDates(timerRule);
                }else{
                    StringBuilder weekBuilder;
                    for(SHDevTimerBean.SHDevTimerAction action : timerRule.devTimerActionList){
                        action.year = action.month = "*";
                        action.monthDay = "?";
                        weekBuilder = new StringBuilder();
                        int day;
                        // For weekBits 69, the set bits 0, 2 and 6 append "1,3,0,". The trailing
                        // comma is removed next, giving the string that loadExtras parses back
                        // into 69.
                        for(int i=0; i<7; i++){
                            if(((weekBits >>i) & 1) != 0){
                                // the 7th bit (Sunday) is written as day 0
                                day = (i + 1) == 7? 0: (i + 1);
                                weekBuilder.append(day).append(",");
                            }
                        }
                        weekBuilder.delete(weekBuilder.length() -1, weekBuilder.length());
                        // all seven days set means every day
                        action.weekDay = weekBits == 127? "*": weekBuilder.toString();
                    }
                }
                // The edited rule goes back under the same key it was received with.
                setResult(RESULT_OK, new Intent().putExtra("extra_work_mode_rule", timerRule));
                finish();
                break;
            default:
                Logger.log(TAG, "onClick default process");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_timer);
        initViews();
        loadExtras();
    }
}
