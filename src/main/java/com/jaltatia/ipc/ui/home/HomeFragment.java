/*
 * Shows the devices of the selected home as swipeable tabbed pages: an "all" page first, then
 * optional room pages and category pages built from the current HomeBean. Data comes from the app
 * context's lists. refreshData picks the current home and rebuilds the page items, and refreshView
 * pushes them into the adapter, title and popups. Reload, remove and home-binding requests each
 * store the id the app context returns, and the event handler matches incoming event ids against
 * these to finish the work. onCreate loads data before onCreateView builds the views, so
 * mCurrentHome is already set when initView reads its name.
 */
package com.jaltatia.ipc.ui.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.gyf.barlibrary.ImmersionBar;
import com.jaltatia.foundation.dialog.TipsDialog;
import com.jaltatia.ipc.app.AppPreferences;
import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.DeviceBean;
import com.jaltatia.ipc.entity.HomeBean;
import com.jaltatia.ipc.entity.SHDevBean;
import com.jaltatia.ipc.ui.device.add.DeviceAddCategoryListActivity;
import com.jaltatia.ipc.ui.local.LocalModeTipsActivity;
import com.jaltatia.ipc.ui.main.MainActivityFragment;
import com.jaltatia.ipc.ui.rn.AccessoryControlActivity;
import com.jaltatia.ipc.widget.springview.DefaultFooter;
import com.jaltatia.ipc.widget.springview.DefaultHeader;
import com.jaltatia.ipc.widget.springview.SpringView;
import com.jaltatia.tphome.R;
import base.common.util.AppUtils;
import base.common.util.Logger;
import linkage.display.LinkageDisplayUtils;

import java.util.ArrayList;

/**
 * Implements DeviceActionListener so each RoomDeviceFragment page can hand add, remove and detail
 * actions back to this fragment.
 */
public class HomeFragment extends MainActivityFragment implements View.OnClickListener, RoomDeviceFragment.DeviceActionListener {
    private final static String TAG = "HomeFragment";
    private ViewPager mRoomPager;
    private TabLayout mTabLayout;
    private TextView mTitleTv;
    private ViewGroup mHomeNameLayout;
    private ImageView mAddDeviceIv;
    private View mLocalModeView;
    private View mGroupManagerView;
    private RoomPagerAdapter mGroupPagerAdapter;
    private SHAppContext mAppContext;
    /**
     * Read from the app context. 0 enables adding devices, pull-to-refresh and the popup footers;
     * 1 shows the local-mode banner and makes requestUpdateDeviceList return without a request.
     */
    private int mControlMode;
    private ArrayList<GroupPagerItem> mGroupPagerData;
    private ArrayList<HomeBean> mHomeList;

    /**
     * Position of mCurrentHome in mHomeList, handed to the home popup as its selected row; set to
     * 0 whenever refreshData finds no id match.
     */
    private int mCurrentHomeIndex;
    private HomeBean mCurrentHome;

    private HomeSelectPopupWindow.OnHomeSelectedListener mHomeChooseCallback;
    private HomeSelectPopupWindow mHomeWindow;
    private GroupByPopupWindow.GroupByListener mGroupChooseCallback;
    private GroupByPopupWindow mGroupWindow;
    private SpringView mSpringView;
    /**
     * Request ids returned by the app context; handleAppEvent compares event.id against these
     * three to tell which request an event answers. All start at 0 until a request is made.
     */
    private int mReqUpdateId;
    private int mReqRemoveDeviceId;
    private int mReqSetDeviceBindGroupInfoId;

    /**
     * Toggled by the group-by popup; by default only room pages follow the "all" page.
     */
    private boolean mShowRoomGroup = true;
    private boolean mShowCategoryGroup = false;

    /**
     * Forwards events to handleAppEvent; it is registered in onCreate and unregistered in
     * onDestroy.
     */
    private IPCAppEvent.AppEventHandler mAppEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            handleAppEvent(event);
        }
    };

    /**
     * param0 == 0 means success. A reload result redraws from the cached lists even when it
     * failed, then shows the error. A removal redraws only on success. A successful home binding
     * opens the add-device flow. A failed binding shows a dialog only when lparam is -83004; for
     * any other failure the loading indicator is simply dismissed.
     */
    private void handleAppEvent(IPCAppEvent.AppEvent event) {
        if (event.id == mReqUpdateId) {
            mSpringView.finishRefresh();
            dismissLoading();
            refreshDataAndView();
            refreshAddDevicePopup();//刷新添加设备popup
            if (event.param0 != 0) {
                // The user-facing text is looked up from param1, while param0 is only logged.
                showToast(mAppContext.getErrorMessage(event.param1));
                Logger.log(TAG, "Invalid status: " + event.param0);
            }
        } else if (event.id == mReqRemoveDeviceId) {
            if (event.param0 == 0) {//remove success
                dismissLoading();
                refreshDataAndView();
            } else {
                dismissLoading();
                showToast(getString(R.string.home_delete_device_fail));
            }
        } else if (event.id == mReqSetDeviceBindGroupInfoId) {
            dismissLoading();
            if (event.param0 == 0) {
                //绑定家庭信息成功后进入设备添加界面
                DeviceAddCategoryListActivity.launch(getActivity());
            } else {
                //家庭已不存在
                if (event.lparam == -83004L) {
                    TipsDialog.newInstance(getString(R.string.device_add_home_not_exist), null, false, false)
                            .setButtonTextWithColor(2, getString(R.string.common_known), R.color.text_blue_dark)
                            .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                                @Override
                                public void onButtonClick(int action, TipsDialog dialog) {
                                    dialog.dismiss();
                                    // Redraws from the cached lists once the user acknowledges the
                                    // dialog.
                                    refreshDataAndView();
                                }
                            }).show(getFragmentManager(), TipsDialog.TAG);
                }
            }
        }
    }

    private void initData() {
        refreshData();
    }

    /**
     * Needs mCurrentHome to be non-null, which refreshData guarantees. The two popup callbacks are
     * created here, before refreshView builds the popups that receive them.
     */
    private void initView(View rootView) {
        mTitleTv = (TextView) rootView.findViewById(R.id.home_name_tv);
        mTitleTv.setText(mCurrentHome.name);

        mRoomPager = (ViewPager) rootView.findViewById(R.id.home_room_vp);
        mGroupPagerAdapter = new RoomPagerAdapter(((FragmentActivity) getActivity()).getSupportFragmentManager());
        mRoomPager.setAdapter(mGroupPagerAdapter);

        mTabLayout = (TabLayout) rootView.findViewById(R.id.home_room_tab);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.white));

        // setupWithViewPager builds the tabs from the adapter's page titles. The listener then
        // bolds the selected tab's title by replacing it with a styled span, and returns the
        // previous tab to normal weight.
        mTabLayout.setupWithViewPager(mRoomPager);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // toString() drops any existing span, so the title is re-wrapped from plain text
                // each time.
                tab.setText(setBoldString(tab.getText().toString(), true));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.setText(setBoldString(tab.getText().toString(), false));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mAddDeviceIv = (ImageView) rootView.findViewById(R.id.home_add_device_iv);
        mAddDeviceIv.setOnClickListener(this);

        mLocalModeView = rootView.findViewById(R.id.local_mode_view);
        mLocalModeView.setOnClickListener(this);

        mHomeChooseCallback = new HomeSelectPopupWindow.OnHomeSelectedListener() {

            @Override
            public void onHomeSelected(int position) {
                mCurrentHome = mHomeList.get(position);
                // Stored in the app context so that a fresh instance, whose mCurrentHome is null,
                // starts from this home in refreshData.
                mAppContext.setCurrentHomeGroupID(mCurrentHome.id);
                refreshGroupPagerData();
                mGroupPagerAdapter.notifyDataSetChanged();
                mTitleTv.setText(mCurrentHome.name);
                mHomeWindow.dismiss();
            }
        };

        mHomeNameLayout = (ViewGroup) rootView.findViewById(R.id.home_name_layout);
        mHomeNameLayout.setOnClickListener(this);

        mGroupChooseCallback = new GroupByPopupWindow.GroupByListener() {
            @Override
            public void onGroupTypeChecked(int position, boolean isChecked) {
                // Position 0 toggles room pages; any other position toggles category pages.
                if (position == 0) {
                    mShowRoomGroup = isChecked;
                } else {
                    mShowCategoryGroup = isChecked;
                }
                refreshGroupPagerData();
                mGroupPagerAdapter.notifyDataSetChanged();
                mGroupWindow.dismiss();
            }

            @Override
            public void onGroupManage() {
                GroupManagerSortActivity.start(getActivity(), mCurrentHome.id);
            }
        };
        mGroupManagerView = rootView.findViewById(R.id.home_more_room_iv);
        mGroupManagerView.setOnClickListener(this);
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows the add-device guide at most once: only while the device list is empty and the
     * preference flag is unset. The flag is written first, so later calls skip the guide.
     */
    private void refreshAddDevicePopup() {
        if (mAppContext.getDeviceList(true).isEmpty() && !AppPreferences.getBoolean(getActivity(), "sh_spk_devicelist_guide", false)) {
            AppPreferences.putBoolean(getActivity(), "sh_spk_devicelist_guide", true);
            LinkageDisplayUtils.showAddGuide(getActivity(), mAddDeviceIv, R.drawable.add_device);
        }
    }

    /**
     * Order matters: load the home list, then let refreshDeviceHome override the selection from a
     * device uuid, then resolve the id. Example: mCurrentHome is null, the stored id is "h2", and
     * list[1].id is "h2", so the current home becomes list[1] with index 1. With no match and an
     * empty list, a default-named home is used, so mCurrentHome is never left null.
     */
    private void refreshData() {
        mHomeList = mAppContext.getHomeList(true);//直接从appcontext中拿
        if (mHomeList == null) {
            mHomeList = new ArrayList<>();
        }

        mAppContext.getDeviceList(true);
        refreshDeviceHome();
        String currHomeId;
        // The fragment's own selection wins over the stored id, so a home chosen from the popup or
        // by uuid survives a refresh.
        if (mCurrentHome != null) {
            currHomeId = mCurrentHome.id;
        } else {
            currHomeId = mAppContext.getCurrentHomeGroupID();
        }
        boolean findHome = false;
        if (currHomeId != null) {
            for (int i = 0; i < mHomeList.size(); i++) {
                //当前页面选定的家庭ID与服务器返回的家庭ID列表匹配上，则拿取此家庭
                if (mHomeList.get(i).id.equals(currHomeId)) {
                    mCurrentHome = mHomeList.get(i);
                    findHome = true;

                    mCurrentHomeIndex = i;
                }
            }
        }
        //未匹配到选择的家庭ID时，若手机上有家庭，则选择第一个
        if(!findHome){
            if(mHomeList.size() >0){
                mCurrentHome = mHomeList.get(0);
            }else{
                //防止家庭列表拉取不到的情况,本地new一个用来显示，家庭名字为默认
                mCurrentHome = HomeBean.getEmptyHomeForDefault(getString(R.string.home_default_name));
            }
            mCurrentHomeIndex = 0;
        }
        refreshGroupPagerData();
    }

    private void refreshDataAndView() {
        refreshData();
        refreshView();
    }

    /**
     * One-shot: the "extra_device_uuid" argument is removed once it is read, so later refreshes
     * don't jump back to that home. The first home containing the device becomes current, and the
     * pager goes back to page 0. newInstance always sets a Bundle, so args is not null for
     * instances made there. When this runs from onCreate, mRoomPager is still null.
     */
    private void refreshDeviceHome() {
        Bundle args = getArguments();
        String uuid = args.getString("extra_device_uuid");
        Logger.log(TAG, "dev uuid:" + uuid);
        if (!TextUtils.isEmpty(uuid) && mHomeList != null) {
            args.remove("extra_device_uuid");
            for (HomeBean home : mHomeList) {
                if (home.isDeviceInHome(uuid)) {
                    mCurrentHome = home;
                    if (mRoomPager != null) {
                        mRoomPager.setCurrentItem(0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Rebuilds the page list in place. Each item holds a reference to the home's own device lists,
     * not a copy. Example: 2 rooms and 3 categories with both toggles on give 6 pages: all, room1,
     * room2, cat1, cat2, cat3.
     */
    private void refreshGroupPagerData() {
        if (mGroupPagerData == null)
            mGroupPagerData = new ArrayList<>();
        else {
            mGroupPagerData.clear();
        }

        GroupPagerItem allPagerItem = new GroupPagerItem();
        allPagerItem.name = getResources().getString(R.string.device_select_filter_all);
        allPagerItem.deviceList = mCurrentHome.deviceList;
        mGroupPagerData.add(allPagerItem);
        if (mShowRoomGroup) {
            for (int i = 0; i < mCurrentHome.roomList.size(); i++) {
                GroupPagerItem pagerItem = new GroupPagerItem();
                pagerItem.name = mCurrentHome.roomList.get(i).name;
                pagerItem.deviceList = mCurrentHome.roomList.get(i).deviceList;
                mGroupPagerData.add(pagerItem);
            }
        }

        if (mShowCategoryGroup) {
            for (int i = 0; i < mCurrentHome.categoryList.size(); i++) {
                GroupPagerItem pagerItem = new GroupPagerItem();
                pagerItem.name = mCurrentHome.categoryList.get(i).getCategoryName();
                pagerItem.deviceList = mCurrentHome.categoryList.get(i).deviceList;
                mGroupPagerData.add(pagerItem);
            }
        }
    }

    /**
     * Requires initView to have run, since it uses mGroupPagerAdapter, mTitleTv and the popup
     * callbacks. Popup footers are enabled only in control mode 0.
     */
    private void refreshView() {
        mGroupPagerAdapter.notifyDataSetChanged();
        mTitleTv.setText(mCurrentHome.name);

        if (mHomeWindow == null) {
            mHomeWindow = new HomeSelectPopupWindow(getActivity(), mHomeList, mHomeChooseCallback);
        } else {
            mHomeWindow.setHomeList(mHomeList);
        }
        mHomeWindow.setSelectedIndex(mCurrentHomeIndex);
        mHomeWindow.setFooterEnabled(mControlMode == 0);

        if (mGroupWindow == null) {
            mGroupWindow = new GroupByPopupWindow(getActivity(), mGroupChooseCallback);
        }
        mGroupWindow.setFooterEnabled(mControlMode == 0);
    }

    private void requestUpdateDeviceList() {
        // 本地模式下不请求刷新
        if (mControlMode == 1) {
            return;
        }
        // A loading indicator is shown only when there are no cached homes to display meanwhile.
        if (mHomeList == null || mHomeList.size() == 0) {
            showLoading("");
        }

        // The result arrives as an app event whose id matches mReqUpdateId.
        mReqUpdateId = mAppContext.reqLoadList();
    }

    /**
     * The span covers the whole title; an empty title gives a 0..0 span.
     */
    public static SpannableString setBoldString(@NonNull String title, boolean isBold) {
        SpannableString sp = new SpannableString(title);
        int length = title.length();
        //填充得到SpannableString
        sp.setSpan(new StyleSpan(isBold ? Typeface.BOLD : Typeface.NORMAL), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * One pager page: its tab title and the device list passed to RoomDeviceFragment.
     */
    class GroupPagerItem {
        public String name;
        private ArrayList<DeviceBean> deviceList;
    }

    @Override
    public void onAddDevice() {
        // Goes through the add button's click path, so the same home-binding request is issued.
        onClick(mAddDeviceIv);
    }

    /**
     * Pages read mGroupPagerData and mControlMode at creation time, so pages must be recreated to
     * see changes.
     */
    class RoomPagerAdapter extends FragmentStatePagerAdapter {

        public RoomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return RoomDeviceFragment.newInstance(mGroupPagerData.get(position).deviceList, mControlMode, position, HomeFragment.this);
        }

        @Override
        public int getCount() {
            return mGroupPagerData.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every existing page be recreated on notifyDataSetChanged, so
            // they pick up the rebuilt lists.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mGroupPagerData.get(position).name;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The tabs are rebuilt from the page titles. The tab at the current selected position
            // is selected again in a posted runnable, once pending layout work has run.
            final TabLayout.Tab tab = mTabLayout.getTabAt(mTabLayout.getSelectedTabPosition());
            if (tab != null) {
                mTabLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        tab.select();
                    }
                });
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before initData, so no event sent by the app context after
        // this point is missed.
        mAppContext = (SHAppContext) IpcApplication.instance.getAppContext();
        mAppContext.registerEventListener(mAppEventHandler);
        initData();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, container, false);
        initView(view);
        ImmersionBar.setTitleBarMarginTop(getActivity(), mAddDeviceIv);
        mSpringView = (SpringView) view.findViewById(R.id.spring_view);
        mSpringView.setHeader(new DefaultHeader(getActivity(), R.drawable.progress_small_dark, getResources().getColor(R.color.white)));
        mSpringView.setFooter(new DefaultFooter(getActivity()));
        // The footer is disabled, and onLoadMore just ends the gesture. A pull on the header
        // starts a reload, and handleAppEvent finishes the refresh when the matching event
        // arrives.
        mSpringView.setEnableFooter(false);
        mSpringView.setListener(new SpringView.SpringListener() {
            @Override
            public void onLoadMore() {
                mSpringView.finishRefresh();
            }

            @Override
            public void onRefresh() {
                requestUpdateDeviceList();
            }
        });
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mAppContext.unregisterEventListener(mAppEventHandler);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_name_layout) {
            mHomeWindow.showAsDropDown(v, 0, 0);
        } else if (v.getId() == R.id.home_more_room_iv) {
            mGroupWindow.showAsDropDown(v, 0, AppUtils.dp2px(10, getActivity()), Gravity.TOP | Gravity.END);
        } else if (v.getId() == R.id.local_mode_view) {
            LocalModeTipsActivity.start(getActivity());
        } else if (v.getId() == R.id.home_add_device_iv) {
            // Adding a device first binds the current home in the cloud. Only an id > 0 counts as
            // a sent request that shows loading, and handleAppEvent then opens the add screen.
            mReqSetDeviceBindGroupInfoId = mAppContext.cloudReqSetDeviceBindGroupInfo(mCurrentHome.id);
            if (mReqSetDeviceBindGroupInfoId > 0) {
                showLoading("");
            }
        }
    }

    @Override
    protected void onLoginStatusChanged() {
        // Called by the base fragment; it toggles the mode-dependent controls. The popup footers
        // change on the next refreshView.
        mControlMode = mAppContext.getControlMode();
        mAddDeviceIv.setEnabled(mControlMode == 0);
        mLocalModeView.setVisibility(mControlMode == 1 ? View.VISIBLE : View.GONE);
        mSpringView.setEnableHeader(mControlMode == 0);
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // Redraws from the cached data first, then asks for a reload whose event redraws again.
        refreshDataAndView();
        requestUpdateDeviceList();
    }

    @Override
    public void onRemoveDevice(String uuid) {
        mReqRemoveDeviceId = mAppContext.devReqRemoveDevice(uuid);
        // Same rule as adding: only an id > 0 shows loading, and the result comes back through
        // handleAppEvent.
        if (mReqRemoveDeviceId > 0) {
            showLoading("正在删除设备");
        }
    }

    @Override
    public void onGoToDeviceDetail(String uuid) {
        SHDevBean dev = mAppContext.getDeviceByUuid(uuid);
        if (dev == null) {
            Logger.log(TAG, "onGoToDeviceDetail: device is null");
            return;
        }
        // A type of -1 shows the unknown-type tip instead of opening the control screen.
        if (dev.type == -1) {
            TipsDialog.newInstance(getResources().getString(R.string.device_type_unknown_tips),
                    null, true, false).setButtonText(2, getString(R.string.common_known))
                    .show(getActivity().getFragmentManager(), TipsDialog.TAG);
        } else {
            AccessoryControlActivity.launch(getActivity(), uuid);
        }
    }
}
