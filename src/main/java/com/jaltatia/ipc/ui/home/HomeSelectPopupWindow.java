/*
 * Lists homes as rows inflated into a LinearLayout, with a check mark only on the row at
 * selectedIndex. A row tap moves the mark and reports the row's position to the listener.
 * setHomeList rebuilds every row and reapplies the last index, so a caller whose list changed
 * order or size should set the index again. The footer dismisses the popup and opens the home
 * browse screen.
 */
package com.jaltatia.ipc.ui.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.tphome.R;

import java.util.ArrayList;

/**
 * The home tab's home picker: one row a home, the current one checked, and a footer that opens
 * the home management (it needs the cloud, so the tab disables it in local mode).
 */
public class HomeSelectPopupWindow extends PopupWindow {

    public interface OnHomeSelectedListener {
        void onHomeSelected(int position);
    }

    private final Activity activity;
    private final OnHomeSelectedListener listener;
    private final LinearLayout listLayout;
    private final TextView footerTv;
    private ArrayList<HomeBean> homeList;
    /**
     * Starts at 0, so the first home is checked after construction until setSelectedIndex is
     * called.
     */
    private int selectedIndex;

    public HomeSelectPopupWindow(final Activity activity, ArrayList<HomeBean> homeList, OnHomeSelectedListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_home_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.listener = listener;
        setOutsideTouchable(true);
        listLayout = getContentView().findViewById(R.id.home_select_list_layout);
        footerTv = getContentView().findViewById(R.id.home_select_manage_tv);
        footerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                HomeManagerHomeBrowseActivity.launch(activity);
            }
        });
        setHomeList(homeList);
    }

    public void setHomeList(ArrayList<HomeBean> homeList) {
        this.homeList = homeList;
        // Old rows are removed first so a repeated call does not append duplicates.
        listLayout.removeAllViews();
        for (int i = 0; i < homeList.size(); i++) {
            final int position = i;
            // Inflated with the list as parent for its layout params, then added by hand once its
            // listener is set.
            View row = LayoutInflater.from(activity).inflate(R.layout.item_home_select, listLayout, false);
            ((TextView) row.findViewById(R.id.item_home_select_name_tv)).setText(homeList.get(i).name);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(position);
                    listener.onHomeSelected(position);
                }
            });
            listLayout.addView(row);
        }
        // The index outlives the rebuild; if it no longer fits, for example 3 with two homes, no
        // row shows a mark.
        setSelectedIndex(selectedIndex);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < listLayout.getChildCount(); i++) {
            // INVISIBLE rather than GONE keeps the mark's space, so names stay lined up across
            // rows.
            listLayout.getChildAt(i).findViewById(R.id.item_home_select_check_iv).setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setFooterEnabled(boolean enabled) {
        footerTv.setEnabled(enabled);
    }
}
