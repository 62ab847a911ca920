package com.jaltatia.ipc.common;

import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows can be checked, one at a time: itemChecked holds the checked positions, and
 * each bound row gets its look from updateItemState.
 */
public abstract class AdapterModes<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected SparseArray<Boolean> itemChecked = new SparseArray<>();

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindItemViewHolder(holder, position);
        updateItemState(holder, position, itemChecked.get(position, false));
    }

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected abstract boolean isItemSelectable(int position);

    /**
     * The look of a checked or unchecked row.
     */
    protected void updateItemState(VH holder, int position, boolean isChecked) {
    }

    /**
     * Checks the row at position, if it can be checked, in place of the one checked before;
     * notify rebinds the list.
     */
    protected void onItemSelected(VH holder, int position, boolean notify) {
        if (!isItemSelectable(position)) {
            return;
        }
        itemChecked.clear();
        itemChecked.put(position, true);
        updateItemState(holder, position, true);
        if (notify) {
            notifyDataSetChanged();
        }
    }
}
