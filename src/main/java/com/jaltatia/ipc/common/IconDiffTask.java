/*
 * Both lists have the same length and the same items in the same order. DiffUtil therefore reports
 * only changed rows, never moves, inserts or removes.
 */
package com.jaltatia.ipc.common;

import android.util.SparseArray;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Compares two checked states of the same icon list: only the rows whose check changed differ.
 */
public class IconDiffTask extends DiffUtil.Callback {
    private final int itemCount;
    private final SparseArray<Boolean> oldChecked;
    private final SparseArray<Boolean> newChecked;

    public IconDiffTask(int itemCount, SparseArray<Boolean> oldChecked, SparseArray<Boolean> newChecked) {
        this.itemCount = itemCount;
        this.oldChecked = oldChecked;
        this.newChecked = newChecked;
    }

    @Override
    public int getOldListSize() {
        return itemCount;
    }

    @Override
    public int getNewListSize() {
        return itemCount;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // A row's identity is its position, because the list itself does not change.
        return oldItemPosition == newItemPosition;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // A position missing from either array counts as unchecked, so an absent entry and false
        // compare equal.
        return oldChecked.get(oldItemPosition, Boolean.FALSE).equals(newChecked.get(newItemPosition, Boolean.FALSE));
    }
}
