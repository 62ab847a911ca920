/*
 * Abstract view holder whose subclasses fill their views from an AdaptiveDetailItem passed to
 * bind.
 */
package com.jaltatia.ipc.widget.linkage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.entity.linkage.AdaptiveDetailItem;

public abstract class AdaptiveDetailViewHolder extends RecyclerView.ViewHolder {
    public AdaptiveDetailViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(AdaptiveDetailItem item);
}
