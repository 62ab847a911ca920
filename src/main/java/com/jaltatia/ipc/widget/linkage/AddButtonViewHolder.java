/*
 * Holds the add button of an adaptive list cell. Clicks go to the listener passed in, which can
 * read the bound position from the button's tag.
 */
package com.jaltatia.ipc.widget.linkage;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.jaltatia.ipc.entity.linkage.AdaptiveItem;
import com.jaltatia.tphome.R;

public class AddButtonViewHolder extends AdaptiveViewHolder {
    private Button addButton;

    public AddButtonViewHolder(@NonNull View itemView, View.OnClickListener addListener) {
        super(itemView);
        addButton = itemView.findViewById(R.id.linkage_add_btn);
        addButton.setOnClickListener(addListener);
    }

    @Override
    public void bind(AdaptiveItem item, int position, boolean isLastSpanItem) {
        addButton.setTag(position);
        // The third bind argument alone decides visibility. The button shows only when it is true;
        // otherwise it takes no space.
        addButton.setVisibility(isLastSpanItem ? View.VISIBLE : View.GONE);
    }

    @Override
    public void recycle() {

    }
}
