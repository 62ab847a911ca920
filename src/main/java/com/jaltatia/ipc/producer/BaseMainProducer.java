/*
 * Builds the bottom tab bar of MainActivity and creates each tab's fragment from parallel
 * configuration arrays, matched by position: tab value, short tab name, fragment class name, and
 * active and inactive drawables. getInstance lazily creates one MainProducer, whose getter
 * overrides decide which arrays are used. initTab resolves view IDs by name from the short tab
 * name, fills mTabs by tab value and routes clicks to the activity. buildFragment finds a tab's
 * fragment class by name and calls its static newInstance by reflection. Other helpers find
 * fragments by tag and set values in their argument Bundles.
 */
package com.jaltatia.ipc.producer;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.ipc.ui.link.LinkFragment;
import com.jaltatia.ipc.ui.main.MainActivity;
import com.jaltatia.tphome.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseMainProducer {
    protected static final String PACKAGE_NAME = "com.jaltatia.ipc";

    /**
     * Size of mTabs; initTab stores each tab at the index equal to its tab value, so every
     * configured tab value must be below 5.
     */
    private static final int TAB_NUM = 5;

    //底栏中每个icon对应的按钮的int值，决定了tab多时，显示的先后顺序
    private final int[] CONFIG_TAB = {0, 1, 2};
    /**
     * Position i must line up with position i of every other CONFIG_ array.
     */
    private final String[] CONFIG_STAB = {"device_list", "message", "mine"};//everytab's simple name for view's id

    //每个icon对应的Fragment，需与CONFIG_TAB对应
    private final String[] CONFIG_SFRAGMENT = {"com.jaltatia.ipc.ui.devicelist.DeviceListFragment",
            "com.jaltatia.ipc.ui.message.MessageFragment", "com.jaltatia.ipc.ui.mine.MineFragment"};
    private final int[] CONFIG_ACTIVE_DRAWABLE = {R.drawable.main_tab_device_list_active,
            R.drawable.main_tab_message_active, R.drawable.main_tab_mine_active};
    private final int[] CONFIG_INACTIVE_DRAWABLE = {R.drawable.main_tab_device_list_inactive,
            R.drawable.main_tab_message_inactive, R.drawable.main_tab_mine_inactive};

    protected TabItem mTabs[] = new TabItem[TAB_NUM];
    protected ImmersionBar mImmersionBar;

    /**
     * The context given on first creation, used for resource lookups in getViewId.
     */
    private Context mContext;

    private volatile static MainProducer INSTANCE = null;

    protected BaseMainProducer(Context context) {
        mContext = context;
    }

    /**
     * Volatile double-checked creation. The context passed on the first call is kept, and the
     * argument of any later call is ignored.
     */
    public static MainProducer getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (BaseMainProducer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MainProducer(context);
                }
            }
        }
        return INSTANCE;
    }

    protected int[] getConfigureTab() {
        return CONFIG_TAB;
    }

    protected String[] getConfigureSFragment() {
        return CONFIG_SFRAGMENT;
    }

    protected int[] getActiveDrawable() {
        return CONFIG_ACTIVE_DRAWABLE;
    }

    protected int[] getInactiveDrawable() {
        return CONFIG_INACTIVE_DRAWABLE;
    }

    protected String[] getConfigureSTab() {
        return CONFIG_STAB;
    }

    /**
     * fragment activity, set the active tab and fragment
     *
     * @param activity
     */
    public void initTab(Activity activity) {

        // Other activities are skipped silently. The cast further down also requires the activity
        // to implement View.OnClickListener.
        if(!(activity instanceof MainActivity)){
            return;
        }

        int tab;
        String stab;
        // Arrays are read through the getters so the overriding class's configuration is used, and
        // index i ties one entry from each array together.
        for (int i = 0; i < getConfigureTab().length; i++) {
            tab = getConfigureTab()[i];
            stab = getConfigureSTab()[i];
            // init tab ImageView and TextView
            mTabs[tab] = new TabItem(activity, (ImageView) activity.findViewById(getViewId(stab, android.widget.ImageView.class)),
                    (TextView) activity.findViewById(getViewId(stab, android.widget.TextView.class)), getActiveDrawable()[i], getInactiveDrawable()[i]);
            // init tab ViewGroup
            ViewGroup vg = (ViewGroup) activity.findViewById(getViewId(stab, android.view.ViewGroup.class));
            vg.setVisibility(View.VISIBLE);
            vg.setOnClickListener((View.OnClickListener) activity);//only the activity could react to this event
        }

    }

    /**
     * Builds main_activity_tab_ plus the tab name plus _iv, _tv or _layout, chosen by the class's
     * simple name, then looks it up as an id. For example, ("home", ImageView.class) becomes
     * main_activity_tab_home_iv. Any class other than ImageView or TextView gets _layout, and
     * getIdentifier returns 0 when no such id exists.
     */
    private int getViewId(String stab, Class clz) {
        StringBuilder sbID = new StringBuilder();
        sbID.append("main_activity_tab_").append(stab);
        if (clz.getSimpleName().equals("ImageView")) {
            sbID.append("_iv");
        } else if (clz.getSimpleName().equals("TextView")) {
            sbID.append("_tv");
        } else {
            sbID.append("_layout");
        }
        return mContext.getResources().getIdentifier(sbID.toString(), "id", mContext.getPackageName());
    }

    private int getDrawableResource(String stab, boolean active) {
        StringBuilder sbID = new StringBuilder();
        sbID.append("main_tab_").append(stab).append(active ? "_active" : "_inactive");
        return mContext.getResources().getIdentifier(sbID.toString(), "drawable", mContext.getPackageName());
    }

    /**
     * rebuild the fragment
     */
    public Fragment buildFragment(int tab) {

        Fragment fragment = null;
        try {
            // Scans for the position whose tab value matches, then loads the fragment class at
            // that same position; for example, MainProducer with tab 1 loads the LinkFragment
            // class. The class needs a public static no-argument newInstance. Passing the Class
            // object as receiver works because invoke ignores the receiver for static methods.
            for (int i = 0; i < getConfigureSFragment().length; i++) {
                if (getConfigureTab()[i] == tab) {

                    Class clazz = Class.forName(getConfigureSFragment()[i]);
                    Method m;
                    m = clazz.getMethod("newInstance");
                    fragment = (Fragment) m.invoke(clazz);
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Null when no configured tab matches or one of the caught reflection errors occurs, so
        // callers must check.
        return fragment;
    }

    public void refreshFragmentView(Activity activity, String fragTag, int ipcID, boolean needClear) {
        FragmentManager fma = activity.getFragmentManager();
        Fragment fragment = fma.findFragmentByTag(fragTag);
        if (fragment == null) {
            return;
        }
    }

    public void refreshFragmentView(Activity activity, String fragTag, int ipcID) {
        refreshFragmentView(activity, fragTag, ipcID, false);
    }

    /**
     * 将设备uuid传入指定Fragment的参数，如果当前Fragment不存在则不作任何处理
     *
     * @param fragTag 指定目标Fragment的TAG（当前界面）
     */
    public void showDeviceTab(Activity activity, String fragTag, String devId) {
        FragmentManager fma = activity.getFragmentManager();
        Fragment fragment = fma.findFragmentByTag(fragTag);
        if (fragment == null) {
            return;
        }
        // Writes into the fragment's existing arguments Bundle, which must have been set when the
        // fragment was created.
        Bundle args = fragment.getArguments();
        args.putString("extra_device_uuid", devId);
    }

    /**
     * 指定在下次显示Fragment时刷新界面
     *
     * @param tag
     */
    public void triggerRefreshFragmentView(Activity activity, String tag) {
        triggerRefreshFragmentView(activity, tag, false);
    }

    public void triggerRefreshFragmentView(Activity activity, String tag, boolean refreshLinkage) {
        // An absent fragment is skipped without error.
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        Bundle args = fragment.getArguments();
        args.putBoolean("setting_need_refresh", true);
        // Unlike the flag above, the linkage list update is requested right away, and only when
        // the fragment is a LinkFragment.
        if (refreshLinkage && fragment instanceof LinkFragment) {
            ((LinkFragment) fragment).requestUpdateLinkageList();
        }
    }

    @Nullable
    public String getTabFragmentString(int tab) {
        // Any value other than 0, 1 or 2 leaves null, hence @Nullable.
        String tabName = null;
        // init tab
        switch (tab) {
            case 0:
                tabName = "devicelist";//device list
                break;
            case 1:
                tabName = "message";//message
                break;
            case 2:
                tabName = "mine";//setting
                break;
        }
        return tabName;
    }

    /**
     * No-op here. TabItem.setActive calls it when a tab becomes active and a bar is stored, and
     * MainProducer overrides it to restyle the status bar.
     */
    public void resetImmersionBar(ImmersionBar immersionBar) {

    }

    public TabItem[] getTabs() {
        return mTabs;
    }

    /**
     * Holds one tab's icon and label and switches them between the active and inactive looks. It
     * is an inner class so setActive can reach the producer's mImmersionBar and resetImmersionBar.
     */
    public final class TabItem {
        private Context mContext;
        private ImageView mIv;
        private TextView mTv;
        private int mActiveResID;
        private int mInactiveResID;
        private final static int sActiveColorID = R.color.devicelist_tab_active;
        private final static int sInActiveColorID = R.color.text_black_54;


        /**
         * Leaves both drawable IDs at 0 and sets no initial image.
         */
        public TabItem(Context context, ImageView iv, TextView tv) {
            mIv = iv;
            mTv = tv;
            mContext = context;
        }

        public TabItem(Context context, ImageView iv, TextView tv, int activeResID, int inactiveResID) {
            mContext = context;
            mIv = iv;
            mTv = tv;
            mActiveResID = activeResID;
            mInactiveResID = inactiveResID;
            // Each tab shows its inactive image until setActive(true) is called.
            mIv.setImageResource(mInactiveResID);
        }

        public void setActive(boolean active) {
            mIv.setImageResource(active ? mActiveResID : mInactiveResID);
            mTv.setTextColor(mContext.getResources().getColor(active ? sActiveColorID : sInActiveColorID));
            // mImmersionBar stays null until resetImmersionBar has stored one; until then,
            // activating a tab only changes the icon and text colour.
            if (mImmersionBar != null && active) {
                resetImmersionBar(mImmersionBar);
            }
        }

    }

}
