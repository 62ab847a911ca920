/*
 * Builds a focusable popup whose two check boxes report each tap to a GroupByListener, with the
 * row position and new checked state. Its footer dismisses the popup before asking the listener to
 * open grouping management. The caller turns the footer on or off through setFooterEnabled.
 */
package com.jaltatia.ipc.ui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatia.tphome.R;

/**
 * The home tab's grouping menu: pages by room (position 0, on at first) and by device category
 * (position 1, off at first), and a footer that opens the sorting of both (cloud only).
 */
public class GroupByPopupWindow extends PopupWindow {

    public interface GroupByListener {
        void onGroupTypeChecked(int position, boolean isChecked);

        void onGroupManage();
    }

    private final TextView footerTv;

    public GroupByPopupWindow(Activity activity, final GroupByListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_group_by, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With focusable set to true in the super call, a touch outside the popup dismisses it.
        setOutsideTouchable(true);
        int[] rowIds = {R.id.group_by_room_cb, R.id.group_by_category_cb};
        for (int i = 0; i < rowIds.length; i++) {
            final int position = i;
            final CheckBox row = getContentView().findViewById(rowIds[i]);
            // Only the room row starts checked; the boxes then keep their own state and nothing
            // here reads it back from the listener.
            row.setChecked(i == 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A CheckBox toggles itself before its click listener runs, so this is already
                    // the new state.
                    listener.onGroupTypeChecked(position, row.isChecked());
                }
            });
        }
        footerTv = getContentView().findViewById(R.id.group_by_manage_tv);
        footerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first so the popup is gone before the listener opens the next screen.
                dismiss();
                listener.onGroupManage();
            }
        });
    }

    public void setFooterEnabled(boolean enabled) {
        footerTv.setEnabled(enabled);
    }
}
