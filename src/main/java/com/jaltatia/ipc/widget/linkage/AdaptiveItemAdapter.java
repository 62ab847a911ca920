/*
 * Adapter for the linkage list. It shows one row per AdaptiveItem, or a single placeholder row
 * when the list is empty. The adapter itself is the click and long-click listener for every view
 * holder it creates, and it passes each event to one OnItemActionListener. The clicked view's id
 * decides which item-type constant goes with the event. getItemViewType and getItemCount work
 * together: an empty list yields one row of view type -1, and onCreateViewHolder turns that row
 * into the empty-page layout.
 */
package com.jaltatia.ipc.widget.linkage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.entity.linkage.AdaptiveItem;
import com.jaltatia.tphome.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 *   联动自适应列表的adapter，支持长按和点击
 */
public class AdaptiveItemAdapter extends RecyclerView.Adapter<AdaptiveViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * These values are sent to OnItemActionListener.onItemClick by onClick, chosen by the id of
     * the clicked view.
     */
    public static final int ITEM_TYPE_ITEM = 0;
    public static final int ITEM_TYPE_ADD = 1;
    public static final int ITEM_TYPE_EMPTY = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {}

    private List<AdaptiveItem> items;
    private boolean editable = true;
    private OnItemActionListener listener;

    public interface OnItemActionListener {
        void onItemLongClick(View v, int position);

        void onItemClick(View v, int itemType, int position);
    }

    /**
     * Keeps the caller's list reference. Changes made to that list show up after a notify call,
     * such as the one in setItems.
     */
    public AdaptiveItemAdapter(@NonNull List<AdaptiveItem> items) {
        this.items = items;
    }

    public void setItems(@NonNull List<AdaptiveItem> items) {
        this.items = items;
        notifyDataSetChanged();  // force reset view
    }

    @Nullable
    public AdaptiveItem getItem(int position) {
        // The isEmpty check matters because getItemCount returns 1 for an empty list. Without it,
        // getItem(0) would pass the range test and call get on an empty list; with it, getItem(0)
        // returns null.
        if (position < 0 || position >= getItemCount() || items.isEmpty()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // Each clickable view must carry its adapter position as an Integer tag, since the tag
            // is unboxed directly.
            int position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.tv_linkage_item_go_setting:
                case R.id.linkage_item_action_btn:
                    listener.onItemClick(v, ITEM_TYPE_ADD, position);
                    break;
                case R.id.linkage_add_btn:
                    listener.onItemClick(v, ITEM_TYPE_EMPTY, position);
                    break;
                default:
                    listener.onItemClick(v, ITEM_TYPE_ITEM, position);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            int position = (Integer) v.getTag();
            listener.onItemLongClick(v, position);
            // Returning true consumes the long press only when a listener is set; otherwise the
            // event goes on to other handlers.
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(AdaptiveViewHolder holder, int position) {
        if (holder instanceof LinkageItemViewHolder) {
            // Row holders get their item. Holders of any other type are left unbound.
            holder.bind(items.get(position), position, editable);
        } else if (holder instanceof AddButtonViewHolder){
            // The add button has no item to bind
            holder.bind(null, position, editable);
        }
    }

    /**
     * Does not notify the adapter, so the new flag reaches only rows bound afterwards.
     */
    public void setEditable (boolean editable) {
        this.editable = editable;
    }

    @Override
    public AdaptiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1: 列表为空时的缺省页
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.linearlayout_linkage_page_empty, parent, false);
            return new AddButtonViewHolder(view, this);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_linkage_main_page, parent, false);
        // Every other view type is passed on to the row holder, along with the adapter as both its
        // click and its long-click listener.
        return new LinkageItemViewHolder(view, viewType, this, this);
    }

    /**
     * An empty list still reports one row, the placeholder page. Otherwise this is the item count.
     */
    @Override
    public int getItemCount() {
        // 巧用缺省页, 当 itemCount == 0 时, 直接返回 1, ->onBindViewHolder 中处理
        return items.isEmpty() ? 1 : items.size();
    }

    public void setOnItemActionListener (OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * The view type is -1 for the placeholder row; otherwise it is the itemType field of the item
     * at that position.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.isEmpty()) {
            return -1;
        }
        return items.get(position).itemType;
    }
}
