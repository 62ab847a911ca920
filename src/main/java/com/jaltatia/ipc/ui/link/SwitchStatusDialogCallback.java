/*
 * Fills the switch-status dialog for one action row and resource. It finds the existing attribute
 * for that resource, marks the matching option, titles the dialog with the resource name and wires
 * the four option listeners. The listeners share one attributeIndex array, so they all act on the
 * attribute found here, or append a new one when none was found.
 */
package com.jaltatia.ipc.ui.link;

import android.view.View;

import base.common.util.Logger;

import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.ui.common.CommonDialog;
import com.jaltatia.ipc.ui.common.CommonDialogBuilder;
import com.jaltatia.ipc.ui.common.DialogViewHolder;
import com.jaltatia.ipc.ui.common.DialogViewListener;
import com.jaltatia.tphome.R;

import linkage.display.LinkageDisplayUtils;

class SwitchStatusDialogCallback implements DialogViewListener {
    final LinkAddOrEditActivity activity;
    final int position;
    final int resourceId;
    final CommonDialogBuilder builder;

    SwitchStatusDialogCallback(LinkAddOrEditActivity activity, int position, int resourceId, CommonDialogBuilder builder) {
        this.activity = activity;
        this.position = position;
        this.resourceId = resourceId;
        this.builder = builder;
    }

    @Override
    public void convertView(DialogViewHolder holder, CommonDialog dialog) {

        // position indexes both selectedUuids and detailItems, which the activity keeps aligned,
        // so the device and action belong to the same row. The device must be in deviceList, since
        // it is dereferenced below.
        SHDevBean dev = LinkageDisplayUtils.findDeviceByUuid(activity.selectedUuids.get(position), activity.deviceList);
        LinkageActionBean linkageAction = activity.detailItems.get(position).linkageAction;
        Logger.debug(LinkAddOrEditActivity.TAG, "showSetActionStatusDialog position: " + position + "\nresource id: " + resourceId + "\ndevice: " + dev.toString() + "\naction:" + linkageAction.toString());

        // Stays -1 when no attribute uses this resource; the listeners then append a new
        // attribute.
        int[] attributeIndex = {-1};
        // 查找原有的开关属性，选中对应项
        for (int j = 0; j < linkageAction.listAttribute.size(); j++) {
            LinkageActionBean.ActionAttribute attrNode = linkageAction.listAttribute.get(j);
            if (attrNode.resource.equals(String.valueOf(resourceId))) {
                attributeIndex[0] = j;
                // Only an enabled attribute hides the not-set mark. iAction 1 shows toggle;
                // iAction 0 shows on for value "1" and off for value "0".
                if (attrNode.enable) {
                    holder.getConvertView().findViewById(R.id.iv_switch_no_set).setVisibility(View.GONE);
                    if (attrNode.iAction == 1) {
                        holder.getConvertView().findViewById(R.id.iv_switch_toggle).setVisibility(View.VISIBLE);
                    } else if (attrNode.iAction == 0) {
                        if (attrNode.value.equals(String.valueOf(1))) {
                            holder.getConvertView().findViewById(R.id.iv_switch_on).setVisibility(View.VISIBLE);
                        } else if (attrNode.value.equals(String.valueOf(0))) {
                            holder.getConvertView().findViewById(R.id.iv_switch_off).setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Only the first attribute for this resource is considered.
                break;
            }
        }

        TitleBar titleBar = holder.getConvertView().findViewById(R.id.titlebar_set_switch_status);
        titleBar.getLeftIv().setVisibility(View.GONE);
        titleBar.setCenterText(dev.getResName(resourceId));
        titleBar.setBackgroundResource(R.drawable.bg_titlebar_round);
        holder.setOnClickListener(R.id.layout_switch_no_set, new SwitchNoSetClickListener(this, dev, attributeIndex));
        holder.setOnClickListener(R.id.layout_switch_on, new SwitchOnClickListener(this, dev, attributeIndex));
        holder.setOnClickListener(R.id.layout_switch_off, new SwitchOffClickListener(this, dev, attributeIndex));
        holder.setOnClickListener(R.id.layout_switch_toggle, new SwitchToggleClickListener(this, dev, attributeIndex));
    }
}
