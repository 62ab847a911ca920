/*
 * Lets the user build a timer with a start time, an end time and optional repeat days for one
 * resource of a device, and submits it through the app context. onCreate reads the device uuid and
 * resource id from the intent, registers the event handler and picks the attribute id. Clicks then
 * open a wheel picker for either time or the week-repeat screen, and the clear buttons undo those
 * choices. saveTimer turns the choices into timer actions and sends the request. The result comes
 * back later through eventHandler, which matches the returned request id; the handler is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.jaltatia.ipc.ui.device.linkage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import base.common.util.ClickBinder;
import base.common.util.Logger;

import linkage.display.LinkageDisplayUtils;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.common.WheelDataSource;
import com.jaltatia.ipc.common.WheelPicker;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevAttrBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.ui.link.LinkWeekRepeatActivity;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

/**
 * Each of start and end keeps a "set" flag plus an hour and a minute. Its row shows either the
 * "set" prompt or the chosen value with a clear button, and the click and confirm paths always
 * switch the views and the flag together.
 */
public class DeviceTimerAddActivity extends BaseActivity {
    public static final String TAG = DeviceTimerAddActivity.class.getSimpleName();

    private static final int DEFAULT_HOUR = 12;

    private TitleBar titleBar;
    private String deviceUuid;
    private int resourceId;
    private int devAttrId;
    private SHAppContext shAppContext;
    private int addRequestId;
    private int startMinute;
    private int endHour;
    private boolean startTimeSet;
    private boolean endTimeSet;
    private int startHour;
    private int endMinute;
    private int weekBits;
    private TextView setStartTimeTv;
    private TextView startTimeTv;
    private TextView clearStartTimeTv;
    private TextView setEndTimeTv;
    private TextView endTimeTv;
    private TextView clearEndTimeTv;
    private TextView setRepeatTv;
    private TextView repeatTv;
    private TextView clearRepeatTv;
    /**
     * Kept for the activity's whole life. saveTimer overwrites its fields and replaces its action
     * list on every call, so a retry after a failed save sends a freshly built list rather than
     * appending to the old one.
     */
    private SHDevTimerBean timerBean = new SHDevTimerBean();

    /**
     * Opens the screen for a result with request code 10 and slides it in from the bottom; the
     * overridden finish plays the matching slide-out.
     */
    public static void start(Activity activity, String deviceUuid, int resourceId) {
        Intent intent = new Intent(activity, DeviceTimerAddActivity.class);
        intent.putExtra("device_uuid", deviceUuid);
        intent.putExtra("device_resource_id", resourceId);
        activity.startActivityForResult(intent, 10);
        activity.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_timer);
        deviceUuid = getIntent().getStringExtra("device_uuid");
        // Falls back to -1 when the extra is absent, and then no resource can match in the lookup
        // below.
        resourceId = getIntent().getIntExtra("device_resource_id", -1);
        shAppContext = (SHAppContext) appContext;
        shAppContext.registerEventListener(eventHandler);
        // The device is looked up by uuid. The loops find the resource whose id equals resourceId
        // and take the first attribute of type 0. Both loops stop at the first match, and
        // devAttrId stays 0 when nothing matches.
        SHDevBean dev = shAppContext.getDeviceByUuid(deviceUuid);
        Logger.i(TAG, "device: " + dev.toString());
        for (SHDevResourceBean resourceBean : dev.resList) {
            if (resourceBean.id == resourceId) {
                for (SHDevAttrBean attrBean : resourceBean.attrList) {
                    if (attrBean.attrType == 0) {
                        devAttrId = attrBean.attrId;
                        break;
                    }
                }
                break;
            }
        }
        initViews();
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.titlebar_device_timing_linkage);
        titleBar.getLeftIv().setVisibility(View.GONE);
        titleBar.setCenterText2(getString(R.string.device_linkage_timing_add));
        titleBar.setLeftText(getString(R.string.common_cancel), this);
        titleBar.setRightText(getString(R.string.common_save), this);
        ((TextView) titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_title_blue));
        clearStartTimeTv = (TextView) findViewById(R.id.clear_start_time_tv);
        clearEndTimeTv = (TextView) findViewById(R.id.clear_end_time_tv);
        clearRepeatTv = (TextView) findViewById(R.id.clear_repeat_tv);
        startTimeTv = (TextView) findViewById(R.id.start_time_tv);
        endTimeTv = (TextView) findViewById(R.id.end_time_tv);
        repeatTv = (TextView) findViewById(R.id.repeat_tv);
        setStartTimeTv = (TextView) findViewById(R.id.set_start_time_tv);
        setEndTimeTv = (TextView) findViewById(R.id.set_end_time_tv);
        setRepeatTv = (TextView) findViewById(R.id.set_repeat_tv);
        // The prompt view and the value view of each row lead to the same action in onClick, so
        // tapping an already chosen time reopens its picker.
        ClickBinder.bind(this, new View[]{clearStartTimeTv, clearEndTimeTv, clearRepeatTv,
                setStartTimeTv, setEndTimeTv, setRepeatTv, startTimeTv, endTimeTv, repeatTv});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shAppContext.unregisterEventListener(eventHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used when launching the week-repeat screen, is handled. The mask is
        // read from the extra and becomes 0 if it is missing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    weekBits = data.getIntExtra("LINKAGE_ARGS_WEEK_BITS", 0);
                    updateRepeatView();
                default:
                    break;
            }
        }
    }

    private void updateRepeatView() {
        // Only a nonzero mask changes the row. A returned 0 leaves the repeat views exactly as
        // they were, and clearing is done only by the clear button.
        if (weekBits > 0) {
            setRepeatTv.setVisibility(View.GONE);
            clearRepeatTv.setVisibility(View.VISIBLE);
            repeatTv.setVisibility(View.VISIBLE);
            repeatTv.setText(LinkageDisplayUtils.describeRepeat(this, weekBits, ""));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_tv:
                finish();
                break;
            case R.id.title_bar_right_tv:
                saveTimer();
                break;
            case R.id.start_time_tv:
            case R.id.set_start_time_tv:
                showTimePicker(true);
                break;
            case R.id.end_time_tv:
            case R.id.set_end_time_tv:
                showTimePicker(false);
                break;
            case R.id.repeat_tv:
            case R.id.set_repeat_tv:
                LinkWeekRepeatActivity.startForResult(this, weekBits, 1);
                break;
            case R.id.clear_start_time_tv:
                // Hour and minute go back to 0, so the next picker for this row opens at the
                // default hour 12 and minute 0.
                startTimeSet = false;
                startHour = startMinute = 0;
                startTimeTv.setText(null);
                setStartTimeTv.setVisibility(View.VISIBLE);
                clearStartTimeTv.setVisibility(View.GONE);
                break;
            case R.id.clear_end_time_tv:
                endTimeSet = false;
                endHour = endMinute = 0;
                endTimeTv.setText(null);
                setEndTimeTv.setVisibility(View.VISIBLE);
                clearEndTimeTv.setVisibility(View.GONE);
                break;
            case R.id.clear_repeat_tv:
                // A zero mask later makes saveTimer take the resetTimerDates path instead of
                // writing week days.
                weekBits = 0;
                repeatTv.setText(null);
                setRepeatTv.setVisibility(View.VISIBLE);
                clearRepeatTv.setVisibility(View.GONE);
                break;
            default:
                Logger.d(TAG, "onClick default process");
                break;
        }
    }

    private void saveTimer() {
        // Saving is refused only when neither time is set. Either one alone is enough and gives a
        // single action; with both, the list holds start then end.
        if (!endTimeSet && !startTimeSet) {
            showNotSetDialog();
            return;
        }
        showLoading(getString(R.string.common_saving));
        // Every save sends an empty name and an enabled timer bound to this device, resource and
        // attribute.
        timerBean.name = "";
        timerBean.enable = true;
        timerBean.devUuid = deviceUuid;
        timerBean.devResource = resourceId;
        timerBean.devAttrId = devAttrId;
        timerBean.devTimerActionList = new ArrayList<>();
        // Both actions use action 0 and second "0". The start action carries value "1" and the end
        // action carries value "0", and hour and minute are sent as decimal strings.
        if (startTimeSet) {
            SHDevTimerBean.SHDevTimerAction startTime = new SHDevTimerBean.SHDevTimerAction();
            startTime.action = 0;
            startTime.value = String.valueOf(1);
            startTime.hour = String.valueOf(startHour);
            startTime.minute = String.valueOf(startMinute);
            startTime.second = String.valueOf(0);
            timerBean.devTimerActionList.add(startTime);
        }
        if (endTimeSet) {
            SHDevTimerBean.SHDevTimerAction endTime = new SHDevTimerBean.SHDevTimerAction();
            endTime.action = 0;
            endTime.value = String.valueOf(0);
            endTime.hour = String.valueOf(endHour);
            endTime.minute = String.valueOf(endMinute);
            endTime.second = String.valueOf(0);
            timerBean.devTimerActionList.add(endTime);
        }
        // With no repeat days, the date fields are left to resetTimerDates. Otherwise every action
        // gets year and month "*", monthDay "?" and a weekDay list built from the mask.
        if (weekBits == 0) {
            LinkageDisplayUtils.resetTimerDates(timerBean);
        } else {
            for (SHDevTimerBean.SHDevTimerAction action : timerBean.devTimerActionList) {
                action.year = action.month = "*";
                action.monthDay = "?";
                // Bit 0 is Monday; Sunday (bit 6) is written as day 0
                StringBuilder builder = new StringBuilder();
                // Example: weekBits 0x41 has bits 0 and 6 set, which gives "1,0," and then "1,0"
                // once the trailing comma is removed. A full mask 0x7f, covering all seven days,
                // is written as "*" instead of the list.
                for (int i = 0; i < 7; i++) {
                    if ((weekBits >> i & 0x1) != 0) {
                        int dayOfWeek = i + 1;
                        if (dayOfWeek == 7) {
                            dayOfWeek = 0;
                        }
                        builder.append(dayOfWeek).append(",");
                    }
                }
                builder.delete(builder.length() - 1, builder.length());
                action.weekDay = weekBits == 0x7f ? "*" : builder.toString();
            }
        }
        // A negative id means the request was not sent, so the loading state is dropped and a
        // failure toast is shown. Otherwise the outcome waits for the event carrying this id.
        addRequestId = shAppContext.reqAddOrUpdateSHDevTimer(timerBean, true);
        if (addRequestId < 0) {
            dismissLoading();
            showToast(getString(R.string.common_add_fail));
        }
    }

    private void showNotSetDialog() {
        // Button 1 cancels the setup and leaves the screen, discarding the choices. Button 2 only
        // dismisses the dialog, so editing can continue.
        TipsDialog.newInstance(getString(R.string.device_timer_not_set_tip), null, false, false)
                .setButtonTextWithColor(2, getString(R.string.device_timer_continue_set), R.color.text_blue_dark)
                .setButtonTextWithColor(1, getString(R.string.device_timer_cancel_set), R.color.black_80)
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        switch (which) {
                            case 1:
                                finish();
                                break;
                            case 2:
                                break;
                        }
                    }
                }).show(getFragmentManager(), TipsDialog.TAG);
    }

    @Override
    public void finish() {
        super.finish();
        // Pairs the bottom-out exit with the bottom-in entry used by start, and it also applies to
        // finish calls made after a success and from the dialogs.
        overridePendingTransition(0, R.anim.view_bottom_out);
    }

    private void showTimePicker(final boolean isStart) {
        WheelDataSource.Builder builder = new WheelDataSource.Builder(this);
        // The picker opens at hour 12 unless this row already has a time. The minute uses the
        // stored value, which is 0 when the time was never set or was cleared.
        int dHour = DEFAULT_HOUR;
        if (isStart) {
            if (startTimeSet) {
                dHour = startHour;
            }
        } else {
            if (endTimeSet) {
                dHour = endHour;
            }
        }
        // The seconds wheel starts at 0 and is added with both flags false; saveTimer writes
        // second "0" whatever it shows.
        WheelDataSource dataSource = builder.addWheel(WheelDataSource.HOURS, dHour, true, true)
                .addWheel(WheelDataSource.MINUTES, isStart ? startMinute : endMinute, true, true)
                .addWheel(WheelDataSource.SECONDS, 0, false, false)
                .setTitle(isStart
                        ? getString(R.string.device_linkage_timing_start_time)
                        : getString(R.string.device_linkage_timing_end_time))
                .setOnConfirmListener(new WheelDataSource.OnConfirmListener() {
                    @Override
                    public void onConfirm(String... times) {
                        if (isStart) {
                            startTimeSet = true;
                            setStartTimeTv.setVisibility(View.GONE);
                            clearStartTimeTv.setVisibility(View.VISIBLE);
                            startTimeTv.setVisibility(View.VISIBLE);
                            startTimeTv.setText(String.format("", times[0], times[1]));
                            // The confirmed wheel values arrive as strings, hour first and minute
                            // second, and are parsed into the stored ints that saveTimer and the
                            // next picker use.
                            startHour = Integer.parseInt(times[0]);
                            startMinute = Integer.parseInt(times[1]);
                        } else {
                            endTimeSet = true;
                            setEndTimeTv.setVisibility(View.GONE);
                            clearEndTimeTv.setVisibility(View.VISIBLE);
                            endTimeTv.setVisibility(View.VISIBLE);
                            endTimeTv.setText(String.format("", times[0], times[1]));
                            endHour = Integer.parseInt(times[0]);
                            endMinute = Integer.parseInt(times[1]);
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .build();
        // Hides the dialog divider and recolors the hour and minute indicators. Back or an outside
        // tap dismisses the picker, and the empty onCancel leaves all state untouched.
        dataSource.findViewById(R.id.time_picker_dialog_divider_view).setVisibility(View.GONE);
        ((WheelPicker) dataSource.findViewById(R.id.wheelpicker_hour)).setIndicatorColor(ContextCompat.getColor(this, R.color.divider_default));
        ((WheelPicker) dataSource.findViewById(R.id.wheelpicker_min)).setIndicatorColor(ContextCompat.getColor(this, R.color.divider_default));
        dataSource.setCancelable(true);
        dataSource.setCanceledOnTouchOutside(true);
        dataSource.showDialog();
    }

    private IPCAppEvent.AppEventHandler eventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // Events for other request ids are ignored. param0 of 0 means success, which shows a
            // toast and closes the screen. Otherwise lparam is checked against the known codes,
            // and if none match, the message for param1 is shown.
            if (event.id == addRequestId) {
                dismissLoading();
                if (event.param0 == 0) {
                    showToast(getString(R.string.common_add_success));
                    finish();
                } else {
                    if (!handleAddError(event.lparam)) {
                        showToast(shAppContext.getErrorMessage(event.param1));
                    }
                }
            }
        }
    };

    /**
     * Returns true when the code got its own toast or dialog, false to let the caller show the
     * generic message. -40207 reports a full timer list. -20571 shows the device-offline dialog,
     * and -20506, -20507 and -58601 show the device-deleted dialog. Acknowledging either dialog
     * returns to MainActivity.
     */
    private boolean handleAddError(long errorCode) {
        if (errorCode == -40207L) {
            showToast(getString(R.string.device_timer_add_fail_for_list_full));
        } else if (errorCode == -20506L
                || errorCode == -20507L
                || errorCode == -58601L
                || errorCode == -20571L) {
            TipsDialog.newInstance(errorCode == -20571L ? getString(R.string.device_add_error_device_offline) : getString(R.string.device_add_error_device_deleted),
                    null, false, false)
                    .setButtonText(2, getString(R.string.common_known))
                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, TipsDialog dialog) {
                            dialog.dismiss();
                            MainActivity.startMain(DeviceTimerAddActivity.this);
                        }
                    }).show(getFragmentManager(), TipsDialog.TAG);
        } else {
            return false;
        }
        return true;
    }
}
