/*
 * Shows a fish-tank work mode as three fixed rows (all-day, oxygen pump and fill light), each
 * showing the rule in timerRules whose ruleUseType is 0, 1 or 2. Tapping a row enables the rules
 * of that use type and disables all others. Tapping the edit part of the selected pump or light
 * row opens the cycle or timer editor, and the result replaces that rule in place. resetDefaults
 * builds the reference rules that updateView compares against to show or hide the reset link.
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
import linkage.display.LinkageDisplayUtils;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class WorkModeFishtankFragment extends ModeBaseFragment implements ModeTimeItemView.OnModeTimeItemClickListener
        , View.OnClickListener{

    /**
     * Index 0 feeds the pump's on action and index 1 its off action.
     */
    private static final String[] DEFAULT_PUMP_MINUTES = {"30", "30"};
    /**
     * Index 0 feeds the light-on action and index 1 the light-off action.
     */
    private static final String[] DEFAULT_LIGHT_HOURS = {"6", "18"};

    /**
     * Index into timerRules of the rule sent for editing; a code 4 result replaces the rule at this
     * index.
     */
    private int editingIndex;

    /**
     * Rows for ruleUseType 0, 1 and 2; each row's selected state mirrors its rule's enable flag.
     */
    private ModeTimeItemView view24h;
    private ModeTimeItemView oxygenPumpView;
    private ModeTimeItemView fillLightView;
    private TextView resetDefaultView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_fishtank, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view24h = view.findViewById(R.id.mti_mode_fishtank_24_hr);
        oxygenPumpView = view.findViewById(R.id.mti_mode_fishtank_oxygen_pump);
        fillLightView = view.findViewById(R.id.mti_mode_fishtank_fill_light);

        view24h.setOnViewClickListener(this);
        oxygenPumpView.setOnViewClickListener(this);
        fillLightView.setOnViewClickListener(this);

        resetDefaultView = view.findViewById(R.id.tv_reset_default);
        resetDefaultView.setOnClickListener(this);

        // Runs last, because it needs all three rows and the reset link found first; the rows then
        // show timerRules as soon as the view exists.
        updateView();
    }

    /**
     * Rebuilds the three default rules in ruleUseType order: all-day, pump, then light.
     * refreshViews compares timerRules against these to decide whether reset is offered.
     */
    @Override
    protected void resetDefaults() {
        // Cleared first so that repeated calls do not pile up old defaults, since updateView's
        // containsAll check expects just these three.
        defaultRules.clear();
        SHDevTimerBean.SHDevTimerAction actionAllDay = new SHDevTimerBean.SHDevTimerAction(
                0,
                String.valueOf(1),
                "*",
                "*",
                "?",
                "*",
                "0",
                "0",
                "0");

        ArrayList<SHDevTimerBean.SHDevTimerAction> actions = new ArrayList<>();
        actions.add(actionAllDay);
        SHDevTimerBean rule24h = new SHDevTimerBean("", true, deviceUuid, resourceId, attrId, 0,
                2, true, 1, 0, 1, actions);
        defaultRules.add(rule24h);

        SHDevTimerBean.SHDevTimerAction actionOn = new SHDevTimerBean.SHDevTimerAction(
                0,
                String.valueOf(1),
                "",
                "",
                "",
                "",
                "0",
                DEFAULT_PUMP_MINUTES[0],
                "0");
        SHDevTimerBean.SHDevTimerAction actionOff = new SHDevTimerBean.SHDevTimerAction(
                0,
                String.valueOf(0),
                "",
                "",
                "",
                "",
                "0",
                DEFAULT_PUMP_MINUTES[1],
                "0");

        ArrayList<SHDevTimerBean.SHDevTimerAction> pumpActions = new ArrayList<>();
        pumpActions.add(actionOn);
        pumpActions.add(actionOff);
        SHDevTimerBean pump = new SHDevTimerBean("", false, deviceUuid, resourceId, attrId, 1,
                2, true, 2, -1, 2, pumpActions);
        defaultRules.add(pump);

        SHDevTimerBean.SHDevTimerAction actionLightOn = new SHDevTimerBean.SHDevTimerAction(
                0,
                String.valueOf(1),
                "*",
                "*",
                "?",
                "*",
                DEFAULT_LIGHT_HOURS[0],
                "0",
                "0");
        SHDevTimerBean.SHDevTimerAction actionLightOff = new SHDevTimerBean.SHDevTimerAction(
                0,
                String.valueOf(0),
                "*",
                "*",
                "?",
                "*",
                DEFAULT_LIGHT_HOURS[1],
                "0",
                "0");

        ArrayList<SHDevTimerBean.SHDevTimerAction> lightActions = new ArrayList<>();
        lightActions.add(actionLightOn);
        lightActions.add(actionLightOff);
        SHDevTimerBean light = new SHDevTimerBean("", false, deviceUuid, resourceId, attrId, 2,
                2, true, 1, 0, 2, lightActions);
        defaultRules.add(light);
    }

    @Override
    void updateView() {
        // If several rules share a ruleUseType, the last one in timerRules is what its view shows.
        for (SHDevTimerBean rule : timerRules) {
            if (rule.ruleUseType == 0) { // 0 代表：24小时默认规则；1 代表；氧气泵规则；  2代表：补光灯规则
                view24h.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
                view24h.setSelected(rule.enable);
            } else if (rule.ruleUseType == 1) {
                oxygenPumpView.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
                oxygenPumpView.setSelected(rule.enable);
            } else if (rule.ruleUseType == 2) {
                fillLightView.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
                fillLightView.setSelected(rule.enable);
            }
        }

        // 规则编辑情况下，显示 reset
        resetDefaultView.setVisibility(timerRules.containsAll(defaultRules) ? View.GONE : View.VISIBLE);
    }

    @Override
    int getSceneType() {
        return 2;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled editor leaves timerRules untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        SHDevTimerBean devTimerBean;
        switch (requestCode) {
            case 4:
                devTimerBean = (SHDevTimerBean) data.getSerializableExtra("extra_work_mode_rule");
                // The edited rule replaces the one at editingIndex in place, so timerRules keeps its
                // length and order.
                timerRules.set(editingIndex, devTimerBean);
                updateView();
                break;
        }
    }

    @Override
    public void onItemClick(View view) {
        // Each case enables only the rules whose ruleUseType matches the tapped row and disables
        // the rest; for example, after a tap on the pump row the use-type 0 and 2 rules are off
        // and the use-type 1 rule is on.
        switch (view.getId()) {
            case R.id.mti_mode_fishtank_24_hr:
                for (SHDevTimerBean rule : timerRules) {
                    rule.enable = rule.ruleUseType == 0;
                }
                break;
            case R.id.mti_mode_fishtank_oxygen_pump:
                for (SHDevTimerBean rule : timerRules) {
                    // Type-1 rules whose first action has weekDay "?" get their dates reset before
                    // the change; the all-day case skips this step.
                    if (rule.ruleType == 1 && rule.devTimerActionList.size() > 0 && rule.devTimerActionList.get(0).weekDay.equals("?")) {// timer
                        LinkageDisplayUtils.resetTimerDates(rule);
                    }
                    rule.enable = rule.ruleUseType == 1;
                }
                break;
            case R.id.mti_mode_fishtank_fill_light:
                for (SHDevTimerBean rule : timerRules) {
                    if (rule.ruleType == 1 && rule.devTimerActionList.size() > 0 && rule.devTimerActionList.get(0).weekDay.equals("?")) {// timer
                        LinkageDisplayUtils.resetTimerDates(rule);
                    }
                    rule.enable = rule.ruleUseType == 2;
                }
                break;
        }
        // Redraws the rows and recomputes whether the reset link is offered.
        updateView();
    }

    @Override
    public void onEditClick(View view) {
        // Tapping edit on an unselected row selects it instead of opening an editor.
        if (!view.isSelected()){
            onItemClick(view);
            return;
        }
        // The all-day row has no case here, so its edit part can only select it.
        switch (view.getId()) {
            case R.id.mti_mode_fishtank_oxygen_pump:
                // findRuleIndexByUseType returns the first match while updateView shows the last,
                // so the two differ only when a use type repeats.
                editingIndex = findRuleIndexByUseType(1);
                // -1 means no rule has this use type, so no editor opens.
                if (editingIndex != -1) {
                    WorkModeSetCycleRuleActivity.startWithRule(this, timerRules.get(editingIndex));
                }
                break;
            case R.id.mti_mode_fishtank_fill_light:
                editingIndex = findRuleIndexByUseType(2);
                if (editingIndex != -1) {
                    WorkModeSetTimerRuleActivity.startWithRule(this, timerRules.get(editingIndex));
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_reset_default) {
            setRules(null);
        }
    }

    /**
     * Linear scan that returns the first index whose ruleUseType matches, or -1 if none does.
     */
    private int findRuleIndexByUseType(int useType) {
        for (int i = 0; i < timerRules.size(); i++) {
            if (timerRules.get(i).ruleUseType == useType) {
                return i;
            }
        }
        return -1;
    }
}
