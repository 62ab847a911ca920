/*
 * Binds one linkage entry into a list row. It chooses which controls appear from the holder's
 * itemType and from the item's effectType, enabled flag and problem flag. The same click listener
 * is attached to the row, the settings link and, for itemType 0, the action button. Each of these
 * carries the adapter position as its tag, so the listener can find the item. A separate
 * long-click listener is set on the row.
 */
package com.jaltatia.ipc.widget.linkage;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jaltatia.ipc.entity.linkage.AdaptiveItem;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.tphome.R;
import linkage.display.LinkageDisplayUtils;

public class LinkageItemViewHolder extends AdaptiveViewHolder {
    private final View rootView;
    private Context context;

    private ImageView iconView;
    private ImageView problemIcon;
    private TextView titleView;
    private TextView summaryView;
    private Button actionButton;
    private View goSettingView;
    private View goEnableIcon;

    /**
     * 0 is the only value tested. It attaches and shows the action button, while any other value
     * hides the button and allows the enable icon.
     */
    private int itemType;

    public LinkageItemViewHolder(@NonNull View itemView, int itemType, @NonNull View.OnClickListener itemListener,
                                 @NonNull View.OnLongClickListener itemMoreListener) {
        super(itemView);
        this.itemType = itemType;
        this.rootView = itemView;
        this.context = rootView.getContext();
        rootView.setOnClickListener(itemListener);
        itemView.setOnLongClickListener(itemMoreListener);

        iconView = rootView.findViewById(R.id.iv_linkage_item_icon);
        problemIcon = rootView.findViewById(R.id.iv_linkage_item_problem);
        titleView = rootView.findViewById(R.id.tv_linkage_item_title);
        summaryView = rootView.findViewById(R.id.tv_linkage_item_summary);
        actionButton = rootView.findViewById(R.id.linkage_item_action_btn);
        goSettingView = rootView.findViewById(R.id.tv_linkage_item_go_setting);
        goEnableIcon = rootView.findViewById(R.id.iv_linkage_item_go_enable);
        if (this.itemType == 0) {
            actionButton.setOnClickListener(itemListener);
        }
        goSettingView.setOnClickListener(itemListener);
    }


    /**
     * Applies one enabled flag to the row and its tappable children together; bind may then
     * disable the action button further.
     */
    private void setItemEnabled(boolean enabled) {
        rootView.setEnabled(enabled);
        actionButton.setEnabled(enabled);
        goSettingView.setEnabled(enabled);
        goEnableIcon.setEnabled(enabled);
    }

    /**
     * All three click targets get the same position tag, so the shared listener resolves the item
     * the same way whichever one was tapped.
     */
    private void setItemTag(int position) {
        rootView.setTag(position);
        actionButton.setTag(position);
        goSettingView.setTag(position);
    }

    @Override
    public void bind(AdaptiveItem adaptiveItem, int position, boolean enabled) {
        LinkageItemBean item = adaptiveItem.itemBean;
        // Binding requires an itemBean; an item without one throws instead of leaving the row half
        // filled.
        if (item == null) {
            throw new UnsupportedOperationException("AdaptiveItem " + adaptiveItem +  " don't support binding " +
                    "linkage item!");
        }

        setItemEnabled(enabled);

        iconView.setImageResource(LinkageDisplayUtils.getSceneIconRes(item.iconIndex));
        titleView.setText(item.linkageName);

        // A negative deviceNum hides the summary.
        if (item.deviceNum >= 0) {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(context.getString(R.string.linkage_accessory, item.deviceNum));
        } else {
            summaryView.setVisibility(View.GONE);
        }
        // effectType 2 overrides the branch above and hides the summary even when deviceNum is
        // zero or more.
        if (item.effectType == 2) summaryView.setVisibility(View.GONE);
        if (itemType == 0) {
            actionButton.setVisibility(View.VISIBLE);
            // The button is enabled only when the row is enabled and effectType is 1. With
            // effectType 0 it shows the execute label but stays disabled.
            actionButton.setEnabled(enabled && item.effectType == 1);
            switch (item.effectType) {
                case 0:
                case 1:
                    actionButton.setText(R.string.linkage_execute_btn);
                    break;
                case 2:
                    actionButton.setVisibility(View.GONE);
                    break;
            }
        } else {
            actionButton.setVisibility(View.GONE);
        }
        // The settings link appears only for effectType 2, the case where the action button and
        // summary are hidden.
        goSettingView.setVisibility(item.effectType == 2 ? View.VISIBLE : View.GONE);
        // The enable icon shows only for rows whose itemType is not 0 and whose item is not
        // enabled.
        goEnableIcon.setVisibility((itemType != 0) && !item.isEnabled ? View.VISIBLE : View.GONE);
        problemIcon.setVisibility(item.hasProblem ? View.VISIBLE : View.GONE);
        // Tags are rewritten on every bind because a holder is reused for other positions.
        setItemTag(position);
    }

    @Override
    public void recycle() {

    }
}
