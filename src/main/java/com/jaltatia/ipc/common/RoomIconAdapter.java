/*
 * Wraps the given icon list in an IconInfoHolder and draws each icon with its selected or normal
 * image and background. selectedIndex marks the one selected row. select() is the single path for
 * both screen and tap selection: it redraws every row, then tells the listener.
 */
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
 * Room icons to pick one from (one selected at a time): either the room types, or the rooms of a
 * home given as icons with their names.
 */
public class RoomIconAdapter extends RecyclerView.Adapter<RoomIconAdapter.IconViewHolder> {

    public interface OnIconSelectedListener {
        /**
         * byUser: tapped, not set by the screen.
         */
        void onIconSelected(int index, boolean byUser);
    }

    private final Context context;
    private final IconInfoHolder iconTypeList;
    /**
     * -1 means none is selected; it starts that way, so no row is drawn selected until
     * setSelectedIndex or a tap.
     */
    private int selectedIndex = -1;
    private OnIconSelectedListener listener;

    public RoomIconAdapter(Context context, ArrayList<IconInfoHolder.IconInfo> iconInfos) {
        this.context = context;
        this.iconTypeList = new IconInfoHolder(iconInfos);
    }

    /**
     * The room types, by their icon type (0 to 15).
     */
    static ArrayList<IconInfoHolder.IconInfo> roomTypes(Context context) {
        ArrayList<IconInfoHolder.IconInfo> list = new ArrayList<>();
        String[] names = context.getResources().getStringArray(R.array.bases_room_icon_names);
        // Each name's array index becomes its icon type, so the string array's order decides which
        // room image each name gets.
        for (int i = 0; i < names.length; i++) {
            list.add(new IconInfoHolder.IconInfo(names[i], i));
        }
        return list;
    }

    public void setOnIconSelectedListener(OnIconSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        select(index, false);
    }

    private void select(int index, boolean byUser) {
        // Stored and redrawn even when out of range, so an index such as -1 clears the selection
        // without calling the listener.
        selectedIndex = index;
        // Redraws all rows, so the previously selected row turns back to normal along with the new
        // one.
        notifyDataSetChanged();
        if (listener != null && index >= 0 && index < getIconCount()) {
            listener.onIconSelected(index, byUser);
        }
    }

    public IconInfoHolder getIconTypeList() {
        return iconTypeList;
    }

    /**
     * Null when there is no icon at that index.
     */
    public IconInfoHolder.IconInfo getIconItem(int index) {
        return index >= 0 && index < iconTypeList.size() ? iconTypeList.get(index) : null;
    }

    public int getIconCount() {
        return iconTypeList.size();
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(final IconViewHolder holder, int position) {
        IconInfoHolder.IconInfo info = iconTypeList.get(position);
        boolean selected = position == selectedIndex;
        // The icon type, not the row position, picks the image; the selected flag picks its
        // variant.
        holder.iconIv.setImageResource(LinkageDisplayUtils.getRoomIconRes(info.iconType, selected));
        holder.nameTv.setText(info.name);
        holder.itemView.setSelected(selected);
        holder.itemView.setBackgroundResource(selected ? R.drawable.shape_room_item_bg_select : R.drawable.shape_room_item_bg_nor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than the bound one, because rows can shift
                // after binding. If the row has none (RecyclerView.NO_POSITION, -1), select only
                // clears the selection.
                select(holder.getAdapterPosition(), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconTypeList.size();
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    static class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView iconIv;
        TextView nameTv;

        IconViewHolder(View itemView) {
            super(itemView);
            iconIv = itemView.findViewById(R.id.room_icon_item_iv);
            nameTv = itemView.findViewById(R.id.room_icon_item_tv);
        }
    }
}
