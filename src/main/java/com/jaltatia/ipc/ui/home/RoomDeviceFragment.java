/*
 * Shows a two-column grid of the devices passed in through the fragment arguments, looking up each
 * one's name and online state by uuid in the app context when the row is bound. User actions leave
 * through a DeviceActionListener: a tap asks for the device detail, a long press asks for removal
 * after a confirm dialog, and the add button asks to add. The listener is a plain field set by
 * newInstance and not kept in the arguments, so a fragment the system recreates from its arguments
 * has none, and every call checks it for null.
 */
package com.jaltatia.ipc.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

/**
 * One page of the home tab: the devices of the whole home, of a room or of a category. A tap opens
 * the device, a long press offers to remove it, and an empty page offers to add one. Adding and
 * removing need the cloud, so local mode (control mode 1) offers neither.
 */
public class RoomDeviceFragment extends Fragment {

    public interface DeviceActionListener {
        void onAddDevice();

        void onRemoveDevice(String uuid);

        void onGoToDeviceDetail(String uuid);
    }

    private ArrayList<DeviceBean> deviceList;
    /**
     * 0 allows adding and removing; any other value hides the add button and ignores long presses.
     */
    private int controlMode;
    private DeviceActionListener listener;

    public static RoomDeviceFragment newInstance(ArrayList<DeviceBean> deviceList, int controlMode, int position, DeviceActionListener listener) {
        RoomDeviceFragment fragment = new RoomDeviceFragment();
        Bundle args = new Bundle();
        // A null list is stored as an empty one, so deviceList is never null after onCreate.
        args.putSerializable("room_device_list", deviceList == null ? new ArrayList<DeviceBean>() : deviceList);
        args.putInt("room_device_control_mode", controlMode);
        args.putInt("room_device_position", position);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast matches the list type newInstance stored under this key.
        deviceList = (ArrayList<DeviceBean>) getArguments().getSerializable("room_device_list");
        controlMode = getArguments().getInt("room_device_control_mode");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_room_device, container, false);
        RecyclerView recyclerView = root.findViewById(R.id.room_device_rv);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(new DeviceAdapter());
        View emptyView = root.findViewById(R.id.room_device_empty_layout);
        // Visibility is set only when the view is created, so the page reflects a changed list
        // only once the view is rebuilt.
        emptyView.setVisibility(deviceList.isEmpty() ? View.VISIBLE : View.GONE);
        View addView = root.findViewById(R.id.room_device_add_tv);
        // The add button follows the control mode alone, whether or not the list is empty.
        addView.setVisibility(controlMode == 0 ? View.VISIBLE : View.GONE);
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddDevice();
                }
            }
        });
        return root;
    }

    private void confirmRemove(final String uuid, String name) {
        // Button 1 cancels and button 2 deletes; both close the dialog, and only button 2 reaches
        // the listener.
        TipsDialog.newInstance(getString(R.string.home_remove_device_confirm, name), null, true, true)
                .setButtonText(1, getString(R.string.common_cancel))
                .setButtonTextWithColor(2, getString(R.string.common_delete), R.color.text_blue_dark)
                .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(int which, TipsDialog dialog) {
                        dialog.dismiss();
                        if (which == 2 && listener != null) {
                            listener.onRemoveDevice(uuid);
                        }
                    }
                }).show(getActivity().getFragmentManager(), TipsDialog.TAG);
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_room_device, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            // A uuid the app context does not know still gets a row: for example uuid "abc" with
            // no device shows "abc" and the offline text.
            final String uuid = deviceList.get(position).uuid;
            SHDevBean device = ((SHAppContext) IpcApplication.instance.getAppContext()).getDeviceByUuid(uuid);
            final String name = device != null ? device.name : uuid;
            holder.nameTv.setText(name);
            holder.stateTv.setText(device != null && device.isOnline() ? R.string.common_online : R.string.common_offline);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGoToDeviceDetail(uuid);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed in any mode other than 0.
                    if (controlMode != 0) {
                        return false;
                    }
                    confirmRemove(uuid, name);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return deviceList.size();
        }
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView stateTv;

        DeviceViewHolder(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.room_device_name_tv);
            stateTv = itemView.findViewById(R.id.room_device_state_tv);
        }
    }
}
