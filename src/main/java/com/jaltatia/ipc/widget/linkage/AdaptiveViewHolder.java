/*
 * Abstract base for linkage list holders: bind fills a row from an item, its position and the
 * editable flag, and recycle is left to subclasses.
 */
package com.jaltatia.ipc.widget.linkage;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.entity.linkage.AdaptiveItem;

public abstract class AdaptiveViewHolder extends RecyclerView.ViewHolder {
    public AdaptiveViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(AdaptiveItem item, int position, boolean editable);

    public abstract void recycle();
}
