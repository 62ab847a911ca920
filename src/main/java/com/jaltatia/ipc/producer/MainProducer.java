/*
 * Supplies the home, link and mine tab set by overriding every configuration getter of
 * BaseMainProducer, so initTab and buildFragment use these arrays instead of the base ones. It
 * also restyles the status bar whenever resetImmersionBar is called.
 */
package com.jaltatia.ipc.producer;

import android.content.Context;

import androidx.annotation.Nullable;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.tphome.R;

public class MainProducer extends BaseMainProducer{
    /**
     * These private arrays share names with the base class's fields but do not replace them; only
     * the overriding getters below make them take effect.
     */
    private final int[] CONFIG_TAB = {0, 1, 2};
    private final String[] CONFIG_STAB = {"home", "link", "mine"};//everytab's simple name for view's id

    //每个icon对应的Fragment，需与CONFIG_TAB对应
    private final String[] CONFIG_SFRAGMENT = {"com.jaltatia.ipc.ui.home.HomeFragment", "com.jaltatia.ipc.ui.link.LinkFragment", "com.jaltatia.ipc.ui.mine.MineFragment"};
    private final int[] CONFIG_ACTIVE_DRAWABLE = {R.drawable.home_act, R.drawable.connect_act, R.drawable.mine_act};
    private final int[] CONFIG_INACTIVE_DRAWABLE = {R.drawable.home_nor, R.drawable.connect_nor, R.drawable.mine_nor};

    protected MainProducer(Context context) {
        super(context);
    }

    @Override
    protected int[] getConfigureTab() {
        return CONFIG_TAB;
    }

    @Override
    protected String[] getConfigureSFragment() {
        return CONFIG_SFRAGMENT;
    }

    @Override
    protected int[] getActiveDrawable() {
        return CONFIG_ACTIVE_DRAWABLE;
    }

    @Override
    protected int[] getInactiveDrawable() {
        return CONFIG_INACTIVE_DRAWABLE;
    }

    @Override
    protected String[] getConfigureSTab() {
        return CONFIG_STAB;
    }

    @Override
    public void resetImmersionBar(ImmersionBar immersionBar) {
        mImmersionBar = immersionBar;

        mImmersionBar
                .statusBarColor(R.color.transparent)
                .statusBarDarkFont(true, 0.4f)
                .init();
    }

    @Override
    public @Nullable String getTabFragmentString(int tab) {
        String tabName = null;
        // init tab
        switch (tab) {
            case 0:
                tabName = "home";
                break;
            case 1:
                tabName = "link";
                break;
            case 2:
                tabName = "mine";
                break;
        }
        return tabName;
    }

}
