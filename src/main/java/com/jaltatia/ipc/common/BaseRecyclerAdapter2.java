/*
 * Subclasses supply the data rows through the four abstract methods, and this adapter adds one
 * footer row after them when a footer adapter is set. Positions from getDataCount() on go to the
 * footer. Lower positions pass to the subclass unchanged, so data positions need no shifting.
 */
package com.jaltatia.ipc.common;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of data rows with an optional footer row after them, made and filled by a HolderAdapter.
 */
public abstract class BaseRecyclerAdapter2<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null means no footer row; getItemCount adds its one row only while this is set.
     */
    private HolderAdapter footerAdapter;

    /**
     * null removes the footer.
     */
    public void setFooterAdapter(HolderAdapter footerAdapter) {
        this.footerAdapter = footerAdapter;
    }

    public abstract VH onCreateItemHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemHolder(VH holder, int position);

    public abstract int getDataCount();

    public abstract int getDataItemViewType(int position);

    @Override
    public int getItemCount() {
        return getDataCount() + (footerAdapter == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Data view types must differ from HolderAdapter.TYPE_FOOTER, or onCreateViewHolder would
        // have the footer adapter make data rows.
        if (position >= getDataCount()) {
            return HolderAdapter.TYPE_FOOTER;
        }
        return getDataItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HolderAdapter.TYPE_FOOTER) {
            return footerAdapter.createHolder(parent);
        }
        return onCreateItemHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= getDataCount()) {
            footerAdapter.bindHolder(holder);
        } else {
            // The cast holds because every non-footer view type is created by onCreateItemHolder.
            onBindItemHolder((VH) holder, position);
        }
    }
}
