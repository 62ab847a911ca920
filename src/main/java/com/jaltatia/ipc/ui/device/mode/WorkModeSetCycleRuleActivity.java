/*
 * Lets the user edit a device timer rule made of an open time, a close time and a repeat choice,
 * and hands the edited rule back to the calling fragment as an SHDevTimerBean result. A rule
 * either comes in through the intent from startWithRule, or a new one is built from the device ids
 * passed to startForDevice. initData copies any incoming rule into the screen through setTimeText
 * and showRepeatText. The wheel pickers and clear buttons then update the shared time fields, set
 * flags and repeat index. On save, those fields are written into the bean and returned.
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
import com.jaltatia.ipc.app.IpcAppSettings;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.common.WheelDataSource;
import com.jaltatia.ipc.common.WheelPicker;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WorkModeSetCycleRuleActivity extends BaseActivity {
    private static final String TAG = WorkModeSetCycleRuleActivity.class.getSimpleName();
    private static final int REQUEST_CODE_CANCEL_TIPS = 1;

    private static final int REQUEST_CODE_FROM_CYCLE_RULE = 1;

    private TitleBar mTb;

    //定时时间设置（打开时间、关闭时间）
    private TextView mClearStartTimeTv;     //清除开始时间
    private TextView mClearEndTimeTv;       //清除结束时间
    private TextView mClearRepeatTv;        //清除重复

    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private TextView mRepeatTv;             //重复
    private TextView mSetStartTimeTv;
    private TextView mSetEndTimeTv;
    private TextView mSetRepeatTv;

    /**
     * Hours and minutes only count while the matching mIsStartTimeSet or mIsEndTimeSet flag is
     * true; the clear buttons reset them to 0.
     */
    private int mStartHour;
    private int mStartMin;
    private int mEndHour;
    private int mEndMin;
    private boolean mIsStartTimeSet;
    private boolean mIsEndTimeSet;
    /**
     * -1 means no repeat choice, and the first entry of IpcAppSettings.recordCountNames maps to -1
     * too; any other value is an index into that array and is saved as loopCount.
     */
    private int mRepeatIndex = -1;          //重复的列表的角标

    private SHDevTimerBean mSHDevTimerBean;     //当是编辑周期规则时，此字段为上个界面传回来的规则信息
    private String deviceUuid;                  //设备uuid
    /**
     * These default to 0 when the activity is started by startWithRule, which passes no device
     * ids; they are only read when a new bean is built on save.
     */
    private int deviceResourceId;
    private int deviceAttrId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_mode_set_cycle);
        initViews();
        initData();
    }

    private void initViews() {
        mTb = findViewById(R.id.titlebar_work_mode_set_cycle);
        mTb.getLeftIv().setVisibility(View.GONE);
        mTb.setCenterText(getString(R.string.work_mode_rule_set_cycle_rule), this);
        mTb.setLeftText(getString(R.string.common_cancel), this);
        mTb.setRightText(getString(R.string.common_save), this);
        ((TextView) mTb.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_title_blue));

        mClearStartTimeTv = findViewById(R.id.clear_start_time_tv);
        mClearEndTimeTv = findViewById(R.id.clear_end_time_tv);
        mClearRepeatTv = findViewById(R.id.clear_repeat_tv);

        mStartTimeTv = findViewById(R.id.start_time_tv);
        mEndTimeTv = findViewById(R.id.end_time_tv);
        mRepeatTv = findViewById(R.id.repeat_tv);

        mSetStartTimeTv = findViewById(R.id.set_start_time_tv);
        mSetEndTimeTv = findViewById(R.id.set_end_time_tv);
        mSetRepeatTv = findViewById(R.id.set_repeat_tv);

        ClickBinder.setOnClickListeners(this, new View[]{
                mClearStartTimeTv, mClearEndTimeTv, mClearRepeatTv,
                mSetStartTimeTv, mSetEndTimeTv, mSetRepeatTv,
                mStartTimeTv, mEndTimeTv, mRepeatTv});
    }

    private void initData() {
        // The incoming rule is present only when started by startWithRule. In that case its action
        // list must be non-null, and every hour and minute must parse as an int, or parseInt
        // throws.
        mSHDevTimerBean = (SHDevTimerBean) getIntent().getSerializableExtra("extra_work_mode_rule");
        deviceUuid = getIntent().getStringExtra("device_uuid");
        deviceResourceId = getIntent().getIntExtra("device_resource_id", 0);
        deviceAttrId = getIntent().getIntExtra("device_attr_id", 0);
        if (mSHDevTimerBean != null) {
            List<SHDevTimerBean.SHDevTimerAction> actionList = mSHDevTimerBean.devTimerActionList;
            SHDevTimerBean.SHDevTimerAction tmpAction;
            // An action whose value is "1" fills the open (start) time, and any other value fills
            // the close (end) time. If two actions share a value, the later one wins.
            for (int i = 0; i < actionList.size(); i++) {
                tmpAction = actionList.get(i);
                setTimeText(tmpAction.value.equals(String.valueOf(1)),
                        Integer.parseInt(tmpAction.hour), Integer.parseInt(tmpAction.minute));
            }

            // loopCount must be -1 or a valid index into recordCountNames. A value of -1 displays
            // the first name, but mRepeatIndex keeps -1.
            int repeatCount = mSHDevTimerBean.loopCount;
            mRepeatIndex = repeatCount;
            showRepeatText(IpcAppSettings.recordCountNames[repeatCount != -1 ? repeatCount : 0]);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel finishes without setResult, so the caller gets the default cancelled result
            // and the incoming bean is not returned.
            case R.id.title_bar_left_tv:
                finish();
                break;

            case R.id.title_bar_right_tv:

                // Saving needs both times. Otherwise a dialog names the missing one and lets the
                // user keep editing or leave, so past this check both flags are true.
                if (!mIsStartTimeSet || !mIsEndTimeSet) {
                    showUnsetTipsDialog();
                } else {
                    if (mSHDevTimerBean == null) {
                        // A new rule gets the device ids from startForDevice and an empty action
                        // list. The other constructor arguments are fixed values.
                        mSHDevTimerBean = new SHDevTimerBean("", true, deviceUuid, deviceResourceId, deviceAttrId,
                                0, 0, true, 2, 0, 0, new ArrayList<SHDevTimerBean.SHDevTimerAction>());
                    }
                    // The action list is replaced by an empty one before the lookups below. Each
                    // set time's action has every field rewritten, so nothing from the incoming
                    // actions carries over.
                    mSHDevTimerBean.devTimerActionList = new ArrayList<>();
                    if (mIsStartTimeSet) {
                        // Action value "1" marks the open action, matching how initData reads it
                        // back. Value "0" below marks the close action.
                        SHDevTimerBean.SHDevTimerAction openAction =
                                mSHDevTimerBean.findTimerActionByActionValue(0, String.valueOf(1));
                        if (openAction == null) {
                            openAction = new SHDevTimerBean.SHDevTimerAction();
                            mSHDevTimerBean.devTimerActionList.add(openAction);
                        }

                        openAction.year = "";
                        openAction.month = "";
                        openAction.monthDay = "";
                        openAction.weekDay = "";
                        openAction.action = 0;
                        openAction.value = String.valueOf(1);
                        openAction.hour = String.valueOf(mStartHour);
                        openAction.minute = String.valueOf(mStartMin);
                        openAction.second = String.valueOf(0);

                    }

                    if (mIsEndTimeSet) {
                        SHDevTimerBean.SHDevTimerAction closeAction =
                                mSHDevTimerBean.findTimerActionByActionValue(0, String.valueOf(0));
                        if (closeAction == null) {
                            closeAction = new SHDevTimerBean.SHDevTimerAction();
                            mSHDevTimerBean.devTimerActionList.add(closeAction);
                        }
                        closeAction.year = "";
                        closeAction.month = "";
                        closeAction.monthDay = "";
                        closeAction.weekDay = "";
                        closeAction.action = 0;
                        closeAction.value = String.valueOf(0);
                        closeAction.hour = String.valueOf(mEndHour);
                        closeAction.minute = String.valueOf(mEndMin);
                        closeAction.second = String.valueOf(0);
                    }

                    // For example, choosing the third repeat entry stores 2, while choosing the
                    // first entry or clearing the repeat stores -1.
                    mSHDevTimerBean.loopCount = mRepeatIndex;
                    // The edited bean goes back under the same extra key that startWithRule uses,
                    // so the caller can read either path's result the same way.
                    setResult(RESULT_OK, new Intent().putExtra("extra_work_mode_rule", mSHDevTimerBean));
                    finish();
                }
                break;

            case R.id.set_start_time_tv:
            case R.id.start_time_tv:
                showTimePicker(true);
                break;

            case R.id.set_end_time_tv:
            case R.id.end_time_tv:
                showTimePicker(false);
                break;

            case R.id.set_repeat_tv:
            case R.id.repeat_tv:
                showRepeatPicker();
                break;

            // Clearing restores the "set" prompt and hides the clear button. Save is then blocked
            // until a start time is picked again.
            case R.id.clear_start_time_tv:
                mIsStartTimeSet = false;
                mStartHour = 0;
                mStartMin = 0;
                mStartTimeTv.setText(null);
                mSetStartTimeTv.setVisibility(View.VISIBLE);
                mClearStartTimeTv.setVisibility(View.GONE);
                break;

            case R.id.clear_end_time_tv:
                mIsEndTimeSet = false;
                mEndHour = 0;
                mEndMin = 0;
                mEndTimeTv.setText(null);
                mSetEndTimeTv.setVisibility(View.VISIBLE);
                mClearEndTimeTv.setVisibility(View.GONE);
                break;

            // Clearing the repeat leaves the times alone; a save then stores loopCount -1.
            case R.id.clear_repeat_tv:
                mRepeatIndex = -1;
                mRepeatTv.setText(null);
                mSetRepeatTv.setVisibility(View.VISIBLE);
                mClearRepeatTv.setVisibility(View.GONE);
                break;

            // Views bound in initViews all have cases above, except for title bar ids handled by
            // TitleBar.
            default:
                Logger.log(TAG, "onClick default process");
                break;
        }
    }


    /**
     * 设置开始时间或结束时间
     */
    private void showTimePicker(final boolean isOpen) {
        // The hour wheel starts at 1 when that time has not been set yet. The minute wheel starts
        // at the stored minute, which is 0 after a clear.
        WheelDataSource timePicker = new WheelDataSource.Builder(this)
                .addWheel(WheelDataSource.HOURS,
                        isOpen ? (mIsStartTimeSet ? mStartHour : 1) : (mIsEndTimeSet ? mEndHour : 1), true, true,
                        getString(R.string.setting_time_unit_hour))
                .addWheel(WheelDataSource.MINUTES, isOpen ? mStartMin : mEndMin, true, true,
                        getString(R.string.setting_time_unit_min))
                .addWheel(WheelDataSource.EMPTY_DATA, 0, false, false)
                .setTitle(isOpen ? getString(R.string.work_mode_rule_open_duration) : getString(R.string.work_mode_rule_close_duration))
                .setOnConfirmListener(new WheelDataSource.OnConfirmListener() {
                    @Override
                    public void onConfirm(String... values) {
                        // The confirmed strings are parsed as ints, so the hour and minute wheels
                        // must yield numeric text.
                        int hour = Integer.parseInt(values[0]);
                        int min = Integer.parseInt(values[1]);
                        //不能设置定时时长为0
                        if (hour == 0 && min == 0) {
                            // A 0 hour 0 minute confirmation is dropped silently, leaving the
                            // previous time and flag as they were.
                            return;
                        } else {
                            setTimeText(isOpen, hour, min);
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .build();
        // The listener reads the wheels from the built dialog, so it must be set after build() and
        // before decorateTimePicker shows the dialog.
        timePicker.setOnWheelSelectedListener(new WheelDataSource.OnWheelSelectedListener() {
            @Override
            public void onWheelSelected(int position, int positionValue, String value) {
                ArrayList<WheelPicker> wheelViewList = timePicker.getWheelPickers();

                //当定时时长选择为0小时0分钟时将分钟改为1分钟
                WheelPicker wheelPickerHour = wheelViewList.get(0);
                WheelPicker wheelPickerMin = wheelViewList.get(1);
                // When both wheels rest on their first position, the minute wheel is pushed to its
                // second position. This keeps the picker off the zero time that onConfirm would
                // ignore.
                if (wheelPickerHour.getCurrentItemPosition() == 0 && wheelPickerMin.getCurrentItemPosition() == 0) {
                    wheelPickerMin.setSelectedItemPosition(1);
                }
            }
        });
        // The open and close pickers share this single dialog path. The isOpen flag captured by
        // the listeners decides which fields onConfirm writes.
        decorateTimePicker(timePicker);
    }


    /**
     * 设置开始时间或结束时间的文本
     */
    private void setTimeText(boolean isOpen, int hour, int min) {
        // Writing a time also marks it as set and swaps the "set" prompt for the clear button,
        // which is how initData restores an edited rule.
        if (isOpen) {
            mIsStartTimeSet = true;
            mStartHour = hour;
            mStartMin = min;
            mSetStartTimeTv.setVisibility(View.GONE);
            mClearStartTimeTv.setVisibility(View.VISIBLE);
            mStartTimeTv.setVisibility(View.VISIBLE);
            // Zero parts are left out. For example, 1 hour 0 minutes shows only "1" plus the hour
            // unit, and 0 hours 30 minutes shows "30" plus the minute unit. A 0:00 time from an
            // incoming rule leaves the text empty.
            mStartTimeTv.setText(new StringBuilder()
                    .append(mStartHour == 0 ? "" : String.valueOf(mStartHour) + getString(R.string.setting_time_unit_hour))
                    .append(mStartMin == 0 ? "" : String.valueOf(mStartMin) + getString(R.string.setting_time_unit_min))
                    .toString());
        } else {
            mIsEndTimeSet = true;
            mEndHour = hour;
            mEndMin = min;
            mSetEndTimeTv.setVisibility(View.GONE);
            mClearEndTimeTv.setVisibility(View.VISIBLE);
            mEndTimeTv.setVisibility(View.VISIBLE);
            mEndTimeTv.setText(new StringBuilder()
                    .append(mEndHour == 0 ? "" : String.valueOf(mEndHour) + getString(R.string.setting_time_unit_hour))
                    .append(mEndMin == 0 ? "" : String.valueOf(mEndMin) + getString(R.string.setting_time_unit_min))
                    .toString());
        }
    }

    /**
     * Both the time and repeat pickers pass through here. The dialog is styled and then shown, so
     * any listener must be attached before this call.
     */
    private void decorateTimePicker(WheelDataSource timePicker) {
        timePicker.getWindow().setBackgroundDrawableResource(R.drawable.bg_titlebar_round);
        timePicker.findViewById(R.id.time_picker_dialog_title_view).setBackgroundResource(R.drawable.bg_titlebar_round);
        ((WheelPicker) timePicker.findViewById(R.id.wheelpicker_hour))
                .setIndicatorColor(ContextCompat.getColor(this, R.color.divider_default));
        ((WheelPicker) timePicker.findViewById(R.id.wheelpicker_min))
                .setIndicatorColor(ContextCompat.getColor(this, R.color.divider_default));

        // The dialog can be dismissed by back or by touching outside. The onCancel bodies are
        // empty, so dismissing keeps the previous values.
        timePicker.setCancelable(true);
        timePicker.setCanceledOnTouchOutside(true);
        timePicker.showDialog();
    }


    /**
     * 设置重复选择
     */
    private void showRepeatPicker() {
        // A fresh list is made so indexOf in onConfirm maps the chosen name back to its position
        // in recordCountNames.
        final ArrayList<String> repeatList = new ArrayList<>(Arrays.asList(IpcAppSettings.recordCountNames));
        WheelDataSource repeatPicker = new WheelDataSource.Builder(this)
                .addWheel(repeatList, mRepeatIndex == -1 ? 0 : mRepeatIndex, false,
                        true)
                .addWheel(WheelDataSource.MINUTES, 0, false, false)
                .addWheel(WheelDataSource.EMPTY_DATA, 0, false, false)
                .setTitle(getString(R.string.work_mode_rule_cycle))
                .setOnConfirmListener(new WheelDataSource.OnConfirmListener() {
                    @Override
                    public void onConfirm(String... values) {
                        // Picking the first name stores -1, the same as having no repeat. Any
                        // other pick stores its index, for example 3 for the fourth name.
                        int index = repeatList.indexOf(values[0]);
                        if (index == 0) {
                            mRepeatIndex = -1;
                        } else {
                            mRepeatIndex = index;
                        }
                        showRepeatText(values[0]);
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .build();
        decorateTimePicker(repeatPicker);
    }

    /**
     * Unlike the time fields, this does not touch mRepeatIndex. Callers set it themselves before
     * showing the text.
     */
    private void showRepeatText(String s) {
        mSetRepeatTv.setVisibility(View.GONE);
        mClearRepeatTv.setVisibility(View.VISIBLE);
        mRepeatTv.setVisibility(View.VISIBLE);
        mRepeatTv.setText(s);
    }


    private void showUnsetTipsDialog() {
        // With the start time set, the missing one must be the close time, so the close tip is
        // shown. Otherwise the open tip is shown, which also covers both being unset.
        TipsDialog.newInstance(getString(mIsStartTimeSet ? R.string.device_timer_not_set_close_tip : R.string.device_timer_not_set_open_tip),
                null, false, false)
                .setButtonTextWithColor(2, getString(R.string.device_timer_continue_set), R.color.text_blue_dark)
                .setButtonTextWithColor(1, getString(R.string.device_timer_cancel_set), R.color.black_80)
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog tipsDialog) {
                        tipsDialog.dismiss();
                        // Button 1 abandons the edit by finishing with no result. Button 2 only
                        // closes the dialog so the user can keep editing.
                        if (which == 1) {
                            finish();
                        }
                    }
                })
                .show(getFragmentManager(), TipsDialog.TAG);
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit path (cancel, save, and leaving from the tips dialog) ends here, so the
        // view_bottom_out exit animation always matches the view_bottom_in entry.
        overridePendingTransition(0, R.anim.view_bottom_out);
    }


    /**
     * Starts a new-rule edit with request code 3. No rule extra is passed, so a save builds a
     * fresh bean from these ids.
     */
    public static void startForDevice(Fragment fragment, String deviceUuid, int deviceResourceId, int deviceAttrId) {
        Intent intent = new Intent(fragment.getActivity(), WorkModeSetCycleRuleActivity.class);
        intent.putExtra("device_uuid", deviceUuid);
        intent.putExtra("device_resource_id", deviceResourceId);
        intent.putExtra("device_attr_id", deviceAttrId);
        fragment.startActivityForResult(intent, 3);
        fragment.getActivity().overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    /**
     * Starts editing an existing rule with request code 4. The device ids are not passed, and the
     * rule's own ids are kept on save.
     */
    public static void startWithRule(Fragment fragment, SHDevTimerBean rule) {
        Intent intent = new Intent(fragment.getActivity(), WorkModeSetCycleRuleActivity.class);
        intent.putExtra("extra_work_mode_rule", rule);
        fragment.startActivityForResult(intent, 4);
        fragment.getActivity().overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }
}
