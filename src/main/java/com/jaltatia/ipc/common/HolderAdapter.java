/*
 * Contract for adapter parts that create and bind their own RecyclerView holder, with view-type
 * constants and plain holder classes for item, footer and header rows.
 */
package com.jaltatia.ipc.common;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderAdapter {

    /**
     * Three adjacent values counting down from Integer.MAX_VALUE: item, then footer, then header.
     */
    int TYPE_ITEM = Integer.MAX_VALUE;

    int TYPE_FOOTER = Integer.MAX_VALUE - 1;

    int TYPE_HEADER = Integer.MAX_VALUE - 2;

    RecyclerView.ViewHolder createHolder(ViewGroup container);

    void bindHolder(RecyclerView.ViewHolder holder);

    class ItemHolder extends RecyclerView.ViewHolder {
        public ItemHolder(View itemView) {
            super(itemView);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }
}
