package com.jaltatia.ipc.ui.link;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltatia.ipc.app.IpcApplication;
import com.jaltatia.ipc.bean.IPCAppEvent;
import com.jaltatia.ipc.core.SHAppContext;
import com.jaltatia.ipc.entity.linkage.AdaptiveItem;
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
    private List<LinkageItemBean> mLinkageList = new ArrayList<>();
    private int mRequestUpdateId;

    private final IPCAppEvent.AppEventHandler mEventHandler = new IPCAppEvent.AppEventHandler() {
        @Override
        public void onEventMainThread(IPCAppEvent.AppEvent event) {
            if (event.id == mRequestUpdateId && event.param0 == 0) {
                refreshLinkageList();
            }
        }
    };

    public static LinkFragment newInstance() {
        LinkFragment fragment = new LinkFragment();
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
        mAdapter = new AdaptiveItemAdapter(AdaptiveItem.convertToItemList(mLinkageList));
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        mSHAppContext.unregisterEventListener(mEventHandler);
        super.onDestroy();
    }

    @Override
    protected void onLoginStatusChanged() {
        requestUpdateLinkageList();
    }

    public void requestUpdateLinkageList() {
        mRequestUpdateId = mSHAppContext.requestUpdateLinkageList(mSHAppContext.getCurrentHomeGroupID());
    }

    private void refreshLinkageList() {
        mLinkageList = new ArrayList<>(mSHAppContext.getLinkageList(true));
        Collections.sort(mLinkageList);
        mAdapter.setItems(AdaptiveItem.convertToItemList(mLinkageList));
    }
}
