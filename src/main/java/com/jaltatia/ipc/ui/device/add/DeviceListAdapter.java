/*
 * Adapter that shows scanned entries as rows, each with a fixed device icon, the entry's SSID and
 * an action button. Tapping the button passes the row position to the listener. The adapter keeps
 * the list it was given rather than a copy, so its item count and contents follow that list.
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

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    private Context context;
    private ArrayList<TPWifiScanResult> deviceList;
    private OnDeviceItemClickListener itemClickListener;

    public interface OnDeviceItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Both the list and the listener are dereferenced later without null checks, so neither may be
     * null.
     */
    public DeviceListAdapter(Context context, ArrayList<TPWifiScanResult> list, OnDeviceItemClickListener itemClickListener) {
        this.context = context;
        this.deviceList = list;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
        // The listener below captures this bind's position, and that value is what it reports
        // until the row is bound again.
        TPWifiScanResult tpWifiScanResult = deviceList.get(position);
        holder.leftIcon.setImageResource(R.drawable.device_add_list_device);
        holder.ipText.setText(tpWifiScanResult.getSsid());
        holder.actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(position);
            }
        });
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new DeviceViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_add_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        ImageView leftIcon;
        TextView typeText;
        TextView ipText;
        Button actionButton;

        DeviceViewHolder(View view) {
            super(view);

            leftIcon = (ImageView) view.findViewById(R.id.device_add_list_left_iv);
            typeText = (TextView) view.findViewById(R.id.device_add_list_type_tv);
            ipText = (TextView) view.findViewById(R.id.device_add_list_ip_tv);
            actionButton = (Button) view.findViewById(R.id.device_add_list_btn);
        }
    }
}
