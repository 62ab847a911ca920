/*
 * Supplies a fixed grid of scene icons and tracks which one is checked. selectPosition replaces
 * the check states with a single checked position. It diffs the old states against the new ones
 * and dispatches the changes, so the affected rows rebind through updateItemState. That method
 * paints the background and notifies the listener when the checked position differs from
 * selectedPosition. Because selectPosition stores selectedPosition before dispatching, a selection
 * made through it does not call the listener.
 */
package com.jaltatia.ipc.widget.linkage;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.common.AdapterModes;
import com.jaltatia.ipc.common.IconDiffTask;
import com.jaltatia.tphome.R;
import linkage.display.LinkageDisplayUtils;

public class LinkageIconAdapter extends AdapterModes<LinkageIconAdapter.IconViewHolder> {

    private int selectedPosition;
    private Context context;
    private OnIconSelectListener listener;

    public LinkageIconAdapter(Context context) {
        this.context = context;
    }

    public void selectPosition(int position) {
        selectedPosition = position;
        // The clone keeps the previous check states, so IconDiffTask can compare them with the map
        // after it is cleared and refilled with one entry.
        SparseArray<Boolean> oldItemChecked = itemChecked.clone();
        itemChecked.clear();
        itemChecked.put(position, true);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new IconDiffTask(getItemCount(), oldItemChecked, itemChecked));
        diffResult.dispatchUpdatesTo(this);
    }

    public void setOnIconSelectListener(OnIconSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_linkage_icon, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(IconViewHolder holder, int position) {
        // The icon index is the position plus two, so position 0 shows icon 2 and position 15
        // shows icon 17.
        holder.iconView.setImageResource(LinkageDisplayUtils.getSceneIconRes(position + 2));
        // Positions with no entry in itemChecked count as unchecked.
        boolean isChecked = itemChecked.get(position, Boolean.FALSE);
        updateItemState(holder, position, isChecked);
    }

    @Override
    protected void updateItemState(IconViewHolder holder, int position, boolean isChecked) {
        if (isChecked) {
            holder.itemView.setBackgroundResource(R.drawable.shape_room_item_bg_select);
            // selectedPosition is updated before the callback, so rebinding the same checked row
            // does not notify the listener again.
            if (position != selectedPosition) {
                selectedPosition = position;
                if (listener != null) {
                    listener.onIconSelected(position);
                }
            }
        } else {
            holder.itemView.setBackgroundResource(R.drawable.shape_room_item_bg_nor);
        }
    }

    @Override
    protected boolean isItemSelectable(int position) {
        return true;
    }

    @Override
    public int getItemCount() {
        // The count is fixed, so positions always run from 0 to 15.
        return 16;
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_icon_iv);
        }
    }

    public interface OnIconSelectListener {
        void onIconSelected(int icon);
    }
}
