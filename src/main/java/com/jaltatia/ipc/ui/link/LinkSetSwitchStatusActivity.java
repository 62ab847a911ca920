/*
 * Lets the user choose, for each attribute of a device's resType 0 resources, whether a linkage
 * action sets it to open, close or switch, and hands the edited action back to the caller. It
 * starts either from an existing LinkageActionBean or from a bare SHDevBean, and onCreate must run
 * loadActionData before initViews because the views read device and actionBean.
 * actionBean.listAttribute is the single model that the adapter reads and the view holders write
 * into as the user taps. On confirm, only enabled attributes are kept, and the action returns as
 * the activity result when at least one remains.
 */
package com.jaltatia.ipc.ui.link;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.common.util.Logger;

import com.jaltatia.ipc.common.AnimationSwitch;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.SHDevAttrBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class LinkSetSwitchStatusActivity extends BaseActivity {
    public static final String TAG = LinkSetSwitchStatusActivity.class.getSimpleName();

    private TitleBar titleBar;
    private RecyclerView recyclerView;
    private SwitchAttributeAdapter attributeAdapter;

    //input arguments
    private LinkageActionBean actionBean; //the action need to set.

    private SHDevBean device; //input device if there is no action set.

    /**
     * Confirm is enabled when there is exactly one attribute, or when at least one of several is
     * enabled. With an empty list the else branch finds nothing, so confirm stays disabled.
     */
    private void updateConfirmButton() {
        if (actionBean.listAttribute.size() == 1) {
            //the only attribute is always enable.
            titleBar.getRightText().setEnabled(true);
        } else {
            titleBar.getRightText().setEnabled(false);
            for (LinkageActionBean.ActionAttribute attr : actionBean.listAttribute) {
                if (attr.enable) {
                    titleBar.getRightText().setEnabled(true);
                    break;
                }
            }
        }
    }

    /**
     * The action extra is checked first. When only a device is passed, a fresh action is created
     * and bound to that device's uuid and deviceId.
     */
    private void loadActionData() {
        actionBean = (LinkageActionBean) getIntent().getSerializableExtra("LINKAGE_ARGS_SET_ACTION");
        if (actionBean != null) {
            device = ((SHAppContext) appContext).getDeviceByUuid(actionBean.uuid);
        } else {
            device = (SHDevBean) getIntent().getSerializableExtra("LINKAGE_ARGS_SET_STATUS");
            actionBean = new LinkageActionBean();
            actionBean.uuid = device.uuid;
            actionBean.devId = device.deviceId;
        }

        // Rebuilds the list from the device's resources rather than trusting the incoming one.
        // Entries in the incoming action that match no resType 0 attribute are dropped. For
        // example, resources 3 and 5 with one attribute each give two rows, and if the action
        // already held resource "5" with that attrId, row two becomes that stored entry, enabled
        // and keeping its value.
        ArrayList<LinkageActionBean.ActionAttribute> actionList = new ArrayList<>();
        for (SHDevResourceBean res : device.resList) {
            if (res.resType == 0) {
                for (SHDevAttrBean attr : res.attrList) {
                    // Default for a row not yet in the action: the open choice (iAction 0, value
                    // "1"), switched off.
                    LinkageActionBean.ActionAttribute aa = new LinkageActionBean.ActionAttribute();
                    aa.resource = String.valueOf(res.id);
                    aa.value = String.valueOf(1);
                    aa.iAttrId = attr.attrId;
                    aa.iAction = 0;
                    aa.enable = false;
                    // an attribute already set in the action replaces the default one
                    if (actionBean.listAttribute != null) {
                        for (LinkageActionBean.ActionAttribute operation : actionBean.listAttribute) {
                            // Matching compares the resource id as a string plus the attribute id.
                            // The loop does not break, so if several stored entries match, the
                            // last one wins.
                            if (operation.resource.equals(aa.resource)
                                    && operation.iAttrId == aa.iAttrId) {
                                aa = operation;
                                aa.enable = true;
                            }
                        }
                    }
                    actionList.add(aa);
                }
            }
        }
        actionBean.listAttribute = actionList;
        // A single row has no enable switch in the single-key layout, so it is turned on here to
        // make sure it is always sent.
        if (actionBean.listAttribute.size() == 1) {
            actionBean.listAttribute.get(0).enable = true;
        }
        Logger.log(TAG, "mLinkageActionBean : " + actionBean.toString());
    }

    private void initViews() {
        titleBar = (TitleBar) findViewById(R.id.title_bar_link_set_status);
        titleBar.getLeftIv().setVisibility(View.GONE);
        titleBar.setLeftText(getString(R.string.common_cancel), this);
        titleBar.setRightText(getString(R.string.common_confirm), this);
        titleBar.getLeftTv().setTextColor(getResources().getColorStateList(R.color.selector_link_text_black));
        ((TextView) titleBar.getRightText()).setTextColor(getResources().getColorStateList(R.color.selector_title_blue));
        // Needs device, so loadActionData must already have run.
        titleBar.setCenterText2(device.name);
        updateConfirmButton();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_link_set_status);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        attributeAdapter = new SwitchAttributeAdapter();
        recyclerView.setAdapter(attributeAdapter);
    }

    /**
     * Pairs the bottom-out animation with the bottom-in used by the start methods.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(0, R.anim.view_bottom_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left_tv:
                finish();
                break;
            // Filters the list in place, so the returned action holds only the enabled attributes.
            case R.id.title_bar_right_tv:
                ArrayList<LinkageActionBean.ActionAttribute> newAttrs = new ArrayList<>();
                for (LinkageActionBean.ActionAttribute aa : actionBean.listAttribute) {
                    if (aa.enable) {
                        newAttrs.add(aa);
                    }
                }
                actionBean.listAttribute.clear();
                actionBean.listAttribute.addAll(newAttrs);
                // If nothing is enabled, no result is set and the activity finishes anyway, so the
                // caller receives Android's default RESULT_CANCELED. The result carries the device
                // uuid under the same key that startWithDevice uses for the whole device.
                if (actionBean.listAttribute.size() > 0) {
                    setResult(Activity.RESULT_OK,
                            new Intent().putExtra("LINKAGE_ARGS_SET_STATUS", device.uuid)
                                    .putExtra("LINKAGE_ARGS_SET_ATTR", actionBean));
                }
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_set_status);
        loadActionData();
        initViews();
    }


    /**
     * Opens the editor on an existing action with request code 3; the result arrives in the
     * caller's onActivityResult.
     */
    public static void startWithAction(Activity context, LinkageActionBean action) {
        Intent intent = new Intent(context, LinkSetSwitchStatusActivity.class);
        intent.putExtra("LINKAGE_ARGS_SET_ACTION", action);
        context.startActivityForResult(intent, 3);
        context.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    /**
     * Opens the editor for a device that has no action yet, with the same request code 3.
     */
    public static void startWithDevice(Activity context, SHDevBean device) {
        Intent intent = new Intent(context, LinkSetSwitchStatusActivity.class);
        intent.putExtra("LINKAGE_ARGS_SET_STATUS", device);
        context.startActivityForResult(intent, 3);
        context.overridePendingTransition(R.anim.view_bottom_in, R.anim.fake_anim);
    }

    /**
     * The single layout is used when there is exactly one row and the multi layout otherwise, so
     * every holder is a MultiKeyViewHolder whenever there is more than one row.
     */
    class SwitchAttributeAdapter extends RecyclerView.Adapter<BaseAttributeViewHolder> {
        private static final int TYPE_SINGLE = 0;
        private static final int TYPE_MULTI = 1;

        @Override
        public BaseAttributeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_SINGLE) {
                return new SingleKeyViewHolder(inflater.inflate(R.layout.item_set_device_status_singlekey, parent, false));
            } else if (viewType == TYPE_MULTI) {
                return new MultiKeyViewHolder(inflater.inflate(R.layout.item_set_device_status_multikeys, parent, false));
            } else {
                return null;
            }
        }

        @Override
        public void onBindViewHolder(BaseAttributeViewHolder holder, int position) {
            // Replays the stored choice through the holder's click handler to show the right tick.
            // The handler also writes iAction and value back into the entry at the holder's layout
            // position, so an iAction 1 entry ends up with an empty value. Any value other than
            // "1" with iAction 0 shows as close.
            LinkageActionBean.ActionAttribute actionAttr = actionBean.listAttribute.get(position);
            if (actionAttr.iAction == 1) {
                holder.onClick(holder.layoutSwitch);
            } else {
                if (actionAttr.value.equals(String.valueOf(1))) {
                    holder.onClick(holder.layoutOpen);
                } else {
                    holder.onClick(holder.layoutClose);
                }
            }

            // This matches getItemViewType's rule exactly, so the cast below is safe. The label
            // takes position + 1, so the first row is numbered 1.
            if (actionBean.listAttribute.size() > 1) {
                MultiKeyViewHolder multiKeyViewHolder = (MultiKeyViewHolder) holder;
                multiKeyViewHolder.tvName.setText(String.format(getString(R.string.linkage_set_device_attr_status), position + 1));
                boolean enable = actionBean.listAttribute.get(position).enable;
                multiKeyViewHolder.switchView.animateSwitch(enable);
                multiKeyViewHolder.switchView.setSelected(enable);
                multiKeyViewHolder.layoutDetail.setVisibility(enable ? View.VISIBLE
                        : View.GONE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (getItemCount() == 1) {
                return TYPE_SINGLE;
            }
            return TYPE_MULTI;
        }

        @Override
        public int getItemCount() {
            if (actionBean != null && actionBean.listAttribute != null) {
                return actionBean.listAttribute.size();
            }
            return 0;
        }
    }

    /**
     * Three mutually exclusive choices per row, each backed by an icon of which exactly one is
     * left visible. The listeners are set to this, so a subclass override of onClick receives the
     * clicks.
     */
    abstract class BaseAttributeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View layoutOpen;
        View layoutClose;
        View layoutSwitch;
        ImageView ivOpen;
        ImageView ivClose;
        ImageView ivSwitch;

        public BaseAttributeViewHolder(View itemView) {
            super(itemView);
            layoutOpen = itemView.findViewById(R.id.layout_item_open);
            layoutClose = itemView.findViewById(R.id.layout_item_close);
            layoutSwitch = itemView.findViewById(R.id.layout_item_switch);
            ivOpen = (ImageView) itemView.findViewById(R.id.iv_item_select_open);
            ivClose = (ImageView) itemView.findViewById(R.id.iv_item_select_close);
            ivSwitch = (ImageView) itemView.findViewById(R.id.iv_item_select_switch);
            layoutOpen.setOnClickListener(this);
            layoutClose.setOnClickListener(this);
            layoutSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Open stores iAction 0 with value "1", close stores iAction 0 with value "0", and
                // switch stores iAction 1 with an empty value.
                case R.id.layout_item_open:
                    ivOpen.setVisibility(View.VISIBLE);
                    ivClose.setVisibility(View.GONE);
                    ivSwitch.setVisibility(View.GONE);
                    actionBean.listAttribute.get(getLayoutPosition()).iAction = 0;
                    actionBean.listAttribute.get(getLayoutPosition()).value =
                            String.valueOf(1);
                    break;
                case R.id.layout_item_close:
                    ivOpen.setVisibility(View.GONE);
                    ivClose.setVisibility(View.VISIBLE);
                    ivSwitch.setVisibility(View.GONE);
                    actionBean.listAttribute.get(getLayoutPosition()).iAction = 0;
                    actionBean.listAttribute.get(getLayoutPosition()).value =
                            String.valueOf(0);
                    break;
                case R.id.layout_item_switch:
                    ivOpen.setVisibility(View.GONE);
                    ivClose.setVisibility(View.GONE);
                    ivSwitch.setVisibility(View.VISIBLE);
                    actionBean.listAttribute.get(getLayoutPosition()).iAction = 1;
                    actionBean.listAttribute.get(getLayoutPosition()).value = "";
                    break;
                default:
                    Log.e(TAG, "onClick default process");
                    break;
            }
        }
    }

    class SingleKeyViewHolder extends BaseAttributeViewHolder {

        public SingleKeyViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Adds a per-row enable toggle that shows or hides the open/close/switch choices. Its onClick
     * forwards every other view id to the base handler.
     */
    class MultiKeyViewHolder extends BaseAttributeViewHolder implements View.OnClickListener {
        TextView tvName;
        AnimationSwitch switchView;
        View layoutDetail;

        public MultiKeyViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_item_name);
            switchView = (AnimationSwitch) itemView.findViewById(R.id.as_item_switch);
            layoutDetail = itemView.findViewById(R.id.layout_item_detail);
            switchView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.as_item_switch) {
                // Selection is flipped first, and the new state then drives the animation, the
                // detail visibility and the stored enable flag, so all three stay in step.
                switchView.setSelected(!switchView.isSelected());
                switchView.animateSwitch(switchView.isSelected());
                layoutDetail.setVisibility(switchView.isSelected() ? View.VISIBLE
                        : View.GONE);
                actionBean.listAttribute.get(getLayoutPosition()).enable = switchView.isSelected();
                // Confirm availability depends on every row's enable flag, so it is recomputed
                // after each toggle.
                updateConfirmButton();
            } else {
                super.onClick(v);
            }
        }
    }
}
