/*
 * Adapter for Wi-Fi scan results. Each row shows the SSID, a signal icon looked up by resource
 * name, and a lock icon when the network uses authentication. The entry whose text matches the
 * "others" string shows neither icon. Tapping a row reports its position to the listener.
 */
package com.jaltatia.ipc.ui.device.add;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.foundation.bean.TPWifiScanResult;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.WifiViewHolder> {

    public static final String TAG = WifiListAdapter.class.getSimpleName();
    private Context context;
    private ArrayList<TPWifiScanResult> wifiList;
    private OnWifiItemClickListener listener;


    public interface OnWifiItemClickListener {
        void onItemClick(int position);
    }

    public WifiListAdapter(Context context, ArrayList<TPWifiScanResult> wifiList, OnWifiItemClickListener listener) {
        this.context = context;
        this.wifiList = wifiList;
        this.listener = listener;
    }

    /**
     * Builds a resource name from the prefix string plus the level, then looks it up using the
     * type string from resources within the app package. For example, level 3 uses the prefix
     * followed by "3". getIdentifier returns 0 if no such resource exists.
     */
    private int getSignalIconId(int signalLevel) {
        String pre = context.getString(R.string.onboarding_device_add_select_icon_pre_string);

        // 获得资源位置的，固定格式
        String place = context.getString(R.string.onboarding_device_add_select_icon_place);

        // parm2:资源位置，parm3:包名
        int resId = context.getResources().getIdentifier(pre + String.valueOf(signalLevel), place, context.getPackageName());

        return resId;
    }

    @Override
    public void onBindViewHolder(WifiViewHolder holder, final int position) {
        TPWifiScanResult wifiResult = wifiList.get(position);

        holder.ssidText.setText(wifiResult.getSsid());

        // The displayed text is compared with the localized "others" label, so that entry gets no
        // icons.
        if (!holder.ssidText.getText().toString().equals(context.getString(R.string.device_add_others))) {
            // Set explicitly because a recycled holder may have had its icon hidden.
            holder.signalIcon.setVisibility(View.VISIBLE);

            // The rssi value is used directly as an icon level, and anything outside 0–4 becomes
            // 0. For example, -60 maps to level 0.
            int level = wifiResult.getRssi();
            if (level < 0 || level > 4) {
                level = 0;
            }

            holder.signalIcon.setImageResource(getSignalIconId(level));

            // An auth value of 0 hides the lock; any other value shows it.
            if (wifiResult.getAuth() == 0) {
                holder.encryptedIcon.setVisibility(View.GONE);
            } else {
                holder.encryptedIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding both icons here also clears state left over from a recycled row.
            holder.signalIcon.setVisibility(View.GONE);
            holder.encryptedIcon.setVisibility(View.GONE);
        }

        holder.selectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public WifiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WifiViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_add_wifi_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return wifiList.size();
    }

    static class WifiViewHolder extends RecyclerView.ViewHolder {
        ImageView encryptedIcon;
        TextView ssidText;
        ImageView signalIcon;
        RelativeLayout selectLayout;

        WifiViewHolder(View view) {
            super(view);

            encryptedIcon = (ImageView) view.findViewById(R.id.device_add_onboarding_wifi_item_encrypted_iv);
            ssidText = (TextView) view.findViewById(R.id.device_add_onboarding_wifi_item_tv);
            signalIcon = (ImageView) view.findViewById(R.id.device_add_onboarding_wifi_item_iv);
            selectLayout = (RelativeLayout) view.findViewById(R.id.device_add_onboarding_wifi_select_layout);
        }
    }
}
