/*
 * Shows one timer rule whose hour and minute can be edited, along with a link that restores the
 * default rule. setRules in the base class fills timerRules. updateView writes the text of a rule
 * whose ruleUseType is 0 and shows the reset link only while the rules do not contain the
 * defaults. The picker edits the first action of the first rule in place, and the reset link calls
 * setRules(null). If setRules runs before the view exists, its updateView call is skipped, and
 * initViews calls updateView later.
 */
package com.jaltatia.ipc.ui.device.mode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltatia.ipc.common.WheelDataSource;
import com.jaltatia.ipc.common.WheelPicker;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.widget.ModeTimeItemView;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

import linkage.display.LinkageDisplayUtils;

public class WorkModeCustomFragment extends ModeBaseFragment implements ModeTimeItemView.OnModeTimeItemClickListener, View.OnClickListener {

    private static final String CHARGE_PROTECT_TYPE = "6";

    private static final int DEFAULT_VALUE = 1;

    private ModeTimeItemView       chargeItemView;
    private TextView               resetTextView;

    /**
     * Marks the single item as selected and calls updateView, so rules set before the view was
     * created are shown.
     */
    private void initViews(View rootView){
        chargeItemView = (ModeTimeItemView)rootView.findViewById(R.id.mti_mode_charge);
        chargeItemView.setOnViewClickListener(this);
        chargeItemView.setItemSelected(true);
        resetTextView = (TextView) rootView.findViewById(R.id.tv_reset_default);
        resetTextView.setOnClickListener(this);
        updateView();
    }

    @Override
    void updateView() {
        // Each matching rule overwrites the text, so when several rules have ruleUseType 0 the
        // last one is shown.
        for(SHDevTimerBean rule : timerRules){
            if(rule.ruleUseType == 0 && rule.devTimerActionList != null && rule.devTimerActionList.size() > 0){
                chargeItemView.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
            }
        }
        // containsAll compares with SHDevTimerBean.equals, so the link hides whenever every
        // default rule has an equal entry in timerRules, whatever else the list holds.
        resetTextView.setVisibility(timerRules.containsAll(defaultRules)? View.GONE : View.VISIBLE);
    }

    @Override
    protected void resetDefaults(){
        // Runs at the start of every setRules call, so the default rule is rebuilt with the
        // current deviceUuid, resourceId and attrId; init has to have been called first.
        defaultRules.clear();
        SHDevTimerBean.SHDevTimerAction action = new SHDevTimerBean.SHDevTimerAction(0,
                String.valueOf(0), "", "", "", "", CHARGE_PROTECT_TYPE, "0", "0");
        ArrayList<SHDevTimerBean.SHDevTimerAction> actionList = new ArrayList<>();
        actionList.add(action);
        SHDevTimerBean chargeProtectRule = new SHDevTimerBean("", true, deviceUuid, resourceId, attrId,
                0, 3,
                true, 3,
                DEFAULT_VALUE, DEFAULT_VALUE, actionList);
        defaultRules.add(chargeProtectRule);
    }

    private void showTimePicker() {
        // Needs timerRules to hold at least one rule with at least one action whose hour and
        // minute parse as integers. Confirmed values are written into that action object directly,
        // so updateView shows them without another setRules call.
        final SHDevTimerBean.SHDevTimerAction timerAction = timerRules.get(0).devTimerActionList.get(0);
        final WheelDataSource timePicker = new WheelDataSource.Builder(getActivity())
                .addWheel(WheelDataSource.HOURS, Integer.parseInt(timerAction.hour), true, true, getString(R.string.setting_time_unit_hour))
                .addWheel(WheelDataSource.MINUTES, Integer.parseInt(timerAction.minute), true, true, getString(R.string.setting_time_unit_min))
                .addWheel(WheelDataSource.SECONDS, 0, false, false)
                .setTitle(getString(R.string.work_mode_charge_time_choose_duration))
                .setOnConfirmListener(new WheelDataSource.OnConfirmListener() {
                    @Override
                    public void onConfirm(String... selectedItems) {
                        // a zero duration is not accepted
                        if (Integer.parseInt(selectedItems[0]) == 0 && Integer.parseInt(selectedItems[1]) == 0) {
                            return;
                        }
                        timerAction.hour = selectedItems[0];
                        timerAction.minute = selectedItems[1];
                        updateView();
                    }

                    @Override
                    public void onCancel() {}
                })
                .build();
        timePicker.setOnWheelSelectedListener(new WheelDataSource.OnWheelSelectedListener() {
            @Override
            public void onWheelSelected(int stateId, int selectId, String msg) {
                // keep the wheels from resting on 0 hours 0 minutes
                ArrayList<WheelPicker> pickers = timePicker.getWheelPickers();
                // This checks wheel positions, not values. When both the hour and minute wheels
                // rest on their first entry, the minute wheel moves to its second entry, so the
                // picker cannot stay on the first hour and first minute together.
                if (pickers.get(0).getCurrentItemPosition() == 0 && pickers.get(1).getCurrentItemPosition() == 0) {
                    pickers.get(1).setSelectedItemPosition(1);
                }
            }
        });
        timePicker.getWindow().setBackgroundDrawableResource(R.drawable.bg_titlebar_round);
        timePicker.findViewById(R.id.time_picker_dialog_title_view).setBackgroundResource(R.drawable.bg_titlebar_round);
        WheelPicker hourPicker = ((WheelPicker) timePicker.findViewById(R.id.wheelpicker_hour));
        hourPicker.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.divider_default));
        WheelPicker minutePicker = ((WheelPicker) timePicker.findViewById(R.id.wheelpicker_min));
        minutePicker.setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.divider_default));
        timePicker.setCancelable(true);
        timePicker.setCanceledOnTouchOutside(true);
        timePicker.showDialog();
    }

    @Override
    public void onItemClick(View view) {
        for(SHDevTimerBean rule : timerRules){
            // Enables every rule with ruleUseType 0, disables all the others, then redraws.
            rule.enable = rule.ruleUseType == 0;
        }
        updateView();
    }

    @Override
    public void onEditClick(View view) {
        showTimePicker();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_reset_default:
                // A null list makes setRules drop the current rules and copy the freshly built
                // defaults.
                setRules(null);
                break;
            default:
                break;
        }
    }

    @Override
    int getSceneType() {
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mode_charge_protect, container, false);
        initViews(contentView);
        return contentView;
    }
}
