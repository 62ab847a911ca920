/*
 * Shows the current home's linkages and handles their run and delete actions. Each cloud call
 * returns a request id kept in a field, and one event handler, registered from onCreate to
 * onDestroy, matches replies by those ids. A successful list update rebuilds the list from the app
 * context, a delete reply refreshes the list or shows an error, and a run reply counts the failed
 * actions. The list is requested on each resume while logged in, and also when the login status
 * changes to logged out.
 */
package com.jaltatia.ipc.ui.link;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltatia.foundation.dialog.TipsDialog;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.linkage.AdaptiveItem;
import com.jaltatia.ipc.entity.linkage.LinkageActionBean;
import com.jaltatia.ipc.entity.linkage.LinkageItemBean;
import com.jaltatia.ipc.ui.main.MainActivityFragment;
import com.jaltatia.ipc.widget.linkage.AdaptiveItemAdapter;
import com.jaltatia.tphome.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "Link" tab: the current home's linkages.
 */
public class LinkFragment extends MainActivityFragment {

    private SHAppContext mSHAppContext;
    private AdaptiveItemAdapter mAdapter;
    /**
     * Kept sorted by refreshLinkageList; the adapter holds its own items converted from it.
     */
    private List<LinkageItemBean> mLinkageList = new ArrayList<>();
    private int mRequestUpdateId;
    private int mDeleteRequestId;
    private int mExecRequestId;
    /**
     * Saved after the run request so the reply handler can fetch that run's result.
     */
    private long mExecLinkageId;

    private final IPCAppEvent.AppEventHandler mEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            // An update reply with a nonzero param0 is ignored and the list stays as it was.
            if (event.id == mRequestUpdateId && event.param0 == 0) {
                refreshLinkageList();
            } else if (event.id == mDeleteRequestId) {
                dismissLoading();
                // As on a device's linkage page, an already missing linkage counts as deleted.
                if (event.param0 == 0 || event.lparam == -83028L || event.lparam == -83019L) {
                    showToast(getString(R.string.linkage_delete_success));
                    refreshLinkageList();
                } else {
                    showToast(mSHAppContext.getErrorMessage(event.param1));
                }
            } else if (event.id == mExecRequestId) {
                dismissLoading();
                if (event.param0 != 0) {
                    showToast(mSHAppContext.getErrorMessage(event.param1));
                    return;
                }
                // Counts actions with a negative iError; for example three actions with one at -1
                // gives 1, which opens LinkageExecActivity for the run instead of the success
                // toast.
                int errorCount = 0;
                for (LinkageActionBean bean : mSHAppContext.getExecLinkageResult(mExecLinkageId).linkageThenBean.actionList) {
                    if (bean.iError < 0) {
                        errorCount++;
                    }
                }
                if (errorCount == 0) {
                    showToast(getString(R.string.linkage_execute_suc));
                } else {
                    LinkageExecActivity.start(getActivity(), mExecLinkageId);
                }
            }
        }
    };

    public static LinkFragment newInstance() {
        LinkFragment fragment = new LinkFragment();
        // An empty Bundle, since the fragment needs no arguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSHAppContext = (SHAppContext) IpcApplication.instance.getAppContext();
        mSHAppContext.registerEventListener(mEventHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_link, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.link_fragment_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Built from whatever mLinkageList holds at view creation; later replies replace the items
        // through setItems.
        mAdapter = new AdaptiveItemAdapter(AdaptiveItem.convertToItemList(mLinkageList));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemActionListener(mItemActionListener);
        // A linkage is added from here once the list is no longer empty (the empty page has its own button).
        rootView.findViewById(R.id.link_fragment_add_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinkAddOrEditActivity.start(getActivity());
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so no reply reaches the handler after the fragment is torn
        // down.
        mSHAppContext.unregisterEventListener(mEventHandler);
        super.onDestroy();
    }

    @Override
    protected void onLoginStatusChanged() {
        // While logged in, onMyResume asks for the list right after this.
        if (!isLogin()) {
            requestUpdateLinkageList();
        }
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // As on the home tab, the list is asked for each time the tab shows, so a linkage saved,
        // renamed or deleted on another screen shows here.
        if (isLogin()) {
            requestUpdateLinkageList();
        }
    }

    private final AdaptiveItemAdapter.OnItemActionListener mItemActionListener = new AdaptiveItemAdapter.OnItemActionListener() {
        @Override
        public void onItemClick(View v, int itemType, int position) {
            // The empty row is tested before the null check, so it opens the add screen even
            // without an item. A plain item opens its detail, and any other row type runs the
            // linkage only when its effectType is 1.
            AdaptiveItem item = mAdapter.getItem(position);
            if (itemType == AdaptiveItemAdapter.ITEM_TYPE_EMPTY) {
                LinkAddOrEditActivity.start(getActivity());
            } else if (item == null) {
                return;
            } else if (itemType == AdaptiveItemAdapter.ITEM_TYPE_ITEM) {
                LinkageDetailActivity.startWithToast(getActivity(), item.itemBean.linkageId, null);
            } else if (item.itemBean.effectType == 1) {
                showLoading(getString(R.string.linkage_executing));
                mExecRequestId = mSHAppContext.reqExecuteLinkage(item.itemBean.linkageId);
                mExecLinkageId = item.itemBean.linkageId;
            }
        }

        @Override
        public void onItemLongClick(View v, final int position) {
            TipsDialog.newInstance(getString(R.string.linkage_delete_confirm), null, true, true)
                    .setButtonText(1, getString(R.string.common_cancel))
                    .setButtonText(2, getString(R.string.common_confirm))
                    .setButtonClickListener(new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onButtonClick(int which, TipsDialog dialog) {
                            dialog.dismiss();
                            // The item is looked up by position when the user confirms, not when
                            // the dialog opened.
                            AdaptiveItem item = mAdapter.getItem(position);
                            if (which == 2 && item != null) {
                                showLoading(getString(R.string.common_deleting));
                                mDeleteRequestId = mSHAppContext.reqDeleteLinkage(item.itemBean.linkageId);
                            }
                        }
                    }).show(getActivity().getFragmentManager(), TipsDialog.TAG);
        }
    };

    public void requestUpdateLinkageList() {
        // Asks for the current home's list; only a successful reply triggers refreshLinkageList.
        mRequestUpdateId = mSHAppContext.requestUpdateLinkageList(mSHAppContext.getCurrentHomeGroupID());
    }

    private void refreshLinkageList() {
        // A new list is made so sorting it by LinkageItemBean's natural order leaves the app
        // context's list untouched.
        mLinkageList = new ArrayList<>(mSHAppContext.getLinkageList(true));
        Collections.sort(mLinkageList);
        mAdapter.setItems(AdaptiveItem.convertToItemList(mLinkageList));
    }
}
