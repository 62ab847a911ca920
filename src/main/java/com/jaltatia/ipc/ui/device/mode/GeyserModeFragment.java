/*
 * Edits the geyser work mode as timer rules: an all-day rule and two timed rules, each painted on
 * one ModeTimeItemView chosen by its ruleUseType (0, 1 or 2). A plain tap changes the enable flags
 * in timerRules. An edit tap on a selected morning or evening item opens
 * WorkModeSetTimerRuleActivity, and onActivityResult puts the returned rule back at selectedIndex.
 * After each change updateView repaints the items and shows the reset link only while timerRules
 * differs from the defaults that resetDefaults builds.
 */
package com.jaltatia.ipc.ui.device.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.widget.ModeTimeItemView;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

import linkage.display.LinkageDisplayUtils;

public class GeyserModeFragment extends ModeBaseFragment implements ModeTimeItemView.OnModeTimeItemClickListener, View.OnClickListener {

    private static final int ALL_DAY_USE_TYPE = 0;

    /**
     * Only indices 2 to 5 are read, in resetDefaults, as the hour strings of the two timed
     * defaults: "7" and "10" for the first, "18" and "21" for the second.
     */
    private static String[] hours = {"0", "24", "7", "10", "18", "21"};

    private ModeTimeItemView view24Hr;

    private ModeTimeItemView viewMorning;

    private ModeTimeItemView viewEvening;

    private TextView resetView;

    /**
     * Position in timerRules of the rule sent to the editor. onEditClick sets it before the launch
     * and onActivityResult reads it back, so a result has to follow that launch.
     */
    private int selectedIndex;

    @Override
    int getSceneType() {
        return 1;
    }

    /**
     * Must run before any click can reach updateView, since updateView dereferences the fields
     * assigned here without null checks.
     */
    private void initViews(View root) {
        view24Hr = (ModeTimeItemView) root.findViewById(R.id.mti_mode_geyser_24_hr);
        viewMorning = (ModeTimeItemView) root.findViewById(R.id.mti_mode_geyser_morning);
        viewEvening = (ModeTimeItemView) root.findViewById(R.id.mti_mode_geyser_evening);
        view24Hr.setOnViewClickListener(this);
        viewMorning.setOnViewClickListener(this);
        viewEvening.setOnViewClickListener(this);

        resetView = (TextView) root.findViewById(R.id.tv_reset_default);
        resetView.setOnClickListener(this);

        updateView();
    }

    @Override
    protected void resetDefaults() {
        defaultRules.clear();
        // All-day default: one action with value "1" and "0" where the timed actions pass an hour
        // from hours. It is the only default built with true as its second argument.
        SHDevTimerBean.SHDevTimerAction timerAction = new SHDevTimerBean.SHDevTimerAction(0, String.valueOf(1), "*", "*",
                "?", "*", "0", "0", "0");
        ArrayList<SHDevTimerBean.SHDevTimerAction> actions = new ArrayList<SHDevTimerBean.SHDevTimerAction>();
        actions.add(timerAction);
        SHDevTimerBean rule1 = new SHDevTimerBean("", true, deviceUuid, resourceId,
                attrId, 0, 1, true,
                1, 0, 1, actions);
        defaultRules.add(rule1);

        // First timed default: a value "1" action at hours[2] and a value "0" action at hours[3].
        // Its sixth argument is 1, beside 0 for the all-day rule and 2 for the evening rule.
        SHDevTimerBean.SHDevTimerAction timerAction1Start = new SHDevTimerBean.SHDevTimerAction(0, String.valueOf(1), "*", "*",
                "?", "*", hours[2], "0", "0");
        SHDevTimerBean.SHDevTimerAction timerAction1End = new SHDevTimerBean.SHDevTimerAction(0, String.valueOf(0), "*", "*",
                "?", "*", hours[3], "0", "0");
        ArrayList<SHDevTimerBean.SHDevTimerAction> actions1 = new ArrayList<SHDevTimerBean.SHDevTimerAction>();
        actions1.add(timerAction1Start);
        actions1.add(timerAction1End);
        SHDevTimerBean rule2 = new SHDevTimerBean("", false, deviceUuid, resourceId,
                attrId, 1, 1, true,
                1, 0, 2, actions1);
        defaultRules.add(rule2);

        // Second timed default, the same shape at hours[4] and hours[5], with 2 in the sixth
        // argument.
        SHDevTimerBean.SHDevTimerAction timerAction2Start = new SHDevTimerBean.SHDevTimerAction(0, String.valueOf(1), "*", "*",
                "?", "*", hours[4], "0", "0");
        SHDevTimerBean.SHDevTimerAction timerAction2End = new SHDevTimerBean.SHDevTimerAction(0, String.valueOf(0), "*", "*",
                "?", "*", hours[5], "0", "0");
        ArrayList<SHDevTimerBean.SHDevTimerAction> actions2 = new ArrayList<SHDevTimerBean.SHDevTimerAction>();
        actions2.add(timerAction2Start);
        actions2.add(timerAction2End);
        SHDevTimerBean rule3 = new SHDevTimerBean("", false, deviceUuid, resourceId,
                attrId, 2, 1, true,
                1, 0, 2, actions2);
        defaultRules.add(rule3);
    }

    @Override
    public void onItemClick(View view) {
        switch (view.getId()) {
            case R.id.mti_mode_geyser_24_hr:
                // All-day is exclusive: only use type 0 stays enabled, so both timed rules are
                // switched off.
                for (SHDevTimerBean rule : timerRules) {
                    rule.enable = rule.ruleUseType == 0;
                }
                break;
            case R.id.mti_mode_geyser_morning:

                // Morning turns all-day off and toggles only the use type 1 rule, leaving the
                // evening rule as it was. With evening on and morning off, a tap gives both on,
                // and a second tap turns morning off again.
                for (SHDevTimerBean rule : timerRules) {
                    // Rules whose first action still has the "?" weekday placeholder are reset first
                    if (rule.ruleType == 1 && rule.devTimerActionList.size() > 0 && rule.devTimerActionList.get(0).weekDay.equals("?")) {
                        LinkageDisplayUtils.resetTimerDates(rule);
                    }
                    if (rule.ruleUseType == 0) {
                        rule.enable = false;
                    } else if (rule.ruleUseType == 1) {
                        rule.enable = !rule.enable;
                    }
                }
                break;
            case R.id.mti_mode_geyser_evening:

                // Same as the morning case with use type 2 toggled, so morning and evening can be
                // on together.
                for (SHDevTimerBean rule : timerRules) {
                    if (rule.ruleType == 1 && rule.devTimerActionList.size() > 0 && rule.devTimerActionList.get(0).weekDay.equals("?")) {
                        LinkageDisplayUtils.resetTimerDates(rule);
                    }
                    if (rule.ruleUseType == 0) {
                        rule.enable = false;
                    } else if (rule.ruleUseType == 2) {
                        rule.enable = !rule.enable;
                    }
                }
                break;
        }

        updateView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4 with RESULT_OK is handled. data is then dereferenced without a null
        // check, and the returned bean replaces the whole rule at selectedIndex.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4:
                    SHDevTimerBean devTimerBean = (SHDevTimerBean) data.getSerializableExtra("extra_work_mode_rule");
                    timerRules.set(selectedIndex, devTimerBean);
                    updateView();
                    break;
            }
        }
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
        View ret = inflater.inflate(R.layout.fragment_mode_geyser, container, false);
        initViews(ret);
        return ret;
    }

    @Override
    void updateView() {
        // If several rules share a use type, the last one in the list decides that item's text and
        // selection.
        for (SHDevTimerBean rule : timerRules) {
            if (rule.ruleUseType == 0) {
                view24Hr.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
                view24Hr.setSelected(rule.enable);
            } else if (rule.ruleUseType == 1) {
                viewMorning.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
                viewMorning.setSelected(rule.enable);
            } else if (rule.ruleUseType == 2) {
                viewEvening.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
                viewEvening.setSelected(rule.enable);
            }
        }

        // Hidden while every default has an equal rule in timerRules, as judged by
        // SHDevTimerBean.equals; extra rules alone do not show the link.
        resetView.setVisibility(timerRules.containsAll(defaultRules) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onEditClick(View view) {
        // An edit tap on an unselected item acts as a plain tap, so only an already selected item
        // opens the editor.
        if (!view.isSelected()) {
            onItemClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.mti_mode_geyser_morning:
                selectedIndex = findRuleIndex(1);
                if (selectedIndex != -1) {
                    WorkModeSetTimerRuleActivity.startWithRuleAndType(this, timerRules.get(selectedIndex), 1);
                }
                break;
            case R.id.mti_mode_geyser_evening:
                selectedIndex = findRuleIndex(2);
                if (selectedIndex != -1) {
                    WorkModeSetTimerRuleActivity.startWithRuleAndType(this, timerRules.get(selectedIndex), 2);
                }
                break;
            // The all-day item has no editor, so edit taps on it are ignored once it is selected.
            default:

                break;
        }
    }

    /**
     * Returns the position of the first rule with the given use type, or -1, which onEditClick
     * treats as nothing to edit.
     */
    private int findRuleIndex(int ruleUseType) {
        for (int i = 0; i < timerRules.size(); i++) {
            if (timerRules.get(i).ruleUseType == ruleUseType) {
                return i;
            }
        }
        return -1;
    }
}
