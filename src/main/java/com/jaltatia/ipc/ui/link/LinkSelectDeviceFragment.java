/*
 * Shows a two-column grid of devices from which the user picks one for a linkage, either a trigger
 * device (link type 0) or a switch device (link type 1), and passes the choice to the hosting
 * LinkAddOrEditActivity or the parent LinkSelectDialog. Home and device lists come from the
 * hosting activity when it is a LinkAddOrEditActivity, otherwise from the app context. A home
 * popup chooses which home to browse and rebuilds a second popup whose entries are "All", then
 * that home's rooms, then its categories, with filterTypes recording each entry's kind. Picking an
 * entry calls onFilterSelected, which refills filteredDevices through addDevices and refreshes the
 * adapter and the empty-state view.
 */
package com.jaltatia.ipc.ui.link;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import linkage.display.LinkageDisplayUtils;
import base.common.util.AppUtils;
import base.common.util.Logger;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.common.BaseActivity;
import com.jaltatia.ipc.common.BaseRecyclerAdapter2;
import com.jaltatia.ipc.common.HolderAdapter;
import com.jaltatia.ipc.common.TitleBar;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.CategoryBean;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.RoomBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.entity.SHDevResourceBean;
import com.jaltatia.ipc.widget.CommonListPopup;
import com.jaltatia.ipc.widget.SHDeviceIconView;
import com.jaltatia.ipc.widget.SpacingItemDecoration;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class LinkSelectDeviceFragment extends Fragment implements View.OnClickListener, PopupWindow.OnDismissListener {

    public static final String TAG = LinkSelectDeviceFragment.class.getSimpleName();

    /**
     * Kinds of filter entry stored as values in filterTypes; TYPE_HOME equals 0, which
     * SparseIntArray.get returns for an index with no mapping, so an unmapped index falls back to
     * the whole home.
     */
    public static final int TYPE_HOME = 0;
    public static final int TYPE_ROOM = 1;
    public static final int TYPE_CATEGORY = 2;

    /**
     * Maps each row index of groupPopupWindow to its entry kind; getFilterNames clears and
     * rebuilds it, so it only describes the home most recently passed there.
     */
    private SparseIntArray filterTypes = new SparseIntArray();

    private View filterView;
    private TextView noDevicesView;
    private TextView homeChooseView;
    /**
     * Built once per fragment instance and kept when the view is recreated; initFilterViews builds
     * them again only if either one is null.
     */
    private CommonListPopup homePopupWindow, groupPopupWindow;

    private SHAppContext appContext;

    // 0: selecting a trigger device, 1: selecting a switch device
    private int linkType;
    /**
     * UUIDs of devices already in the linkage, read from the arguments; rows whose uuid appears
     * here are drawn checked and cannot be tapped.
     */
    private ArrayList<String> selectedUuids;
    /**
     * Rows shown by DeviceAdapter, in display order; every entry has a non-null resList because
     * addDevices skips devices without one.
     */
    private ArrayList<SHDevBean> filteredDevices = new ArrayList<>();
    private ArrayList<HomeBean> homeList;
    private ArrayList<SHDevBean> shDeviceList;

    private RecyclerView deviceRecyclerView;
    private DeviceAdapter adapter;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_device_filter:
                // Marks the filter icon while its popup is open; onDismiss clears the mark because
                // groupPopupWindow reports its dismissal to this fragment.
                view.setSelected(true);
                groupPopupWindow.showAsDropDown(view, 0,
                        AppUtils.dp2px(8, getActivity()),
                        Gravity.END | Gravity.TOP);
                break;
            case R.id.tv_home_choose:
                homePopupWindow.showAsDropDown(view, 0, AppUtils.dp2px(8, getActivity()));
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (SHAppContext) IpcApplication.instance.getAppContext();
        // A LinkAddOrEditActivity host supplies the lists it already holds; any other host falls
        // back to the app context.
        if (getActivity() instanceof LinkAddOrEditActivity) {
            LinkAddOrEditActivity activity = (LinkAddOrEditActivity) getActivity();
            homeList = ((LinkAddOrEditActivity) getActivity()).homeList;
            shDeviceList = activity.deviceList;
        } else {
            homeList = appContext.getHomeList(true);
            shDeviceList = appContext.getDeviceList(true);
        }

        Logger.info(TAG, "device list: " + shDeviceList.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_link_select_device, container, false);
        // readArguments must come first, since initRecyclerView reads linkType for the empty-state
        // text, the span sizes and the footer.
        readArguments();
        initTitleBar(view);
        initRecyclerView(view);
        // Runs last because the popup callbacks use adapter, noDevicesView and deviceRecyclerView,
        // which initRecyclerView sets up.
        initFilterViews(view);
        return view;
    }

    @Override
    public void onDismiss() {
        filterView.setSelected(false);
    }

    private void initRecyclerView(View view) {
        noDevicesView = view.findViewById(R.id.tv_no_devices);
        noDevicesView.setText(linkType == 0 ? R.string.linkage_no_support_panel : R.string.linkage_no_devices);
        deviceRecyclerView = view.findViewById(R.id.recyclerview_select_device);
        // Two columns; the span lookup below lets the footer take both.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the footer spans the whole row
                if (linkType == 0 && position == adapter.getItemCount() - 1) {
                    return 2;
                }
                return 1;
            }
        });
        // The span lookup reads this field when the grid lays out, which happens only after
        // setAdapter below.
        adapter = new DeviceAdapter();
        deviceRecyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), false)
                .setSpacing(16, 0, 16, 12, 12)
                .setSpanCount(2));
        deviceRecyclerView.setLayoutManager(manager);
        deviceRecyclerView.setAdapter(adapter);
        // The footer exists only in trigger mode, matching the span lookup that widens the last
        // position only when linkType is 0.
        if (linkType == 0) {
            adapter.setFooterAdapter(new HolderAdapter() {
                @Override
                public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
                    View footer = LayoutInflater.from(getActivity()).inflate(R.layout.footer_home_device,
                            parent,
                            false);
                    return new FooterViewHolder(footer);
                }

                @Override
                public void bindHolder(RecyclerView.ViewHolder viewHolder) {
                    FooterViewHolder holder = (FooterViewHolder) viewHolder;
                    holder.countView.setText(R.string.linkage_select_device_if_tip);
                }
            });
        }
    }

    private void initTitleBar(View view) {
        // Only a parent LinkSelectDialog owns a title bar; its back icon is swapped for a "Cancel"
        // text.
        if (getParentFragment() instanceof LinkSelectDialog) {
            TitleBar titleBar = ((LinkSelectDialog) getParentFragment()).getTitleBar();
            titleBar.getLeftIv().setVisibility(View.GONE);
            titleBar.getLeftTv().setVisibility(View.VISIBLE);
            titleBar.getLeftTv().setText(getString(R.string.common_cancel));
            titleBar.setCenterText2(getString(R.string.linkage_select_device));
            titleBar.getLeftTv().setTextColor(getResources().getColorStateList(R.color.selector_link_text_black));
            titleBar.setBackgroundResource(R.drawable.bg_titlebar_round);
        }
    }

    private void initFilterViews(View view) {
        filterView = view.findViewById(R.id.iv_device_filter);
        filterView.setOnClickListener(this);

        homeChooseView = view.findViewById(R.id.tv_home_choose);
        homeChooseView.setOnClickListener(this);
        // With no homes the label is cleared and, below, no home is preselected.
        homeChooseView.setText(homeList.size() > 0 ? homeList.get(0).name : null);

        // On first view creation both popups are built; when the view is recreated for the same
        // fragment, the existing popups keep their selections and only the new views are synced to
        // them.
        if (homePopupWindow == null || groupPopupWindow == null) {
            homePopupWindow = new CommonListPopup(getActivity(),
                    getResources().getDimensionPixelOffset(R.dimen.link_select_device_popup_width),
                    -2)
                    .setPopupBackground(R.drawable.layer_popup_shadow)
                    .setItems(getHomeNames())
                    .setIconResources(R.drawable.home_dark, R.drawable.home_blue_act)
                    .setOnItemSelectedListener(new CommonListPopup.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(int position) {
                            // Choosing a home resets the filter to "All": the group list and
                            // filterTypes are rebuilt for that home and the first entry selected,
                            // so the filter icon no longer shows as active.
                            filterView.setActivated(false);
                            groupPopupWindow.setItems(getFilterNames(homeList.get(position).id));
                            groupPopupWindow.setSelectedIndex(0);
                            homeChooseView.setText(homePopupWindow.getSelectedItem());
                            homePopupWindow.dismiss();
                        }
                    });

            groupPopupWindow = new CommonListPopup(getActivity(),
                    getResources().getDimensionPixelOffset(R.dimen.link_select_device_popup_width),
                    -2)
                    .setPopupBackground(R.drawable.layer_popup_shadow)
                    .setIconResources(0, R.drawable.devicelist_grouplist_check)
                    .setOnItemSelectedListener(new CommonListPopup.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // The icon shows as active whenever a room or category, not "All", is
                            // chosen.
                            filterView.setActivated(position != 0);
                            onFilterSelected(position);

                            if (groupPopupWindow != null && groupPopupWindow.isShowing()) {
                                groupPopupWindow.dismiss();
                            }
                        }
                    });
            groupPopupWindow.setOnDismissListener(this);
            // Preselects the first home only when homeList has one, matching the label set above.
            if (homeList.size() > 0)
                homePopupWindow.setSelectedIndex(0);
        } else {
            homeChooseView.setText(homePopupWindow.getSelectedItem());
            filterView.setActivated(groupPopupWindow.getSelectedIndex() != 0);
        }
    }

    private void readArguments() {
        // Keys must match those written by newInstance.
        selectedUuids = getArguments().getStringArrayList("LINKAGE_ARGS_DEVICE_LIST");
        linkType = getArguments().getInt("LINKAGE_ARGS_TYPE");
    }

    /**
     * type is 0 for trigger selection and 1 for switch selection; selectedUuids may be null, in
     * which case no row is drawn as already chosen.
     */
    public static LinkSelectDeviceFragment newInstance(int type, ArrayList<String> selectedUuids) {
        LinkSelectDeviceFragment fragment = new LinkSelectDeviceFragment();
        Bundle args = new Bundle();
        args.putInt("LINKAGE_ARGS_TYPE", type);
        args.putStringArrayList("LINKAGE_ARGS_DEVICE_LIST", selectedUuids);
        fragment.setArguments(args);
        return fragment;
    }

    private void addHomeDevices(boolean search) {
        // The home is taken from the home popup's current index, which lines up with homeList
        // because getHomeNames keeps its order.
        ArrayList<DeviceBean> devs = homeList.get(homePopupWindow.getSelectedIndex()).deviceList;
        if (devs == null || devs.size() == 0) {
            return;
        }
        addDevices(devs, search);
    }

    private void addRoomDevices(int selectedPosition, boolean search) {
        // Room entries start at filter index 1, after "All", so subtracting one gives the room:
        // with rooms A, B and C, index 2 picks B.
        ArrayList<DeviceBean> devs = homeList.get(homePopupWindow.getSelectedIndex()).roomList.get(selectedPosition - 1).deviceList;
        if (devs == null || devs.size() == 0) {
            return;
        }
        addDevices(devs, search);
    }

    private void addCategoryDevices(int selectedPosition, boolean search) {
        // Category entries follow all rooms: with 3 rooms and 2 categories, filter indices 4 and 5
        // give categories 0 and 1 (4 - 1 - 3 = 0).
        ArrayList<DeviceBean> devs = homeList.get(homePopupWindow.getSelectedIndex()).
                categoryList.get(selectedPosition - 1 - homeList.get(homePopupWindow.getSelectedIndex()).roomList.size()).deviceList;
        if (devs == null || devs.size() == 0) {
            return;
        }
        addDevices(devs, search);
    }

    /**
     * Appends to filteredDevices without clearing it, so callers clear first; search is true in
     * trigger mode. Each entry is looked up by uuid in shDeviceList, and those with no match or no
     * resources are skipped.
     */
    private void addDevices(ArrayList<DeviceBean> devs, boolean search) {
        SHDevBean shDev;
        for (DeviceBean bean : devs) {
            shDev = LinkageDisplayUtils.findDeviceByUuid(bean.uuid, shDeviceList);
            if (shDev == null || shDev.resList == null) {
                continue;
            }
            Logger.debug(TAG, "device: " + shDev.toString());
            // For example, in switch mode an offline device with a non-input resource of resType 0
            // is listed even if that resource is disabled, while in trigger mode an offline device
            // is never listed.
            for (SHDevResourceBean resource : shDev.resList) {
                // offline devices only count as switches when search is off;
                // online ones need an enabled input (search on) or switch (search off)
                if ((!shDev.isOnline() && !resource.isInput() && !search && resource.resType == 0)
                        || (shDev.isOnline() && resource.enable
                        && ((search && resource.isInput())
                        || (!search && !resource.isInput() && resource.resType == 0)))) {
                    filteredDevices.add(shDev);
                    // One matching resource is enough; the break keeps a device from being added
                    // once per matching resource.
                    break;
                }
            }
        }
    }

    /**
     * position is an index into groupPopupWindow's current list, resolved through filterTypes; the
     * search flag is on only in trigger mode.
     */
    private void onFilterSelected(int position) {

        filteredDevices.clear();
        if (filterTypes.get(position) == TYPE_HOME) {
            addHomeDevices(linkType == 0);
        } else if (filterTypes.get(position) == TYPE_ROOM) {
            addRoomDevices(position, linkType == 0);
        } else if (filterTypes.get(position) == TYPE_CATEGORY) {
            addCategoryDevices(position, linkType == 0);
        }
        // Refreshes the grid even when nothing matched, so rows from the previous filter
        // disappear.
        adapter.notifyDataSetChanged();

        // An empty result swaps the grid for the no-devices text chosen from linkType in
        // initRecyclerView.
        noDevicesView.setVisibility(filteredDevices.size() == 0 ? View.VISIBLE : View.GONE);
        deviceRecyclerView.setVisibility(filteredDevices.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Names follow homeList order, so a home popup index is also a homeList index.
     */
    private ArrayList<String> getHomeNames() {
        ArrayList<String> names = new ArrayList<>();
        for (HomeBean bean : homeList) {
            names.add(bean.name);
        }
        return names;
    }

    /**
     * Returns an empty string when the device belongs to no known home or to no room in it.
     */
    private String getRoomName(String deviceUuid) {
        String name = "";
        HomeBean homeBean = appContext.getHomeByDeviceUuid(deviceUuid);
        if (homeBean == null) {
            return name;
        }
        RoomBean room = homeBean.getRoomOfDevice(deviceUuid);
        if (room != null) {
            name = room.name;
        }
        return name;
    }

    /**
     * Builds the popup labels and filterTypes in one pass, so each label's index is its key; if no
     * home matches homeId, only "All" is returned.
     */
    private ArrayList<String> getFilterNames(String homeId) {
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.device_select_filter_all));
        filterTypes.clear();
        filterTypes.put(0, TYPE_HOME);
        for (HomeBean homeBean : homeList) {
            if (homeBean.id.equals(homeId)) {
                for (RoomBean roomBean : homeBean.roomList) {
                    // names.size() before the add is the index this room's label is about to take.
                    filterTypes.put(names.size(), TYPE_ROOM);
                    names.add(roomBean.name);
                }
                for (CategoryBean categoryBean : homeBean.categoryList) {
                    filterTypes.put(names.size(), TYPE_CATEGORY);
                    names.add(categoryBean.getCategoryName());
                }
            }
        }
        return names;
    }

    /**
     * Footer row for trigger mode, showing a centred tip in a muted colour.
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView countView;

        FooterViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_device_count);
            countView.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    R.color.black_40));
            countView.setGravity(Gravity.CENTER);
            countView.setText(R.string.linkage_select_device_if_tip);
        }
    }

    /**
     * Holds the views of one device cell of item_grid_select_device.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private SHDeviceIconView deviceIconView;
        private ImageView soundIconView;
        private TextView nameView;
        private TextView removeView;
        private TextView offlineView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.iv_checkbox);
            deviceIconView = (SHDeviceIconView) itemView.findViewById(R.id.iv_device_icon);
            soundIconView = (ImageView) itemView.findViewById(R.id.iv_device_snd_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_device_name);
            removeView = (TextView) itemView.findViewById(R.id.tv_remove_device);
            offlineView = (TextView) itemView.findViewById(R.id.tv_offline);
        }
    }

    /**
     * Data rows come from filteredDevices; the footer, if any, is supplied through
     * setFooterAdapter.
     */
    class DeviceAdapter extends BaseRecyclerAdapter2 {

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup viewGroup, int i) {
            final DeviceViewHolder holder = new DeviceViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_grid_select_device, viewGroup, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured here, because the
                    // holder is reused for different rows.
                    final SHDevBean dev = filteredDevices.get(holder.getAdapterPosition());
                    // Offline devices cannot be chosen; a two-second tip is shown only when the
                    // host is a BaseActivity.
                    if (!dev.isOnline()) {
                        if (getActivity() instanceof BaseActivity) {
                            ((BaseActivity) getActivity()).showTipsOnView(getString(R.string.linkage_offline_cannot_set),
                                    2000,
                                    getView());
                        }
                        return;
                    }
                    // A device of unknown type (-1) only gets an explanatory dialog and is not
                    // chosen.
                    if (dev.type == -1) {
                        TipsDialog.newInstance(getResources().getString(R.string.device_type_unknown_tips),
                                null,
                                true,
                                false)
                                .setButtonText(2, getString(R.string.common_known))
                                .show(getActivity().getFragmentManager(), TipsDialog.TAG);
                        return;
                    }
                    // Switch mode: the first resource with resType 0 adds the device to the
                    // activity and closes the dialog; if none is found, only a log line is written
                    // and the dialog stays open.
                    if (linkType == 1) {
                        for (SHDevResourceBean resourceBean : dev.resList) {
                            if (resourceBean.resType == 0) {
                                if (getActivity() instanceof LinkAddOrEditActivity) {
                                    ((LinkAddOrEditActivity) getActivity()).addDevice(dev);
                                }
                                if (getParentFragment() instanceof LinkSelectDialog) {
                                    ((LinkSelectDialog) getParentFragment()).dismiss();
                                }
                                return;
                            }
                        }
                        Logger.info(TAG, "It is not a switch type device.");
                    } else if (linkType == 0) {
                        // Trigger mode: the first qualifying resource decides, either a type 14
                        // device with an enabled input, which opens sensor trigger setup for that
                        // resource, or a resource of resType 1, which opens resource selection; if
                        // none qualifies, the click does nothing.
                        for (SHDevResourceBean res : dev.resList) {
                            if (dev.type == 14 &&
                                    res.enable && res.isInput()) {
                                if (getParentFragment() instanceof LinkSelectDialog) {
                                    ((LinkSelectDialog) getParentFragment()).showSensorTrigger(dev.deviceId,
                                            dev.uuid,
                                            String.valueOf(res.id),
                                            null, null,
                                            6);
                                }
                                break;
                            } else if (res.resType == 1) {
                                if (getParentFragment() instanceof LinkSelectDialog) {
                                    ((LinkSelectDialog) getParentFragment()).showResourceSelect(dev.uuid,
                                            null,
                                            2);
                                }
                                break;
                            }
                        }
                    }
                }
            });
            return holder;
        }

        @Override
        public int getDataItemViewType(int i) {
            // Every data row uses the same cell layout.
            return 0;
        }

        @Override
        public int getDataCount() {
            return filteredDevices == null ? 0 : filteredDevices.size();
        }

        @Override
        public void onBindItemHolder(RecyclerView.ViewHolder viewHolder, int i) {
            DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
            final SHDevBean dev = filteredDevices.get(i);
            // A null selectedUuids means no row counts as already chosen.
            final boolean isSelected = selectedUuids != null && selectedUuids.contains(dev.uuid);

            holder.checkBox.setVisibility(linkType == 1 ? View.VISIBLE : View.GONE);
            if (dev.type == -1) {
                holder.nameView.setText(R.string.device_type_unknown);
            } else {
                holder.nameView.setText(dev.name);
            }
            // Below the name, the cell shows the room the device belongs to, or nothing.
            holder.removeView.setText(getRoomName(dev.uuid));
            // Status 1 gets the darker name colour; any other status is greyed.
            holder.nameView.setTextColor(dev.status == 1 ? ContextCompat.getColor(getActivity(), R.color.black_80) : ContextCompat.getColor(getActivity(), R.color.black_40));

            // A chosen device shows its checkbox instead of the offline label; otherwise the
            // offline label appears whenever status is not 1.
            if (isSelected) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.offlineView.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.offlineView.setVisibility(dev.status == 1 ? View.GONE : View.VISIBLE);
            }
            // Chosen rows are checked and disabled so they cannot be picked twice; rows are dimmed
            // to 0.6 when chosen or when status is not 1.
            holder.checkBox.setChecked(isSelected);
            holder.checkBox.setEnabled(!isSelected);
            holder.itemView.setEnabled(!isSelected);
            holder.itemView.setAlpha(!isSelected && dev.status == 1 ? 1f : 0.6f);

            // Icon and sound badge are both set from the device by the shared display helper.
            LinkageDisplayUtils.setDeviceIcon(holder.deviceIconView, holder.soundIconView, dev);
        }
    }
}
