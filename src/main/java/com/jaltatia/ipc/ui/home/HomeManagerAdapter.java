/*
 * Adapts the owning BaseHomeManagerActivity to a RecyclerView. The row count and the binding of
 * each row are both delegated to it, so the adapter holds no data of its own and shows a change
 * only once the activity notifies it.
 */
package com.jaltatia.ipc.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.tphome.R;

/**
 * The rows of the home and room lists; the activity gives their number and fills each one.
 */
public class HomeManagerAdapter extends RecyclerView.Adapter<HomeManagerAdapter.BrowseViewHolder> {

    private final BaseHomeManagerActivity activity;

    public HomeManagerAdapter(BaseHomeManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public BrowseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params but not attached, since RecyclerView attaches the
        // row itself.
        return new BrowseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home_manager_browse, parent, false));
    }

    @Override
    public void onBindViewHolder(BrowseViewHolder holder, int position) {
        activity.bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return activity.getListItemCount();
    }

    /**
     * Its three row views are public so the activity's bindItem fills them directly.
     */
    public static class BrowseViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView childView;

        public BrowseViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_home_browse_iv);
            nameView = itemView.findViewById(R.id.item_home_browse_name_tv);
            childView = itemView.findViewById(R.id.item_home_browse_child_tv);
        }
    }
}
