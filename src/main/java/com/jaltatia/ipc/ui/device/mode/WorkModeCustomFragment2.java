/*
 * Shows the device's custom work-mode rules in a RecyclerView: a header row with add and clear-all
 * links, then one group row per rule type, each followed by that type's rules. RuleAdapter builds
 * its groups from the shared timerRules once; after that, groups is the working copy that adds,
 * edits, toggles and deletes change. getRules flattens groups back into timerRules with fresh
 * ruleUseType numbers. Adding and editing go through rule-setting activities whose results come
 * back to onActivityResult. Every adapter change notification enables or disables the host
 * WorkModeActivity's save action according to whether any group remains.
 */
package com.jaltatia.ipc.ui.device.mode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.ExpandableRuleAdapter;
import com.jaltatia.ipc.common.HolderAdapter;
import com.jaltatia.ipc.entity.SHDevTimerBean;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DeleteItemPopup;
import com.jaltatia.ipc.widget.AddSceneRulePopup;
import com.jaltatia.ipc.widget.ModeTimeItemView;
import linkage.display.LinkageDisplayUtils;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the custom work-mode rules grouped by rule type below a header row, and writes them back
 * to timerRules in display order through getRules.
 */
public class WorkModeCustomFragment2 extends ModeBaseFragment implements View.OnClickListener,
        PopupWindow.OnDismissListener {

    private static final String TAG = WorkModeCustomFragment2.class.getSimpleName();

    /**
     * Upper bound checked when the add-rule link is tapped; onClick describes how rows are counted
     * against it.
     */
    private static final int MAX_RULE_NUM = 10;

    /**
     * Shown in place of the list when there are no rules; set in initViews, after an add and after
     * clear-all.
     */
    private View emptyView;
    /**
     * Created in initViews and null until then, which onHiddenChanged, getRules, updateView and
     * the header binding all check for.
     */
    private RuleAdapter ruleAdapter;
    private RecyclerView recyclerView;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on the list, used to place the delete popup
     * where the long press began.
     */
    private float touchRawX;
    private float touchRawY;

    /**
     * True while a delete popup is open; the list's touch listener then intercepts touches so rows
     * ignore them, and onDismiss clears it.
     */
    private boolean isPopupShowing;

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View addRuleView;
        View clearAllView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            addRuleView = itemView.findViewById(R.id.ll_add_rule);
            clearAllView = itemView.findViewById(R.id.tv_clear_all);
        }
    }

    static class GroupViewHolder extends ExpandableRuleAdapter.GroupViewHolderBase {

        TextView nameText;

        GroupViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.listitem_mode_type_name_tv);
        }
    }

    /**
     * Holds one rule type's rules; getChildCount reports all of them and isCollapsed is always
     * false, so every group is treated as expanded.
     */
    static class RuleGroup implements ExpandableRuleAdapter.ExpandableGroup {
        List<SHDevTimerBean> rules;
        int ruleType;

        RuleGroup(List<SHDevTimerBean> rules, int ruleType) {
            this.rules = rules;
            this.ruleType = ruleType;
        }

        @Override
        public int getChildCount() {
            return rules.size();
        }

        @Override
        public boolean isCollapsed() {
            return false;
        }
    }

    static class RuleViewHolder extends RecyclerView.ViewHolder {
        ModeTimeItemView timeView;

        RuleViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.mtiv_mode_rule_custom);
        }
    }

    /**
     * Flat rows are laid out as a group row followed by its children, so a child sits at
     * getGroupAdapterPosition(group) + childIndex + 1; a group row at flat position 1 with two
     * rules puts them at 2 and 3.
     */
    class RuleAdapter extends ExpandableRuleAdapter<RuleGroup, GroupViewHolder, RuleViewHolder> {

        /**
         * Position of the rule sent to an edit activity, stored by onEditClick and read by
         * replaceEditedRule when the edit result arrives.
         */
        int editGroupIndex;
        int editChildIndex;

        /**
         * Working list of groups; getRules, the header binding and the save state all read it, and
         * clear-all empties it.
         */
        List<RuleGroup> groups = new ArrayList<>();

        /**
         * Every kind of change notification reports whether any group remains, so adds, deletes,
         * edits, toggles and clear-all all update the host's save action.
         */
        RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyParentRulesState(groups.size() > 0);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyParentRulesState(groups.size() > 0);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyParentRulesState(groups.size() > 0);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyParentRulesState(groups.size() > 0);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyParentRulesState(groups.size() > 0);
            }
        };

        {
            // rebuildGroups reads timerRules, so the adapter starts from timerRules as it stands when
            // initViews creates it.
            registerAdapterDataObserver(dataObserver);
            rebuildGroups();
        }

        /**
         * Removes one rule and reports the removed rows. If it was the group's last rule, the
         * group row just above it is removed as well. Example: with the group row at 3 and child 0
         * at 4, removing that only child removes 4, then 3, and the rebind range starts at 3.
         */
        void removeRule(int groupIndex, int childIndex) {
            groups.get(groupIndex).rules.remove(childIndex);
            int childFlatPosition = getGroupAdapterPosition(groupIndex) + childIndex + 1;
            notifyItemRemoved(childFlatPosition);

            if (groups.get(groupIndex).rules.size() == 0) {
                groupItems.remove(groups.get(groupIndex));
                groups.remove(groupIndex);
                childFlatPosition--;
                notifyItemRemoved(childFlatPosition);
            }
            // Rows from the removed position to the end are rebound because their listeners hold
            // the group and child index captured at bind time.
            notifyItemRangeChanged(childFlatPosition, getItemCount() - childFlatPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            unregisterAdapterDataObserver(dataObserver);
        }

        /**
         * Groups rules by ruleType. timerRules is sorted first, so each group keeps that sorted
         * order, but the groups themselves follow the HashMap's key iteration order, which this
         * code does not sort. Callers notify the adapter afterwards.
         */
        void rebuildGroups() {
            groups.clear();

            Collections.sort(timerRules);
            Map<String, List<SHDevTimerBean>> map = new HashMap<>();
            for (SHDevTimerBean rule : timerRules) {
                String ruleTypeStr = String.valueOf(rule.ruleType);
                if (!map.containsKey(ruleTypeStr)) {
                    map.put(ruleTypeStr, new ArrayList<>());
                }
                map.get(String.valueOf(rule.ruleType)).add(rule);
            }

            Set<String> keys = map.keySet();
            for (String key : keys) {
                RuleGroup group = new RuleGroup(map.get(key), Integer.parseInt(key));
                groupItems.add(group);
                groups.add(group);
            }
        }

        /**
         * Appends the rule to the existing group of its type. If there is none, it creates a new
         * group at the end and announces that group's row and its single rule row as the last two
         * items.
         */
        void addRule(SHDevTimerBean rule) {
            boolean added = false;
            for (RuleGroup group : groups) {
                if (group.ruleType == rule.ruleType) {
                    int posInFlat = getGroupAdapterPosition(indexOfGroup(group));
                    int insertPosFlat = posInFlat + group.rules.size() - 1;
                    group.rules.add(rule);
                    notifyItemInserted(insertPosFlat);
                    notifyItemRangeChanged(insertPosFlat, getItemCount() - insertPosFlat);
                    added = true;
                }
            }

            if (!added) {
                List<SHDevTimerBean> rules = new ArrayList<>();
                rules.add(rule);
                RuleGroup group = new RuleGroup(rules, rule.ruleType);
                groupItems.add(group);
                groups.add(group);
                notifyItemRangeInserted(getItemCount() - 2, 2);
                notifyItemRangeChanged(getItemCount() - 2, 2);
            }
        }

        /**
         * Sets the rule in place at the saved group and slot, so it stays in that group and only
         * that one row is rebound.
         */
        void replaceEditedRule(SHDevTimerBean rule) {
            groups.get(editGroupIndex).rules.set(editChildIndex, rule);
            notifyItemChanged(getGroupAdapterPosition(editGroupIndex) + editChildIndex + 1);
        }

        @Override
        public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_work_mode_custom_group, parent, false);
            return new GroupViewHolder(view);
        }

        @Override
        public RuleGroup getGroup(int position) {
            return groups.get(position);
        }

        @Override
        public RuleViewHolder onCreateChildViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_work_mode_custom_child, parent, false);
            return new RuleViewHolder(view);
        }

        @Override
        public void onBindGroupViewHolder(GroupViewHolder groupViewHolder, RuleGroup group, boolean isExpanded) {
            // Rule type 1 is labelled timing, 2 is labelled cycle, and any other value is labelled
            // countdown.
            groupViewHolder.nameText.setText(
                    group.ruleType == 1 ? R.string.work_mode_rule_timing :
                    (group.ruleType == 2 ? R.string.work_mode_rule_cycle : R.string.work_mode_rule_countdown));
        }

        @Override
        public void onBindChildViewHolder(RuleViewHolder ruleViewHolder, RuleGroup group, final int childIndexInGroup) {
            final SHDevTimerBean rule = group.rules.get(childIndexInGroup);
            ruleViewHolder.timeView.setTimeText(LinkageDisplayUtils.getTimerRuleText(getActivity(), rule));
            ruleViewHolder.timeView.setItemSelected(rule.enable);

            // A long press opens the delete popup for this rule; returning true consumes the press
            // so it does not also act as a click.
            ruleViewHolder.timeView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showDeleteDialog(view, indexOfGroup(group), childIndexInGroup);
                    return true;
                }
            });
            ruleViewHolder.timeView.setOnViewClickListener(new ModeTimeItemView.OnModeTimeItemClickListener() {
                @Override
                public void onEditClick(View view) {
                    // Tapping edit on a disabled rule acts like a tap on the row, enabling it,
                    // instead of opening an editor.
                    if (!rule.enable) {
                        onItemClick(view);
                        return;
                    }
                    // Read back by replaceEditedRule when an edit result reaches onActivityResult.
                    editGroupIndex = indexOfGroup(group);
                    editChildIndex = childIndexInGroup;
                    // The editor matches the group label: type 2 opens the cycle editor, 1 the
                    // timer editor, and any other type the countdown editor.
                    if (group.ruleType == 2) {
                        WorkModeSetCycleRuleActivity.startWithRule(WorkModeCustomFragment2.this, rule);
                    } else if (group.ruleType == 1) {
                        WorkModeSetTimerRuleActivity.startWithRule(WorkModeCustomFragment2.this, rule);
                    } else {
                        WorkModeSetCountdownRuleActivity.startForRule(WorkModeCustomFragment2.this, rule);
                    }
                }

                @Override
                public void onItemClick(View view) {
                    // A tap toggles the rule. A type-1 rule whose first action has weekDay "?" has
                    // its dates reset before the toggle; the size check keeps an empty action list
                    // from being indexed.
                    if (rule.ruleType == 1 && rule.devTimerActionList.size() > 0 && rule.devTimerActionList.get(0).weekDay.equals("?")) {
                        LinkageDisplayUtils.resetTimerDates(rule);
                    }
                    rule.enable = !rule.enable;
                    // Only this rule's row is rebound, at its group row plus its child index plus
                    // one.
                    notifyItemChanged(getGroupAdapterPosition(indexOfGroup(group)) + childIndexInGroup + 1);
                }
            });
        }
    }

    /**
     * Supplies the header row passed to setHeader; its clear-all link is hidden while there are no
     * groups.
     */
    class CustomHeaderProvider implements HolderAdapter {

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_mode_custom, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

            viewHolder.addRuleView.setOnClickListener(WorkModeCustomFragment2.this);
            viewHolder.clearAllView.setOnClickListener(WorkModeCustomFragment2.this);
            // Visibility is only recomputed on bind, so callers rebind item 0 after adding or
            // deleting a rule.
            viewHolder.clearAllView.setVisibility(ruleAdapter != null && ruleAdapter.groups.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mode_custom, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDismiss() {
        isPopupShowing = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The observer fires only on data changes, so the save state is pushed again whenever the
        // fragment becomes visible.
        if (!hidden) {
            boolean atLeastOneRule = ruleAdapter != null && ruleAdapter.groups.size() > 0;
            notifyParentRulesState(atLeastOneRule);
        }
    }

    /**
     * Renumbers ruleUseType in display order across all groups. For example, groups of 2 and 3
     * rules get 0, 1, 2, 3, 4. Without an adapter, timerRules is returned unchanged.
     */
    @Override
    protected ArrayList<SHDevTimerBean> getRules() {
        if (ruleAdapter != null) {
            timerRules.clear();
            int index = 0;
            for (RuleGroup group : ruleAdapter.groups) {
                for (SHDevTimerBean rule : group.rules) {
                    rule.ruleUseType = index;
                    timerRules.add(rule);
                    index++;
                }
            }
        }
        return timerRules;
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.ll_empty_view);

        recyclerView = view.findViewById(R.id.rv_work_mode_custom);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ruleAdapter = new RuleAdapter();
        ruleAdapter.setHeader(new CustomHeaderProvider());
        recyclerView.setAdapter(ruleAdapter);
        // The listener only records the press point and, while a popup is showing, claims the
        // gesture so that no row receives it; it never handles events itself.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    touchRawX = e.getRawX();
                    touchRawY = e.getRawY();
                }
                return isPopupShowing;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {}
        });

        // The empty view shows when timerRules is null or has no rules.
        emptyView.setVisibility(timerRules != null && timerRules.size() != 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    void updateView() {
        // Rebuilds groups from timerRules and then redraws every row, which also fires the
        // observer's onChanged.
        if (ruleAdapter != null) {
            ruleAdapter.rebuildGroups();
            ruleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor leaves the list unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        SHDevTimerBean devTimerBean;
        switch (requestCode) {
            // Code 3 appends a new rule, rebinds item 0 so the header shows clear-all, and hides
            // the empty view.
            case 3:
                devTimerBean = (SHDevTimerBean) data.getSerializableExtra("extra_work_mode_rule");
                ruleAdapter.addRule(devTimerBean);
                ruleAdapter.notifyItemChanged(0);
                emptyView.setVisibility(View.GONE);
                break;
            // Code 4 replaces the rule whose position onEditClick saved.
            case 4:
                devTimerBean = (SHDevTimerBean) data.getSerializableExtra("extra_work_mode_rule");
                ruleAdapter.replaceEditedRule(devTimerBean);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_add_rule:
                // Rows that are not group rows are counted against MAX_RULE_NUM; because the test
                // is >, the popup is refused only once that count is above 10.
                if (ruleAdapter.getItemCount() - ruleAdapter.getGroupCount() > MAX_RULE_NUM) {
                    ((BaseActivity) getActivity()).showToast(getString(R.string.work_mode_rule_exceed_max_num));
                    return;
                }

                AddSceneRulePopup popup = new AddSceneRulePopup((BaseActivity) getActivity(),
                        new AddSceneRulePopup.OnRuleTypeSelectListener() {
                            @Override
                            public void onRuleTypeSelected(CommonDialogBuilder builder, int which) {
                                builder.dismiss();
                                // Choice 3 opens the countdown editor for a new rule, 1 the timer
                                // editor, and any other value the cycle editor.
                                if (which == 3) {
                                    WorkModeSetCountdownRuleActivity.start(WorkModeCustomFragment2.this,
                                            deviceUuid, resourceId, attrId);
                                } else if (which == 1) {
                                    WorkModeSetTimerRuleActivity.startWithDevice(WorkModeCustomFragment2.this,
                                            deviceUuid, resourceId, attrId);
                                } else {
                                    WorkModeSetCycleRuleActivity.startForDevice(WorkModeCustomFragment2.this,
                                            deviceUuid, resourceId, attrId);
                                }
                            }
                        });
                popup.show();

                break;
            case R.id.tv_clear_all:
                // timerRules and groups are both cleared so that getRules and the header agree that
                // no rules remain.
                timerRules.clear();
                ruleAdapter.groups.clear();
                ruleAdapter.notifyDataSetChanged();

                emptyView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * groupIndex and childIndex are fixed at the moment of the long press, and the popup is
     * anchored at the press point recorded by the touch listener.
     */
    private void showDeleteDialog(final View view, final int groupIndex, final int childIndex) {
        isPopupShowing = true;
        final DeleteItemPopup popup = new DeleteItemPopup(getActivity(), R.layout.dialog_delete_item,
                view, (int) touchRawX, (int) touchRawY);
        popup.setOnDismissListener(WorkModeCustomFragment2.this);
        popup.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The header rebind happens on the next layout, after removeRule has updated
                // groups, so clear-all reflects the state after removal.
                ruleAdapter.notifyItemChanged(0);
                ruleAdapter.removeRule(groupIndex, childIndex);
            }
        });
    }

    /**
     * Does nothing when the host is not a WorkModeActivity.
     */
    private void notifyParentRulesState(boolean atLeastOneRule) {
        if (getActivity() instanceof WorkModeActivity) {
            ((WorkModeActivity) getActivity()).setSaveEnabled(atLeastOneRule);
        }
    }

    @Override
    int getSceneType() {
        return 0;
    }
}
