/*
 * Drives a RecyclerView that edits one linkage rule. Row 0 is the "if" title, row 1 shows the
 * trigger described by ifBean, and row 2 is the "then" title. Rows from 3 on show one action item
 * each, or a single add row when there are none. Item index i lives at adapter position i + 3, and
 * the mutators and the device click listeners convert with that offset. Device rows look up their
 * device by uuid in the devices list and render its key resources, configured actions and fail
 * marks. Clicks are forwarded to the ActionListener, and binding row 1 also recomputes the text
 * that getIfSummary returns.
 */
package app.linkage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import base.common.util.AppUtils;

import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.entity.linkage.LinkageDetailItemBean;
import com.jaltatia.ipc.entity.linkage.LinkageIfBean;
import com.jaltatia.ipc.widget.SHDeviceIconView;
import com.jaltatia.ipc.widget.linkage.SingleSettingItemView;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.List;

import linkage.display.LinkageDisplayUtils;

/**
 * 管理联动创建或编辑 recyclerview
 */
public class LinkageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types of the fixed rows: the if title at position 0 uses TYPE_GROUP_HEADER and the
     * trigger at position 1 uses TYPE_IF; the then title at position 2 uses TYPE_THEN_HEADER.
     */
    public static final int TYPE_GROUP_HEADER = 100;
    public static final int TYPE_IF           = 101;

    public static final int TYPE_THEN_HEADER = 102;
    /**
     * TYPE_DEVICE covers every row from position 3 on while items is non-empty; TYPE_ADD is used
     * only for the single placeholder row at position 3 when items is empty.
     */
    public static final int TYPE_DEVICE      = 103;
    public static final int TYPE_ADD         = 104;

    private Context           context;
    /**
     * Null means no trigger has been chosen yet, and binding row 1 then shows only the
     * select-trigger prompt. The trigger option click listeners read this field when clicked, not
     * when they were created.
     */
    private LinkageIfBean     ifBean;
    /**
     * Written only while row 1 is bound. getIfSummary therefore returns null until that row has
     * been bound once, and after that it returns the text from the latest binding.
     */
    private String            ifSummary;  // 联动 if details
    /**
     * Lookup table for both the trigger row and the action rows, searched by uuid through
     * LinkageDisplayUtils.findDeviceByUuid.
     */
    private ArrayList<SHDevBean> devices;
    /**
     * Action items in display order; entry i is shown at adapter position i + 3.
     */
    private List<LinkageDetailItemBean> items = new ArrayList<>();

    private ActionListener    listener;
    /**
     * When true, key views without an action start in the selected state, and a device row with no
     * configured key shows its abnormal text.
     */
    private boolean           selectable;

    public LinkageDetailAdapter(Context context, ArrayList<SHDevBean> devices, LinkageIfBean ifBean, @NonNull ActionListener listener) {
        this.context = context;
        this.devices = devices;
        this.ifBean = ifBean;
        this.listener = listener;
    }

    public String getIfSummary() {
        return ifSummary;
    }

    /**
     * determine if items contain Device type
     */
    public boolean hasItems() {
        // True when at least one action item exists, whatever its device type.
        return items.size() > 0;
    }

    /**
     * pos is an item index, not an adapter position. Example with one item: removeItem(0) removes
     * row 3, and the list is then empty, so the count stays 4 and the add row is announced as
     * inserted at row 3.
     */
    public void removeItem(int pos) {
        items.remove(pos);
        notifyItemRemoved(pos + 3);
        if (items.size() == 0) {
            notifyItemInserted(getItemCount() - 1);
        }
        // Rebinds the then header so that its add-device text appears or disappears with the item
        // count.
        notifyItemRangeChanged(2, 1);
    }

    public void setDevices(ArrayList<SHDevBean> devices) {
        // Replaces the lookup list without notifying; rows show the new devices only after they
        // are rebound.
        this.devices = devices;
    }

    public void setSelectable(boolean selectable) {
        // No notification here either; the new mode shows on device rows only after they are
        // rebound.
        this.selectable = selectable;
    }

    public void refreshItem(int pos) {
        // Converts the item index to its adapter position before rebinding.
        notifyItemChanged(pos + 3);
    }

    public void setIfBean(LinkageIfBean ifBean) {
        this.ifBean = ifBean;
        // Only the trigger row is rebound, which also recomputes ifSummary.
        notifyItemChanged(1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Listeners are attached once per holder here. Positions are read with getAdapterPosition
        // at click time, so they stay correct after rows move.
        switch (viewType) {
            case TYPE_GROUP_HEADER:
                return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkage_create_group, parent, false));
            case TYPE_IF:
                IfViewHolder holder = new IfViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_link_if, parent, false));
                // The prompt and the type area both report the trigger row's adapter position
                // through onItemClick.
                holder.selectTriggerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                });
                holder.ifTypeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                });
                // Option one reports the current trigger type through onIfTypeClick, and option
                // two through onIfOptionClick.
                holder.ifOptionOne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onIfTypeClick(ifBean.ifType);
                    }
                });
                holder.ifOptionTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onIfOptionClick(ifBean.ifType);
                    }
                });
                return holder;
            case TYPE_THEN_HEADER:
                // The then header reuses the group layout of the if header, but only this one
                // wires the add-device text, which is shown only while items exist.
                GroupViewHolder groupViewHolder = new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_linkage_create_group, parent, false));
                groupViewHolder.addDeviceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddActionClick();
                    }
                });
                return groupViewHolder;
            case TYPE_DEVICE:
                DeviceViewHolder deviceViewHolder = new DeviceViewHolder(inflater.inflate(R.layout.item_grid_device, parent, false));
                deviceViewHolder.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Subtracting 3 turns the adapter position into the item's index in items.
                        listener.onRemoveDevice(deviceViewHolder.getAdapterPosition() - 3);
                    }
                });
                // Binding sets each status view's tag to a resource id; a click passes that id on
                // together with the item index.
                for (SingleSettingItemView settingItemView : deviceViewHolder.lightStatusViews) {
                    settingItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDeviceOptionClick(deviceViewHolder.getAdapterPosition() - 3, (int) v.getTag());
                        }
                    });
                }
                return deviceViewHolder;
            case TYPE_ADD:
                // The whole add row starts adding an action, the same callback as the header's
                // add-device text.
                AddViewHolder addViewHolder = new AddViewHolder(inflater.inflate(R.layout.item_grid_create_link_add, parent, false));
                addViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddActionClick();
                    }
                });
                return addViewHolder;
            default:
        }
        // Any other view type yields null.
        return null;
    }

    /**
     * Null or empty input returns without any change or notification. The parameter shadows the
     * field, so the plain items.size() below counts only the added entries.
     */
    public void addItems(List<LinkageDetailItemBean> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        // While the list is empty, the add placeholder occupies row 3. It is announced as removed
        // first, so the insert that follows starts at row 3.
        if (this.items.size() == 0) {
            notifyItemRemoved(getItemCount() - 1);
        }

        this.items.addAll(items);
        // Example: with two existing items and three added, the count becomes 8, and rows 5 to 7
        // are announced as inserted.
        notifyItemRangeInserted(getItemCount() - items.size(), items.size());
        notifyItemRangeChanged(2, 1);
    }

    /**
     * Same placeholder handling as addItems, for a single item; a null item is ignored.
     */
    public void addItem(LinkageDetailItemBean linkageDetailItemBean) {
        if (linkageDetailItemBean == null) {
            return;
        }
        if (this.items.size() == 0) {
            notifyItemRemoved(getItemCount() - 1);
        }

        this.items.add(linkageDetailItemBean);
        // The new item is always the last row.
        notifyItemInserted(getItemCount() - 1);
        notifyItemRangeChanged(2, 1);
    }

    public void replaceItem(int index, LinkageDetailItemBean itemBean) {
        // index must refer to an existing item; List.set throws IndexOutOfBoundsException
        // otherwise.
        items.set(index, itemBean);
        notifyItemChanged(index + 3);
        notifyItemRangeChanged(2, 1);
    }

    public void setFailAction(LinkageActionBean failAction, int pos) {
        // Takes effect when the device row is rebound: keys whose resource appears in this fail
        // action get marked there.
        items.get(pos).failAction = failAction;
        notifyItemChanged(pos + 3);
    }


    @Override
    public int getItemCount() {
        // Three fixed rows, plus either the items or one add row. Example: 0 items give 4 rows,
        // and 2 items give 5.
        return (items.size() == 0 ? 1 : items.size()) + 3;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_GROUP_HEADER:
                ((GroupViewHolder) holder).titleText.setText(R.string.linkage_if);
                break;
            case TYPE_IF:
                IfViewHolder ifViewHolder = (IfViewHolder) holder;
                if (ifBean == null) {
                    // show selection text
                    ifViewHolder.selectTriggerText.setVisibility(View.VISIBLE);
                    ifViewHolder.ifAreaLayout.setVisibility(View.GONE);
                    break;
                }
                switch (ifBean.ifType) {
                    case 1: // timing
                        // A mask of 0 is treated below as a one-off trigger, and the next trigger
                        // date is shown for it.
                        int repeatMask = LinkageDisplayUtils.toRepeatMask(ifBean.ifRepeatType, ifBean.listIfDay);
                        StringBuilder stringBuilder = new StringBuilder();
                        // Builds the time as zero-padded HH:mm; iHour 7 and iMinute 5 give 07:05.
                        if (ifBean.iHour < 10) {
                            stringBuilder.append(0);
                        }
                        stringBuilder.append(ifBean.iHour);
                        stringBuilder.append(":");
                        if (ifBean.iMinute < 10) {
                            stringBuilder.append(0);
                        }
                        stringBuilder.append(ifBean.iMinute);

                        ifViewHolder.selectedTypeText.setText(context.getString(R.string.linkage_add_if_trigger_type_timing));
                        ifViewHolder.selectTriggerText.setVisibility(View.GONE);
                        ifViewHolder.ifAreaLayout.setVisibility(View.VISIBLE);
                        ifViewHolder.selectedIcon.setImageResource(R.drawable.time);
                        ifViewHolder.ifOptionLayout.setVisibility(View.VISIBLE);
                        ifViewHolder.ifOptionTwo.setVisibility(View.VISIBLE);
                        ifViewHolder.ifAbnormalText.setVisibility(View.GONE);
                        ifViewHolder.ifOptionOne.setTitle(context.getString(R.string.linkage_timing_trigger_time));
                        ifViewHolder.ifOptionOne.setSummary(stringBuilder);
                        ifViewHolder.ifOptionTwo.setTitle(context.getString(R.string.linkage_timing_repeat_time));
                        ifViewHolder.ifOptionTwo.setSummary(LinkageDisplayUtils.describeRepeat(context, repeatMask, ""));

                        // With no repeat, the summary is the next trigger date text, a space and
                        // the same HH:mm. Otherwise it joins the repeat description and the time,
                        // read back from the two option summaries, so those must be set first.
                        StringBuilder summaryBuilder = new StringBuilder();
                        if (repeatMask == 0) {
                            summaryBuilder.append(LinkageDisplayUtils.formatNextTriggerDateAt(context, ifBean.iHour, ifBean.iMinute))
                                          .append(" ");
                            if (ifBean.iHour < 10) {
                                summaryBuilder.append(0);
                            }
                            summaryBuilder.append(ifBean.iHour).append(":");
                            if (ifBean.iMinute < 10) {
                                summaryBuilder.append(0);
                            }
                            summaryBuilder.append(ifBean.iMinute);

                        } else {
                            summaryBuilder.append(ifViewHolder.ifOptionTwo.getSummary().toString()).append(" ").append(ifViewHolder.ifOptionOne.getSummary().toString());
                        }
                        ifSummary = summaryBuilder.toString();
                        break;
                    case 2: // device trigger
                        ArrayList<LinkageIfBean.IFAction> actions = ifBean.listIFAction;
                        // A device trigger with no action falls back to the same prompt as a
                        // missing ifBean.
                        if (actions == null || actions.size() == 0) {
                            // show selection text
                            ifViewHolder.selectTriggerText.setVisibility(View.VISIBLE);
                            ifViewHolder.ifAreaLayout.setVisibility(View.GONE);
                            break;
                        }
                        ifViewHolder.selectedTypeText.setText(context.getString(R.string.linkage_add_if_trigger_type_device));
                        ifViewHolder.selectTriggerText.setVisibility(View.GONE);
                        ifViewHolder.ifAreaLayout.setVisibility(View.VISIBLE);
                        ifViewHolder.selectedIcon.setImageResource(R.drawable.devicetouch);
                        ifViewHolder.ifOptionLayout.setVisibility(View.VISIBLE);
                        // Enabled, visibility and selection are reset because holders are reused,
                        // and a previous device binding may have hidden option two or changed its
                        // selection.
                        ifViewHolder.ifOptionOne.setEnabled(true);
                        ifViewHolder.ifOptionOne.setVisibility(View.VISIBLE);
                        ifViewHolder.ifOptionOne.setTitle(context.getString(R.string.linkage_device_choose_device));
                        ifViewHolder.ifOptionTwo.setEnabled(true);
                        ifViewHolder.ifOptionTwo.setVisibility(View.VISIBLE);
                        ifViewHolder.ifOptionTwo.setTitle(context.getString(R.string.linkage_device_choose_button));
                        ifViewHolder.ifAbnormalText.setVisibility(View.GONE);
                        ifViewHolder.ifOptionOne.setSelected(false);
                        ifViewHolder.ifOptionTwo.setSelected(false);
                        // Only the first trigger action is used: its uuid selects the device, and
                        // its resource string is compared against resource ids.
                        SHDevBean ifDevice = LinkageDisplayUtils.findDeviceByUuid(ifBean.listIFAction.get(0).uuid, devices);
                        String resName = "";
                        if (ifDevice != null) {
                            ifViewHolder.ifOptionTwo.setTitle(context.getString(R.string.linkage_select_trigger));
                            // 查找 resource 的名字
                            for (SHDevResourceBean shDevResourceBean : ifDevice.resList) {
                                // The first resType 1 resource whose id matches names the trigger
                                // key. If that resource is disabled, option two is selected and
                                // the not-free message is shown.
                                if ((shDevResourceBean.resType == 1 && String.valueOf(shDevResourceBean.id)
                                        .equals(ifBean.listIFAction.get(0).resource))) {
                                    resName = shDevResourceBean.name;
                                    if (!shDevResourceBean.enable) {
                                        ifViewHolder.ifOptionOne.setSelected(false);
                                        ifViewHolder.ifOptionTwo.setSelected(true);
                                        // 控制器选中，按键失能
                                        ifViewHolder.ifAbnormalText.setVisibility(View.VISIBLE);
                                        ifViewHolder.ifAbnormalText.setText(R.string.linkage_add_if_device_switch_not_free);
                                    }
                                    break;
                                }
                            }

                            ifViewHolder.ifOptionOne.setSummary(ifDevice.name);
                            // Type 14 devices show the sensor condition in option two; all others
                            // show the resource name.
                            if (ifDevice.type == 14) {
                                ifViewHolder.ifOptionTwo.setSummary(LinkageDisplayUtils.getSensorConditionText(context, ifDevice, ifBean));
                            } else {
                                ifViewHolder.ifOptionTwo.setSummary(resName);
                            }

                            // These checks run after the resource scan, so for an unknown-type or
                            // offline device their message replaces the not-free one, and option
                            // two is hidden.
                            if (ifDevice.type == -1) {
                                ifViewHolder.ifOptionOne.setSelected(true);
                                ifViewHolder.ifOptionTwo.setSelected(false);
                                ifViewHolder.ifOptionTwo.setVisibility(View.GONE);
                                ifViewHolder.ifAbnormalText.setVisibility(View.VISIBLE);
                                ifViewHolder.ifAbnormalText.setText(R.string.device_type_unknown_tips);
                            } else if (!ifDevice.isOnline()) {
                                ifViewHolder.ifOptionOne.setSelected(true);
                                ifViewHolder.ifOptionTwo.setSelected(false);
                                ifViewHolder.ifOptionTwo.setVisibility(View.GONE);
                                ifViewHolder.ifAbnormalText.setVisibility(View.VISIBLE);
                                ifViewHolder.ifAbnormalText.setText(R.string.linkage_add_if_device_offline);
                            }
                        } else {
                            // When the uuid is not in devices, option two is hidden and resName
                            // stays empty.
                            ifViewHolder.ifOptionTwo.setVisibility(View.GONE);
                        }

                        String ifSummary;
                        // For type 14, the summary repeats the sensor condition in option two.
                        // Otherwise it is the single-click text followed by the resource name,
                        // which is empty when no matching resource was found.
                        if (ifDevice != null && ifDevice.type == 14) {
                            ifSummary = ifViewHolder.ifOptionTwo.getSummary()
                                                 .toString();
                        } else {
                            ifSummary = context.getString(R.string.linkage_single_click_switch)
                                               .concat(resName);
                        }
                        // The local variable shadows the field, so the field is assigned
                        // explicitly.
                        this.ifSummary = ifSummary;
                        break;
                    case 0: // manual
                        ifViewHolder.selectTriggerText.setVisibility(View.GONE);
                        ifViewHolder.ifAreaLayout.setVisibility(View.VISIBLE);
                        ifViewHolder.selectedTypeText.setText(R.string.linkage_add_if_trigger_type_manual);
                        ifViewHolder.selectedIcon.setImageResource(R.drawable.mannual);
                        // A manual trigger has no options, so the whole option area is hidden.
                        ifViewHolder.ifOptionLayout.setVisibility(View.GONE);
                        this.ifSummary = context.getString(R.string.linkage_add_manual);
                        break;
                    default:
                }
                break;
            case TYPE_THEN_HEADER:
                GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
                groupViewHolder.titleText.setText(R.string.linkage_then);
                // With no items, the add row at position 3 stands in for this link.
                groupViewHolder.addDeviceText.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
                break;
            case TYPE_DEVICE:
                // Adapter position minus 3 gives the item index.
                LinkageDetailItemBean itemSpecBean = items.get(position - 3);
                SHDevBean shDevBean = LinkageDisplayUtils.findDeviceByUuid(itemSpecBean.uuid, devices);
                // If the item's uuid is not in devices, binding stops here and the holder keeps
                // the views it already had.
                if (shDevBean == null) {
                    return;
                }
                DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
                deviceViewHolder.nameText.setText(shDevBean.name);
                deviceViewHolder.homeNameText.setText(itemSpecBean.homeName);
                deviceViewHolder.roomNameText.setText(itemSpecBean.roomName);
                deviceViewHolder.removeIcon.setImageResource(R.drawable.delete_normal);

                LinkageDisplayUtils.setDeviceIcon(deviceViewHolder.deviceIcon, deviceViewHolder.sndDeviceIcon, shDevBean);
                // 设备在线
                if (shDevBean.isOnline() && shDevBean.type != -1) {
                    deviceViewHolder.offlineIcon.setVisibility(View.GONE);
                    deviceViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black_80));
                    deviceViewHolder.homeNameText.setTextColor(ContextCompat.getColor(context, R.color.black_60));
                    deviceViewHolder.roomNameText.setTextColor(ContextCompat.getColor(context, R.color.black_60));
                    deviceViewHolder.areaSplitText.setTextColor(ContextCompat.getColor(context, R.color.black_60));
                    // All four status views are hidden first and then reshown one by one, so views
                    // left over from an earlier binding do not stay visible.
                    deviceViewHolder.lightStatusLayout.setVisibility(View.GONE);
                    for (SingleSettingItemView settingItemView : deviceViewHolder.lightStatusViews) {
                        settingItemView.setVisibility(View.GONE);
                    }
                    // resIndex counts resType 0 resources and is also the index of the status view
                    // each one fills. isKeySet records whether any of them has an enabled action,
                    // and keyFailFlag marks the views whose resource appears in the fail action.
                    int resIndex = 0;
                    boolean isKeySet = false;
                    int failCount = 0;
                    int[] keyFailFlag = new int[deviceViewHolder.lightStatusViews.length];

                    for (SHDevResourceBean shDevResourceBean : shDevBean.resList) {
                        if (shDevResourceBean.resType == 0) {
                            deviceViewHolder.lightStatusLayout.setVisibility(View.VISIBLE);
                            deviceViewHolder.lightStatusViews[resIndex].setVisibility(View.VISIBLE);
                            deviceViewHolder.lightStatusViews[resIndex].setTitle(shDevResourceBean.name);
                            // The onDeviceOptionClick listener reads this tag back as the resource
                            // id.
                            deviceViewHolder.lightStatusViews[resIndex].setTag(shDevResourceBean.id);
                            deviceViewHolder.lightStatusViews[resIndex].setSummary(context.getString(R.string.linkage_key_not_set));
                            deviceViewHolder.lightStatusViews[resIndex].setSelected(selectable);
                            // The first enabled attribute whose resource equals this resource id
                            // decides the summary: iAction 1 shows toggle, value "1" shows on and
                            // "0" shows off. Any other value keeps "not set".
                            for (LinkageActionBean.ActionAttribute attribute : itemSpecBean.linkageAction.listAttribute) {
                                if (attribute.resource.equals(String.valueOf(shDevResourceBean.id)) && attribute.enable) {
                                    deviceViewHolder.lightStatusViews[resIndex].setSelected(false);
                                    if (attribute.iAction == 1) {
                                        deviceViewHolder.lightStatusViews[resIndex]
                                                .setSummary(context.getString(R.string.linkage_detail_status_toggle));
                                    } else if (attribute.value.equals(String.valueOf(1))) {
                                        deviceViewHolder.lightStatusViews[resIndex]
                                                .setSummary(context.getString(R.string.linkage_detail_status_on));
                                    } else if (attribute.value.equals(String.valueOf(0))) {
                                        deviceViewHolder.lightStatusViews[resIndex]
                                                .setSummary(context.getString(R.string.linkage_detail_status_off));
                                    }

                                    isKeySet = true;
                                    break;
                                }
                            }
                            // Fail marks apply only when the fail action targets this same device
                            // uuid, and each matching attribute adds one to failCount.
                            if (itemSpecBean.failAction != null && shDevBean.uuid.equals(itemSpecBean.failAction.uuid)) {
                                for (LinkageActionBean.ActionAttribute attribute : itemSpecBean.failAction.listAttribute) {
                                    if (attribute.resource.equals(String.valueOf(shDevResourceBean.id))) {
                                        keyFailFlag[resIndex] = 1;
                                        failCount++;
                                    }
                                }
                            }
                            resIndex++;
                        }
                    }

                    // Once any key has an action, no status view stays selected and the abnormal
                    // text is hidden; otherwise that text is shown only in selectable mode.
                    if (isKeySet) {
                        deviceViewHolder.abnormalText.setVisibility(View.GONE);
                        for (int i = 0; i < deviceViewHolder.lightStatusViews.length; i++) {
                            deviceViewHolder.lightStatusViews[i].setSelected(false);
                        }
                    } else {
                        deviceViewHolder.abnormalText.setVisibility(selectable ? View.VISIBLE : View.GONE);
                    }
                    // delete whole
                    if (failCount == resIndex) {
                        deviceViewHolder.abnormalText.setText(R.string.linkage_add_then_switch_reletion_exceed_remove_device);
                        deviceViewHolder.abnormalText.setVisibility(View.VISIBLE);
                        deviceViewHolder.removeIcon.setImageResource(R.drawable.delete_red);
                    } else {
                        // remove corresponding partial
                        for (int i = 0; i < keyFailFlag.length; i++) {
                            if (keyFailFlag[i] == 1) {
                                deviceViewHolder.lightStatusViews[i].setSelected(true);
                                deviceViewHolder.abnormalText.setText(R.string.linkage_add_then_switch_reletion_exceed_clear_setting);
                                deviceViewHolder.abnormalText.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (shDevBean.type == -1) {
                        deviceViewHolder.abnormalText.setText(R.string.device_type_unknown_tips);
                        deviceViewHolder.abnormalText.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Offline or unknown-type devices show the offline icon and greyed text, with
                    // no key details.
                    deviceViewHolder.offlineIcon.setVisibility(View.VISIBLE);
                    deviceViewHolder.lightStatusLayout.setVisibility(View.GONE);
                    deviceViewHolder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                    deviceViewHolder.homeNameText.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                    deviceViewHolder.roomNameText.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                    deviceViewHolder.areaSplitText.setTextColor(ContextCompat.getColor(context, R.color.black_30));
                }
                break;
            default:
        }
    }

    /**
     * 不同的 position 对应的类型
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_GROUP_HEADER;
        } else if (position == 1) {
            return TYPE_IF;
        } else if (position == 2) {
            return TYPE_THEN_HEADER;
        } else {
            // Since the count is 4 when items is empty, this matches only position 3.
            if (items.size() == 0 && position == getItemCount() - 1) {
                return TYPE_ADD;
            } else {
                return TYPE_DEVICE;
            }
        }
    }

    /**
     * Shared by both group titles; only the then header wires and toggles addDeviceText.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;
        TextView addDeviceText;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.linkage_group_title_tv);
            addDeviceText = (TextView) itemView.findViewById(R.id.linkage_group_add_device_tv);
        }
    }


    static class IfViewHolder extends RecyclerView.ViewHolder {

        private View               ifLayout;
        private TextView           selectTriggerText;
        private View               ifAreaLayout;
        private View               ifTypeLayout;
        private ImageView          selectedIcon;
        private TextView           selectedTypeText;
        private View               ifOptionLayout;
        private SingleSettingItemView ifOptionOne;
        private SingleSettingItemView ifOptionTwo;
        /**
         * Shows the problem with the chosen trigger device: a disabled key, an unknown type or
         * being offline.
         */
        private TextView           ifAbnormalText;  // 配置信息异常提示


        public IfViewHolder(View itemView) {
            super(itemView);
            ifLayout = itemView.findViewById(R.id.layout_if);
            selectTriggerText = (TextView) itemView.findViewById(R.id.tv_select_trigger);
            ifAreaLayout = itemView.findViewById(R.id.layout_if_area);
            ifTypeLayout = itemView.findViewById(R.id.layout_if_type);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_selected_icon);
            selectedTypeText = (TextView) itemView.findViewById(R.id.tv_selected_type);
            ifOptionLayout = itemView.findViewById(R.id.layout_if_option);
            ifOptionOne = (SingleSettingItemView) itemView.findViewById(R.id.view_if_option_one);
            ifOptionTwo = (SingleSettingItemView) itemView.findViewById(R.id.view_if_option_two);
            ifAbnormalText = (TextView) itemView.findViewById(R.id.tv_if_device_abnormal);
        }
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        SHDeviceIconView        deviceIcon;
        ImageView               sndDeviceIcon;

        ImageView              removeIcon;
        View                   placeLayout;
        TextView               nameText;
        TextView               homeNameText;
        TextView               roomNameText;

        TextView               areaSplitText;
        TextView               abnormalText;
        ImageView              offlineIcon;

        View                   lightStatusLayout;

        /**
         * Exactly four key views; resType 0 resources fill them in the order they appear in
         * resList.
         */
        SingleSettingItemView[] lightStatusViews = new SingleSettingItemView[4];

        public DeviceViewHolder(View itemView) {
            super(itemView);
            deviceIcon = (SHDeviceIconView) itemView.findViewById(R.id.iv_device_icon);
            sndDeviceIcon = (ImageView) itemView.findViewById(R.id.iv_snd_device_icon);
            removeIcon = (ImageView) itemView.findViewById(R.id.tv_remove_device);
            placeLayout = itemView.findViewById(R.id.layout_device_place);
            nameText = (TextView) itemView.findViewById(R.id.tv_device_name);
            homeNameText = (TextView) itemView.findViewById(R.id.tv_linkage_item_home_name);
            roomNameText = (TextView) itemView.findViewById(R.id.tv_linkage_item_room_name);
            areaSplitText = (TextView) itemView.findViewById(R.id.tv_linkage_area_split);
            abnormalText = (TextView) itemView.findViewById(R.id.tv_device_abnormal);
            offlineIcon = (ImageView) itemView.findViewById(R.id.iv_dev_offline);

            lightStatusLayout = itemView.findViewById(R.id.layout_light_status);
            lightStatusViews[0] = (SingleSettingItemView) itemView.findViewById(R.id.view_light_status_one);
            lightStatusViews[1] = (SingleSettingItemView) itemView.findViewById(R.id.view_light_status_two);
            lightStatusViews[2] = (SingleSettingItemView) itemView.findViewById(R.id.view_light_status_three);
            lightStatusViews[3] = (SingleSettingItemView) itemView.findViewById(R.id.view_light_status_four);

            // The layout width is known only after layout, so the limit is set in a posted
            // runnable. Example: a width of 600 with dp2px returning 32 gives a max width of 268.
            placeLayout.post(new Runnable() {
                @Override
                public void run() {
                    int layoutWidth = placeLayout.getWidth();
                    // 左侧 homeText 占布局宽度的一半
                    homeNameText.setMaxWidth(layoutWidth / 2 - AppUtils.dp2px(16, itemView.getContext()));
                }
            });
        }
    }

    static class AddViewHolder extends RecyclerView.ViewHolder {
        /**
         * Has no views of its own; onCreateViewHolder makes its whole item clickable.
         */
        public AddViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The index arguments are item indices, meaning adapter position minus 3. onItemClick receives
     * the trigger row's adapter position, and the ifType callbacks receive ifBean.ifType as read
     * at click time.
     */
    public interface ActionListener {

        void onIfTypeClick(int ifType);

        void onAddIfClick();

        void onAddActionClick();

        void onItemClick(int position);

        void onIfOptionClick(int ifType);

        void onDeviceOptionClick(int index, int resourceId);

        void onRemoveDevice(int index);
    }
}
