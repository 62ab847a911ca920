/*
 * Shows a list of strings in a popup window and lets the user pick one row. The constructor
 * inflates the popup layout and wires a RecyclerView to an inner adapter that reads the items,
 * selectedIndex and icon fields of the popup directly. A tap on a row goes through the view holder
 * to setSelectedIndex. That method stores the index, tells the listener, and rebinds the old and
 * new rows so their icon and selected state swap. The setters return the popup so calls can be
 * chained.
 */
package com.jaltatia.ipc.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.tphome.R;

import java.util.List;

/**
 * 显示字符串列表并可单选的弹窗
 */
public class CommonListPopup extends PopupWindow {

    private Context context;
    private View backgroundView;
    private RecyclerView recyclerView;
    private ListAdapter adapter;
    private List<String> items;

    /**
     * -1 means no row is selected yet. setItems does not reset it, so an index chosen in an
     * earlier list stays after the list is replaced.
     */
    private int selectedIndex = -1;

    @DrawableRes
    private int unselectedIconRes;
    @DrawableRes
    private int selectedIconRes;
    private OnItemSelectedListener listener;

    public CommonListPopup(Context context, int width, int height) {
        // The inflated layout becomes the content view. The final true makes the window focusable.
        super(LayoutInflater.from(context).inflate(R.layout.popup_common_list, null), width, height, true);
        this.context = context;
        initViews(getContentView());
        // Gives the window a fully transparent background, so only the layout's own background
        // (see setPopupBackground) is visible.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void initViews(View contentView) {
        backgroundView = contentView.findViewById(R.id.view_popup);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview_popup_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on every row tap and also on direct calls. The listener fires even when the index does
     * not change. Example: with row 2 selected, tapping row 5 stores 5, reports 5, then rebinds
     * rows 2 and 5.
     */
    public CommonListPopup setSelectedIndex(int selectedIndex) {
        int index = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        if (listener != null) {
            listener.onItemSelected(selectedIndex);
        }
        // The previous row is rebound so it goes back to the unselected icon; the new row is
        // rebound to get the selected icon.
        adapter.notifyItemChanged(index);
        adapter.notifyItemChanged(this.selectedIndex);
        return this;
    }

    public CommonListPopup setPopupBackground(int backgroundResource) {
        backgroundView.setBackgroundResource(backgroundResource);
        return this;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Needs setItems to have been called and selectedIndex to be a valid position in that list,
     * since the value is passed straight to List.get.
     */
    public String getSelectedItem() {
        return items.get(selectedIndex);
    }

    /**
     * Only stores the resource ids; rows pick them up the next time they are bound, so call this
     * before setItems or before showing.
     */
    public CommonListPopup setIconResources(@DrawableRes int unselectedIconRes, @DrawableRes int selectedIconRes) {
        this.unselectedIconRes = unselectedIconRes;
        this.selectedIconRes = selectedIconRes;
        return this;
    }

    /**
     * Keeps the caller's list reference and rebinds every row. A null list shows zero rows because
     * getItemCount checks for null.
     */
    public CommonListPopup setItems(List<String> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
        return this;
    }

    public CommonListPopup setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     *   选中状态改变的监听器
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int selectedIndex);
    }

    class ListAdapter extends RecyclerView.Adapter<ListAdapter.ItemViewHolder> {

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_icon_content, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.text.setText(items.get(position));
            // Each row is compared with the popup's current selectedIndex, so the adapter needs no
            // selection state of its own.
            if (position == selectedIndex) {
                holder.text.setSelected(true);
                holder.icon.setImageResource(selectedIconRes);
            } else {
                holder.text.setSelected(false);
                holder.icon.setImageResource(unselectedIconRes);
            }
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            ImageView icon;
            TextView text;

            public ItemViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_item_icon);
                text = (TextView) itemView.findViewById(R.id.tv_item_content);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition gives the row's current position in the adapter
                        // rather than the position it had when it was bound.
                        getListAdapter().getPopup().setSelectedIndex(getAdapterPosition());
                    }
                });
            }

            final ListAdapter getListAdapter() {
                return ListAdapter.this;
            }
        }

        final CommonListPopup getPopup() {
            return CommonListPopup.this;
        }

    }

}
