/*
 * Edits a timer mode of three rules, an all-day rule and two single-action rules painted on the
 * noon and night items, chosen by ruleUseType 0, 1 and 2. Each plain tap leaves enabled only the
 * rules of the tapped item's use type. An edit tap on a selected noon or night item opens a wheel
 * dialog that writes a new hour and minute straight into that rule's first action, with no
 * activity round trip. updateView repaints after each change and shows the reset link only while
 * timerRules differs from what resetDefaults builds.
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

public class MosquitoModeFragment extends ModeBaseFragment implements ModeTimeItemView.OnModeTimeItemClickListener, View.OnClickListener {

    private static final int MIN_MINUTE_POSITION = 1;
    /**
     * Hour strings for the noon and night defaults, read as hours[0] and hours[1].
     */
    private static final String[] hours = {"2", "8"};
    private ModeTimeItemView view24Hr;
    private ModeTimeItemView viewNoon;
    private ModeTimeItemView viewNight;
    private TextView resetView;

    @Override
    int getSceneType() {
        return 4;
    }

    private void initViews(View root) {
        view24Hr = (ModeTimeItemView) root.findViewById(R.id.mti_mode_mosquito_24_hr);
        viewNoon = (ModeTimeItemView) root.findViewById(R.id.mti_mode_mosquito_noon);
        viewNight = (ModeTimeItemView) root.findViewById(R.id.mti_mode_mosquito_night);
        view24Hr.setOnViewClickListener(this);
        viewNoon.setOnViewClickListener(this);
        viewNight.setOnViewClickListener(this);

        resetView = (TextView) root.findViewById(R.id.tv_reset_default);
        resetView.setOnClickListener(this);

        updateView();
    }

    @Override
    protected void resetDefaults() {
        defaultRules.clear();
        // All-day default: one action with value "1", the only default passed true as its second
        // argument. Its seventh argument is 4, the value getSceneType returns.
        SHDevTimerBean.SHDevTimerAction timerAction = new SHDevTimerBean.SHDevTimerAction(0, String.valueOf(1), "*", "*",
                "?", "*", "0", "0", "0");
        ArrayList<SHDevTimerBean.SHDevTimerAction> actions = new ArrayList<SHDevTimerBean.SHDevTimerAction>();
        actions.add(timerAction);
        SHDevTimerBean rule1 = new SHDevTimerBean("", true, deviceUuid, resourceId,
                attrId, 0, 4, true,
                1, 0, 1, actions);
        defaultRules.add(rule1);

        // Noon default: one value "0" action at hours[0], with empty strings where the all-day
        // action has "*" and "?", and 3, 1, 1 as the last three ints instead of 1, 0, 1. Its sixth
        // argument 1 is the use type compared for the noon item.
        SHDevTimerBean.SHDevTimerAction timerAction2 = new SHDevTimerBean.SHDevTimerAction(0, String.valueOf(0), "", "",
                "", "", hours[0], "0", "0");
        ArrayList<SHDevTimerBean.SHDevTimerAction> actions2 = new ArrayList<SHDevTimerBean.SHDevTimerAction>();
        actions2.add(timerAction2);
        SHDevTimerBean rule2 = new SHDevTimerBean("", false, deviceUuid, resourceId,
                attrId, 1, 4, true,
                3, 1, 1, actions2);
        defaultRules.add(rule2);

        // Night default, the same shape at hours[1], with 2 in the sixth argument.
        SHDevTimerBean.SHDevTimerAction timerAction3 = new SHDevTimerBean.SHDevTimerAction(0, String.valueOf(0), "", "",
                "", "", hours[1], "0", "0");
        ArrayList<SHDevTimerBean.SHDevTimerAction> actions3 = new ArrayList<SHDevTimerBean.SHDevTimerAction>();
        actions3.add(timerAction3);
        SHDevTimerBean rule3 = new SHDevTimerBean("", false, deviceUuid, resourceId,
                attrId, 2, 4, true,
                3, 1, 1, actions3);
        defaultRules.add(rule3);
    }

    @Override
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.mti_mode_mosquito_24_hr:
                // Every case is exclusive: the tapped use type is enabled and every other rule is
                // disabled, so no item toggles.
                for (SHDevTimerBean rule : timerRules) {
                    rule.enable = rule.ruleUseType == 0;
                }
                break;
            case R.id.mti_mode_mosquito_noon:

                for (SHDevTimerBean rule : timerRules) {
                    rule.enable = rule.ruleUseType == 1;
                }
                break;
            case R.id.mti_mode_mosquito_night:

                for (SHDevTimerBean rule : timerRules) {
                    rule.enable = rule.ruleUseType == 2;
                }
                break;
        }

        updateView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reset_default:
                setRules(null);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_mode_mosquito, container, false);
        initViews(ret);
        return ret;
    }

    @Override
    void updateView() {
        // The last rule of each use type decides that item's text and selection.
        for (SHDevTimerBean rule : timerRules) {
            if (rule.ruleUseType == 0) {
                view24Hr.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
                view24Hr.setSelected(rule.enable);
            } else if (rule.ruleUseType == 1) {
                viewNoon.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
                viewNoon.setSelected(rule.enable);
            } else if (rule.ruleUseType == 2) {
                viewNight.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
                viewNight.setSelected(rule.enable);
            }
        }

        // Hidden while every default has an equal rule in timerRules, by SHDevTimerBean.equals.
        resetView.setVisibility(timerRules.containsAll(defaultRules) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onEditClick(View view) {
        // An unselected item treats an edit tap as a selection tap. A selected 24 hr item falls to
        // default and does nothing.
        if (!view.isSelected()) {
            onItemClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.mti_mode_mosquito_night:
                showDurationPicker(findRuleByUse(2));
                break;
            case R.id.mti_mode_mosquito_noon:
                showDurationPicker(findRuleByUse(1));
                break;
            default:
               break;
        }
    }

    /**
     * First rule with the given use type, or null, which showDurationPicker turns into a silent
     * return.
     */
    private SHDevTimerBean findRuleByUse(int ruleUseType) {
        for (SHDevTimerBean rule : timerRules) {
            if (rule.ruleUseType == ruleUseType) {
                return rule;
            }
        }
        return null;
    }

    private void showDurationPicker(SHDevTimerBean rule) {
        if (rule == null || rule.devTimerActionList.size() == 0) {
            return;
        }

        // This is the action object held in the rule's list, so the confirm handler changes the
        // rule inside timerRules in place and needs no set call.
        final SHDevTimerBean.SHDevTimerAction timerAction = rule.devTimerActionList.get(0);
        // The hour and minute wheels start at the action's current values through
        // Integer.parseInt, so a non-numeric hour or minute throws NumberFormatException here. The
        // seconds wheel is added with both flags false.
        final WheelDataSource dialog = new WheelDataSource.Builder(getActivity())
                .addWheel(WheelDataSource.HOURS, Integer.parseInt(timerAction.hour), true, true,
                        getString(R.string.setting_time_unit_hour))
                .addWheel(WheelDataSource.MINUTES, Integer.parseInt(timerAction.minute), true, true,
                        getString(R.string.setting_time_unit_min))
                .addWheel(WheelDataSource.SECONDS, 0, false, false)
                .setTitle(getString(R.string.work_mode_charge_time_choose_duration))
                .setOnConfirmListener(new WheelDataSource.OnConfirmListener() {
                    @Override
                    public void onConfirm(String... values) {
                        // values[0] and values[1] follow the order the hour and minute wheels were
                        // added. A 0 h 0 min result is dropped and the rule keeps its old
                        // duration.
                        if (Integer.parseInt(values[0]) == 0 && Integer.parseInt(values[1]) == 0) {
                            return;
                        }
                        timerAction.hour = values[0];
                        timerAction.minute = values[1];
                        updateView();
                    }

                    @Override
                    public void onCancel() {

                    }
                }).build();
        dialog.setOnWheelSelectedListener(new WheelDataSource.OnWheelSelectedListener() {
            @Override
            public void onWheelSelected(int wheelId, int itemPos, String itemText) {
                // A duration of zero is not allowed
                ArrayList<WheelPicker> wheelPickers = dialog.getWheelPickers();
                // Whenever both wheels rest on their first item, the minute wheel moves to its
                // second, so the dialog cannot settle there. The check in onConfirm remains a
                // second guard.
                if (wheelPickers.get(0).getCurrentItemPosition() == 0 && wheelPickers.get(1).getCurrentItemPosition() == 0) {
                    wheelPickers.get(1).setSelectedItemPosition(1);
                }
            }
        });

        // Round title-bar background on the window and the title view, and the divider colour on
        // both pickers' indicators; these change looks only.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_titlebar_round);

        dialog.findViewById(R.id.time_picker_dialog_title_view)
                .setBackgroundResource(R.drawable.bg_titlebar_round);

        ((WheelPicker) dialog.findViewById(R.id.wheelpicker_hour)).setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.divider_default));

        ((WheelPicker) dialog.findViewById(R.id.wheelpicker_min)).setIndicatorColor(ContextCompat.getColor(getActivity(), R.color.divider_default));

        // Back or an outside tap closes the dialog, and since onCancel is empty the rule stays
        // unchanged.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.showDialog();
    }
}
