/*
 * Adjusts the mine menu. On attach it keeps the root view's context and marks the menu title bar
 * for ImmersionBar; initData stores a preference flag. refreshView hides a fixed set of menu rows,
 * and also hides the account-safety row when fingerprint verification is unsupported. attachView
 * must run before the other two, since they rely on mContext.
 */
package com.jaltatia.ipc.producer;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import lib.base.util.FingerprintVerifier;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.tphome.R;

public class MineProducer extends BaseMineProducer {
    private Context mContext;
    private static final int[] VISIBLE_VIEW_ID = {};
    private static final int[] INVISIBLE_VIEW_ID = {R.id.mine_menu_lan_layout, R.id.mine_menu_album_layout, R.id.mine_menu_album_space,
    R.id.mine_menu_share_layout, R.id.mine_menu_share_space, R.id.mine_menu_tool_layout,
    R.id.mine_menu_tool_space, R.id.mine_menu_wifidirect_layout, R.id.mine_menu_wifi_space};

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        // The root view's context must be an Activity, because it is cast for
        // ImmersionBar.setTitleBar.
        mContext = rootView.getContext();
        ImmersionBar.setTitleBar((Activity)mContext, mRootView.findViewById(R.id.mine_menu_title_bar));
    }

    @Override
    public void initData() {
        AppPreferences.saveBoolean(mContext, "apk_mine_local_device_item_click_guide", true);
    }

    @Override
    public void refreshView(boolean showRedDot) {
        for (int vid : VISIBLE_VIEW_ID) {
            mRootView.findViewById(vid).setVisibility(View.VISIBLE);
        }
        for (int vid : INVISIBLE_VIEW_ID) {
            mRootView.findViewById(vid).setVisibility(View.GONE);
        }
        // Account safety is hidden together with its spacer whenever the device lacks fingerprint
        // support.
        if(!FingerprintVerifier.getInstance(mContext).isSupported()) {

            mRootView.findViewById(R.id.mine_menu_account_safety_layout).setVisibility(View.GONE);
            mRootView.findViewById(R.id.mine_menu_account_safety_space).setVisibility(View.GONE);
        }
    }

}
