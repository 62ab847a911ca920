package com.jaltatia.ipc.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.tphome.R;

import java.util.ArrayList;

import linkage.display.LinkageDisplayUtils;

/**
 * Room icons to pick one from; the selected icon's position goes to the listener.
 */
public abstract class RoomIconAdapter extends RecyclerView.Adapter<RoomIconAdapter.IconViewHolder> {
    protected final Context context;
    private final IconInfoHolder iconTypeList;
    private int selectedIndex = -1;
    private OnIconSelectListener listener;

    protected RoomIconAdapter(Context context, ArrayList<IconInfoHolder.IconInfo> iconInfos) {
        this.context = context;
        this.iconTypeList = new IconInfoHolder(iconInfos);
    }

    /**
     * The room types 0 to 15, each named by R.array.bases_room_icon_names.
     */
    protected static ArrayList<IconInfoHolder.IconInfo> defaultIcons(Context context) {
        String[] names = context.getResources().getStringArray(R.array.bases_room_icon_names);
        ArrayList<IconInfoHolder.IconInfo> iconInfos = new ArrayList<>();
        for (int type = 0; type < names.length; type++) {
            iconInfos.add(new IconInfoHolder.IconInfo(names[type], type));
        }
        return iconInfos;
    }

    /**
     * Icons per row.
     */
    public abstract int getSpanCount();

    public IconInfoHolder getIconTypeList() {
        return iconTypeList;
    }

    public IconInfoHolder.IconInfo getIconItem(int index) {
        return iconTypeList.get(index);
    }

    public int getIconCount() {
        return iconTypeList.size();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Selects the icon at index and tells the listener; -1 selects nothing.
     */
    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (index >= 0) {
            notifyItemChanged(index);
            if (listener != null) {
                listener.onIconSelected(index);
            }
        }
    }

    public void setOnIconSelectListener(OnIconSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final IconViewHolder holder = new IconViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.bases_item_room_icon, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                setSelectedIndex(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        IconInfoHolder.IconInfo info = iconTypeList.get(position);
        boolean selected = position == selectedIndex;
        holder.iconView.setImageResource(LinkageDisplayUtils.getRoomIconRes(info.iconType, selected));
        holder.nameView.setText(info.name);
        holder.itemView.setBackgroundResource(selected ? R.drawable.shape_room_item_bg_select : R.drawable.shape_room_item_bg_nor);
    }

    @Override
    public int getItemCount() {
        return iconTypeList.size();
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.room_icon_item_iv);
            nameView = (TextView) itemView.findViewById(R.id.room_icon_item_tv);
        }
    }

    public interface OnIconSelectListener {
        void onIconSelected(int position);
    }
}
