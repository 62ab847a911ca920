/*
 * Shows each device entry from the given list as a row with a type icon, a type label, its IP
 * address and an add button, and reports taps on that button to the caller's listener by list
 * position. The list is held by reference, so the caller owns it and must notify the adapter after
 * changing it. Rows for entries already marked as added get a disabled button, so only entries not
 * yet added can reach the listener.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.bean.DeviceBeanFromOnvif;
import com.jaltatia.ipc.bean.SearchedEntity;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class DeviceAddAdapter extends RecyclerView.Adapter<DeviceAddAdapter.DeviceViewHolder> {

    /**
     * The same list object the caller passed in; getItemCount and onBindViewHolder read it live
     * and nothing is copied.
     */
    private ArrayList<DeviceBeanFromOnvif> devices;
    private Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {

        public void onItemClick(int position);
    }

    public DeviceAddAdapter(Context context, ArrayList<DeviceBeanFromOnvif> _devices, OnItemClickListener listener) {
        this.context = context;
        this.devices = _devices;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        SearchedEntity entity = devices.get(position);
        // Icon and label come from two separate checks, isIPC for the icon and isNVR for the text,
        // so an entry that is neither gets the NVR icon and the IPC label.
        holder.iconIv.setImageResource(entity.isIPC() ? R.drawable.device_add_ipc_wire
                : R.drawable.device_add_nvr);
        holder.typeTv.setText(entity.isNVR() ?
                context.getString(R.string.device_add_type_nvr2) : context.getString(R.string.device_add_type_ipc));
        holder.ipTv.setText(entity.getIp());
        // Both branches set the label, background and enabled state, because holders are recycled
        // and may still carry the disabled state from an earlier row.
        if(entity.isAdded()) {
            holder.addBtn.setText(context.getString(R.string.device_add_already));
            holder.addBtn.setBackground(context.getResources().
                    getDrawable(R.drawable.shape_device_already_add_item_button));
            holder.addBtn.setEnabled(false);
        } else {
            holder.addBtn.setText(context.getString(R.string.device_add));
            holder.addBtn.setBackground(context.getResources().
                    getDrawable(R.drawable.selector_device_add_item_button));
            holder.addBtn.setEnabled(true);
        }

        // The position captured here is the one at bind time and is passed unchanged to the
        // listener.
        holder.addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    listener.onItemClick(position);
            }
        });


    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_device_add_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView typeTv;
        TextView ipTv;
        Button addBtn;

        DeviceViewHolder(View v) {
            super(v);
            iconIv = (ImageView) v.findViewById(R.id.device_add_list_left_iv);
            typeTv = (TextView) v.findViewById(R.id.device_add_list_type_tv);
            ipTv = (TextView) v.findViewById(R.id.device_add_list_ip_tv);
            addBtn = (Button) v.findViewById(R.id.device_add_list_btn);
        }
    }
}
