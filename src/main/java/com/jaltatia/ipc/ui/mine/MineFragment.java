/*
 * Inflates the tab, points four row views' clicks at this fragment, and hands the root to a
 * producer that fills and refreshes the view. The producer refreshes again when the login status
 * changes. Each row click opens its own page.
 */
package com.jaltatia.ipc.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.ipc.producer.BaseMineProducer;
import com.jaltatia.ipc.producer.MineProducer;
import com.jaltatia.ipc.ui.account.AccountMineActivity;
import com.jaltatia.ipc.ui.account.AccountPermissionsActivity;
import com.jaltatia.ipc.ui.main.MainActivityFragment;
import com.jaltatia.tphome.R;

/**
 * The "Mine" tab: rows that lead to the account page, account safety, permissions and about.
 * MineProducer hides the rows this build does not offer.
 */
public class MineFragment extends MainActivityFragment implements View.OnClickListener {

    /**
     * One producer per fragment instance, created together with it.
     */
    private final BaseMineProducer mProducer = new MineProducer();

    public static MineFragment newInstance() {
        MineFragment fragment = new MineFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Each id must exist in fragment_mine, or findViewById returns null and setting the
        // listener throws.
        int[] rows = {R.id.mine_menu_account_layout, R.id.mine_menu_account_safety_layout, R.id.mine_menu_permission_layout,
                R.id.mine_menu_about_layout};
        for (int id : rows) {
            rootView.findViewById(id).setOnClickListener(this);
        }
        // The producer gets the inflated root before initData and refreshView are called on it.
        mProducer.attachView(rootView);
        mProducer.initData();
        mProducer.refreshView(false);
        return rootView;
    }

    @Override
    protected void onLoginStatusChanged() {
        mProducer.refreshView(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_menu_account_layout:
                // Passes the current user name along to the account page.
                AccountMineActivity.start4(this, mIPCAppContext.getUsername());
                break;
            case R.id.mine_menu_account_safety_layout:
                MineAccountSafetyActivity.start(getActivity());
                break;
            case R.id.mine_menu_permission_layout:
                AccountPermissionsActivity.start(getActivity());
                break;
            case R.id.mine_menu_about_layout:
                MineAboutActivity.start(getActivity());
                break;
            default:
                break;
        }
    }
}
